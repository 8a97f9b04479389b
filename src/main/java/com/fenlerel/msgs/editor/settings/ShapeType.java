/*
 * Defines the selectable shape kinds, each holding a prototype path built once when the enum is
 * initialised. getPrototype returns that same instance on every call, so a caller that changes it
 * affects all later users. lasso has no prototype and returns null, so callers must handle that
 * case.
 */
package com.fenlerel.msgs.editor.settings;

import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.serialize.SerializablePath;

public enum ShapeType {
    rectangle {
        protected SerializablePath buildPrototype() {
            SerializablePath s = new SerializablePath();
            // Unit square from 0 to 1, while the rounded rectangle is 100 by 100 with radius-10
            // corners and the oval is a circle of radius 1 centred on the origin.
            s.addRect(new RectF(0, 0, 1, 1), Path.Direction.CW);
            return s;
        }
    },
    rounded_rectangle {
        protected SerializablePath buildPrototype() {
            SerializablePath s = new SerializablePath();
            s.addRoundRect(new RectF(0, 0, 100, 100), 10, 10, Path.Direction.CW);
            return s;
        }
    },
    oval {
        protected SerializablePath buildPrototype() {
            SerializablePath s = new SerializablePath();
            s.addCircle(0, 0, 1, Path.Direction.CW);
            return s;
        }
    },
    lasso {
        protected SerializablePath buildPrototype() {
            return null;
        }
    };

    private SerializablePath prototype;

    ShapeType() {
        prototype = buildPrototype();
    }

    protected abstract SerializablePath buildPrototype();

    public SerializablePath getPrototype() {
        return prototype;
    }
}
