/*
 * Defines the drawing tools the draw toolbar offers. Each tool carries a string resource for its
 * title and maps itself, through the editor's tools controller, to the Editor tool that does the
 * work. The fixed tools are anonymous subclasses. DrawToolBrush entries all share one brush editor
 * tool and differ only in the BrushSettingsDefaults they carry. values() gives the ordered list
 * that DrawToolViewAdapter indexes by list position.
 */
package com.fenlerel.msgs.editor.toolbars.draw;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.settings.BrushSettingsDefaults;
import com.fenlerel.msgs.editor.editor.Tool;

public abstract class DrawTool {
    
    /**
     * Each fixed tool is an anonymous subclass that only picks its matching editor tool from the
     * tools controller. The Editor is passed in on every call rather than stored, so one shared
     * instance can serve any editor.
     */
    public static final DrawTool SIMPLE = new DrawTool(R.string.tb_brush_name_simple) {
        @Override
        public Tool getEditorTool(Editor editor) {
            return editor.getToolsController().getToolDrawSimple();
        }
    };
    public static final DrawTool ERASE = new DrawTool(R.string.tb_brush_name_erase) {
        @Override
        public Tool getEditorTool(Editor editor) {
            return editor.getToolsController().getToolDrawErase();
        }
    };
    public static final DrawTool MASK = new DrawTool(R.string.tb_brush_name_mask) {
        @Override
        public Tool getEditorTool(Editor editor) {
            return editor.getToolsController().getToolDrawMask();
        }
    };
    public static final DrawTool LIQUIFY = new DrawTool(R.string.tb_brush_name_liquify) {
        @Override
        public Tool getEditorTool(Editor editor) {
            return editor.getToolsController().getToolLiquify();
        }

        // LIQUIFY and SMUDGE return true here. DrawToolView and OptionDrawTool use this to show a
        // pro badge when the running layout is not pro.
        @Override
        public boolean isPro() {
            return true;
        }
    };
    public static final DrawTool SMUDGE = new DrawTool(R.string.tb_brush_name_smudge) {
        @Override
        public Tool getEditorTool(Editor editor) {
            return editor.getToolsController().getToolSmudge();
        }

        @Override
        public boolean isPro() {
            return true;
        }
    };
    
    /**
     * The order here is the order of the selector list, because DrawToolViewAdapter maps positions
     * straight into this array. Position 0, SIMPLE, is the adapter's initial selection.
     */
    private static DrawTool[] values = new DrawTool[] {
            SIMPLE,
            new DrawToolBrush(R.string.tb_brush_name_pencil, BrushSettingsDefaults.pencil),
            new DrawToolBrush(R.string.tb_brush_name_inkpen, BrushSettingsDefaults.inkpen),
            new DrawToolBrush(R.string.tb_brush_name_brushpen, BrushSettingsDefaults.brushpen),
            new DrawToolBrush(R.string.tb_brush_name_crayon, BrushSettingsDefaults.crayon),
            new DrawToolBrush(R.string.tb_brush_name_airbrush, BrushSettingsDefaults.airbrush),
            new DrawToolBrush(R.string.tb_brush_name_watercolor, BrushSettingsDefaults.watercolor),
            ERASE,
            MASK,
            LIQUIFY,
    };
    
    public static DrawTool[] values() {
        return values;
    }
    
    /**
     * Brush entries all resolve to the same editor brush tool, and only their
     * BrushSettingsDefaults tell them apart. isBrush returns true so callers know they can cast to
     * reach those defaults.
     */
    public static class DrawToolBrush extends DrawTool {
        
        private BrushSettingsDefaults defaults;
        
        protected DrawToolBrush(int nameRes, BrushSettingsDefaults defaults) {
            super(nameRes);
            this.defaults = defaults;
        }

        public BrushSettingsDefaults getDefaults() {
            return defaults;
        }
        
        @Override
        public Tool getEditorTool(Editor editor) {
            return editor.getToolsController().getToolDrawBrush();
        }
        
        @Override
        public boolean isBrush() {
            return true;
        }
    }
    
    /**
     * String resource id for the tool's name, not literal text.
     */
    private int title;
    
    protected DrawTool(int title) {
        this.title = title;
    }
    
    public int getTitle() {
        return title;
    }
    
    public boolean isBrush() {
        return false;
    }
    
    public boolean isPro() {
        return false;
    }

    public abstract Tool getEditorTool(Editor editor);
}
