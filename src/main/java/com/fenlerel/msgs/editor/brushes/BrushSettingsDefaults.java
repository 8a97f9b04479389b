/*
 * Preset brush configurations, one per constant. Each constant carries a list of the Setting
 * values it reports as relevant, and build returns a new SerializableBrushSettings that starts
 * from its constructor defaults and overrides a few fields. deflt changes nothing and lists all
 * eight settings. pencil, brushpen and airbrush leave out angle, angleJitter and autoangle, and
 * watercolor leaves out angle. The path and pattern presets switch the brush type and supply a
 * shape or bitmap tip instead of relying only on a pixmap name.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.serialize.BrushTipName;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePath;

public enum BrushSettingsDefaults {
    /**
     * Returns the bare constructor defaults and marks every setting as relevant.
     */
    deflt(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            return new SerializableBrushSettings();
        }
    },
    /**
     * Lists only spacing, opacityJitter, scatter, sizeJitter and dynamic as relevant.
     */
    pencil(Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            // Only the fields set in each build differ from the defaults; every other field keeps
            // its constructor value.
            brush.setOpacity(.7f);
            brush.setSpacing(.19f);
            brush.setAngleJitter(1.5f);
            brush.setPixmapName(BrushTipName.brush_tip_charcoal);
            return brush;
        }
    },
    inkpen(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setSpacing(0.1f);
            brush.setAngle(.785f);
            brush.setPixmapName(BrushTipName.brush_tip_line);
            return brush;
        }
    },
    brushpen(Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setOpacity(.7f);
            brush.setSpacing(.2f);
            // Turns dynamics on with a size minimum of 0.2 and an opacity minimum of 1, and sets
            // the inverted flag.
            brush.setDynamics(true);
            brush.setDynamicOpacityMin(1);
            brush.setDynamicSizeMin(0.2f);
            brush.setInvertedDynamics(true);
            brush.setPixmapName(BrushTipName.brush_tip_solid);
            return brush;
        }
    },
    crayon(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setOpacity(.14f);
            brush.setSpacing(.22f);
            brush.setAngleJitter(1.5f);
            brush.setPixmapName(BrushTipName.brush_tip_crayon);
            return brush;
        }
    },
    /**
     * Same relevant list as pencil, with a very low opacity and wider spacing than most presets.
     */
    airbrush(Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setPixmapName(BrushTipName.brush_tip_default);
            brush.setAngleJitter(1.5f);
            brush.setSpacing(.25f);
            brush.setOpacity(.1f);
            return brush;
        }
    },
    paintbrush(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setOpacity(.2f);
            brush.setSpacing(.07f);
            // Sets a paint amount; watercolor is the only other preset that sets one, using 8000.
            brush.setPaintAmount(12000);
            brush.setPixmapName(BrushTipName.brush_tip_manytipped);
            return brush;
        }
    },
    star(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setOpacity(.3f);
            brush.setSpacing(.07f);
            brush.setPixmapName(BrushTipName.brush_tip_star);
            return brush;
        }
    },
    /**
     * Lists every setting except angle as relevant.
     */
    watercolor(Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setOpacity(.17f);
            brush.setSpacing(.1f);
            brush.setAngleJitter(1.5f);
            brush.setSizeJitter(.1f);
            brush.setPaintAmount(8000);
            brush.setPixmapName(BrushTipName.brush_tip_watercolor);
            return brush;
        }
    },
    rectpattern(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            // A path brush: its tip is a 60 by 60 square centred on the origin, drawn as an
            // outline because of the STROKE style.
            brush.setBrushType(SerializableBrushSettings.BrushType.path);
            brush.setOpacity(.25f);
            brush.setSpacing(.2f);
            brush.setAngleJitter(1.5f);
            brush.setSerializablePath(new SerializablePath(new RectF(-30, -30, 30, 30)));
            brush.setPaintStyle(Paint.Style.STROKE);
            return brush;
        }
    },
    spraybrush(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush = new SerializableBrushSettings();
            brush.setBrushType(SerializableBrushSettings.BrushType.path);
            brush.setOpacity(.5f);
            brush.setSpacing(.4f);
            brush.setSizeJitter(.2f);
            brush.setOpacityJitter(.3f);
            // A circle of radius 10 at the origin, filled and stroked, scattered at 1 with size
            // and opacity jitter, so each stamp varies in place, size and strength.
            brush.setScatter(1f);
            SerializablePath path = new SerializablePath();
            path.addCircle(0, 0, 10, Path.Direction.CW);
            brush.setSerializablePath(path);
            brush.setPaintStyle(Paint.Style.FILL_AND_STROKE);
            return brush;
        }
    },
    chekerboard(Setting.angle, Setting.angleJitter, Setting.spacing, Setting.opacityJitter, Setting.scatter, Setting.sizeJitter, Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings brush =  new SerializableBrushSettings();
            // A pattern brush using the checkerboard tip, with spacing 5 instead of the fractional
            // spacings the other presets use.
            brush.setBrushType(SerializableBrushSettings.BrushType.pattern);
            brush.setPixmapName(BrushTipName.brush_tip_chekerboard);
            brush.setSpacing(5f);
            return brush;
        }
    };

    /**
     * Settings that isRelevant reports as true for this constant.
     */
    private Setting[] relevantSettings;

    BrushSettingsDefaults(Setting... settings) {
        // Java passes an empty array, not null, when a constant gives no arguments, so the
        // fallback to all settings only runs if null is passed explicitly.
        this.relevantSettings = (settings == null ? Setting.values() : settings);
    }

    /**
     * Scans the list linearly and stops at the first match; returns false for null, because equals
     * never matches null.
     */
    public boolean isRelevant(Setting setting) {
        boolean isRelevant = false;
        for (Setting that : relevantSettings) {
            if (that.equals(setting)) {
                isRelevant = true;
                break;
            }
        }
        return isRelevant;
    }

    public enum Setting {
        opacityJitter,
        spacing,
        scatter,
        sizeJitter,
        angle,
        angleJitter,
        dynamic, autoangle
    }

    /**
     * Returns a new settings object on each call, so callers can change it without affecting later
     * presets.
     */
    public abstract SerializableBrushSettings build();
}
