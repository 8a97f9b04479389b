/*
 * Defines the built-in brush presets: each constant lists which user-adjustable settings apply to
 * it and builds a fresh settings object holding its default values. BrushManager uses build as the
 * base when loading a preset's stored settings, and uses the preset name to pick its preferences
 * file. isRelevant lets callers ask whether a given control matters for a preset. Values not set
 * in a build keep whatever the SerializableBrushSettings constructor gives, including the brush
 * type that BrushManager.createBrushObject later switches on.
 */
package com.fenlerel.msgs.editor.settings;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.common.serialize.BrushTipName;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializablePath;

public enum BrushSettingsDefaults {
    /**
     * Lists all eight settings and returns untouched constructor defaults, so it is the baseline
     * the other presets differ from.
     */
    deflt(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            return new SerializableBrushSettings();
        }
    },
    /**
     * Omits angle, angleJitter and autoangle from its relevant settings, as do brushpen and
     * airbrush.
     */
    pencil(Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setOpacity(0.7f);
            result.setSpacing(0.19f);
            result.setAngleJitter(1.5f);
            result.setPixmapName(BrushTipName.brush_tip_charcoal);
            return result;
        }
    },
    inkpen(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setSpacing(0.1f);
            result.setAngle(0.785f);
            result.setPixmapName(BrushTipName.brush_tip_line);
            return result;
        }
    },
    brushpen(Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setOpacity(0.7f);
            result.setSpacing(0.2f);
            // Brushpen is the only preset whose build switches dynamics on, here with a minimum
            // opacity of 1.0, a minimum size of 0.2 and inverted dynamics.
            result.setDynamics(true);
            result.setDynamicOpacityMin(1.0f);
            result.setDynamicSizeMin(.2f);
            result.setInvertedDynamics(true);
            result.setPixmapName(BrushTipName.brush_tip_solid);
            return result;
        }
    },
    crayon(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setOpacity(0.14f);
            result.setSpacing(0.22f);
            result.setAngleJitter(1.5f);
            result.setPixmapName(BrushTipName.brush_tip_crayon);
            return result;
        }
    },
    airbrush(Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setPixmapName(BrushTipName.brush_tip_default);
            result.setAngleJitter(1.5f);
            result.setSpacing(0.25f);
            result.setOpacity(0.1f);
            return result;
        }
    },
    paintbrush(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setOpacity(0.2f);
            result.setSpacing(0.07f);
            // Only paintbrush (12000) and watercolor (8000) set a paint amount; every other preset
            // keeps the constructor default.
            result.setPaintAmount(12000f);
            result.setPixmapName(BrushTipName.brush_tip_manytipped);
            return result;
        }
    },
    star(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setOpacity(0.3f);
            result.setSpacing(0.07f);
            result.setPixmapName(BrushTipName.brush_tip_star);
            return result;
        }
    },
    /**
     * Watercolor is the only preset that lists autoangle as relevant without also listing angle.
     */
    watercolor(Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setOpacity(0.17f);
            result.setSpacing(0.1f);
            result.setAngleJitter(1.5f);
            result.setSizeJitter(0.1f);
            result.setPaintAmount(8000f);
            result.setPixmapName(BrushTipName.brush_tip_watercolor);
            return result;
        }
    },
    rectpattern(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            // Switching to the path type makes createBrushObject build a PathBrush from the given
            // path instead of a pixmap tip; the square spans -30 to 30 on both axes around the
            // origin and is stroked, not filled.
            result.setBrushType(SerializableBrushSettings.BrushType.path);
            result.setOpacity(0.25f);
            result.setSpacing(0.2f);
            result.setAngleJitter(1.5f);
            result.setSerializablePath(new SerializablePath(new RectF(-30, -30, 30, 30)));
            result.setPaintStyle(Paint.Style.STROKE);
            return result;
        }
    },
    spraybrush(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            result.setBrushType(SerializableBrushSettings.BrushType.path);
            result.setOpacity(0.5f);
            result.setSpacing(0.4f);
            result.setSizeJitter(0.2f);
            result.setOpacityJitter(0.3f);
            // Spraybrush is the only preset that sets scatter or opacity jitter; its shape is a
            // filled circle of radius 10 centred on the origin.
            result.setScatter(1.0f);
            SerializablePath path = new SerializablePath();
            path.addCircle(0, 0, 10, Path.Direction.CW);
            result.setSerializablePath(path);
            result.setPaintStyle(Paint.Style.FILL_AND_STROKE);
            return result;
        }
    },
    chekerboard(Setting.angle, Setting.angleJitter,
            Setting.spacing, Setting.opacityJitter,
            Setting.scatter, Setting.sizeJitter,
            Setting.dynamic, Setting.autoangle) {
        @Override
        public SerializableBrushSettings build() {
            SerializableBrushSettings result = new SerializableBrushSettings();
            // The pattern type with the checkerboard tip; its spacing of 5.0 is far above every
            // other preset's value, which range from 0.07 to 0.4.
            result.setBrushType(SerializableBrushSettings.BrushType.pattern);
            result.setPixmapName(BrushTipName.brush_tip_chekerboard);
            result.setSpacing(5.0f);
            return result;
        }
    };

    /**
     * Names the controls a preset may expose; the order here has no effect on isRelevant.
     */
    public enum Setting {
        opacityJitter, spacing, scatter, sizeJitter,
        angle, angleJitter, dynamic, autoangle
    }

    /**
     * Set once in the constructor from the constant's argument list and never changed afterwards.
     */
    private Setting[] relevantSettings;

    BrushSettingsDefaults(Setting... relevantSettings) {
        // A constant declared with no arguments gets an empty array, not null, so only an explicit
        // null falls back to all settings.
        this.relevantSettings = relevantSettings == null ? Setting.values() : relevantSettings;
    }

    /**
     * Linear scan of at most eight entries; a setting the constant did not list, or null, gives
     * false because equals is called on the stored element.
     */
    public boolean isRelevant(Setting setting) {
        for (Setting s : relevantSettings) {
            if (s.equals(setting)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each constant must override this; every override shown creates a new object per call, so
     * callers can change the result without altering later builds.
     */
    public abstract SerializableBrushSettings build();
}
