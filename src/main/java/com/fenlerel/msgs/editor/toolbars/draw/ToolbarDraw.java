/*
 * Builds the drawing toolbar and links every option control to the editor's tools. The constructor
 * only inflates the layout and sets hints; initialize() creates the tool-list adapter and the
 * advanced popup, then binds each color, size, blur, opacity, liquify and smudge control to a
 * getter/setter pair. Those pairs fetch the tool from the editor's tools controller on every call,
 * so nothing is cached here. When the selection in the list changes, onDrawTypeChanged checks pro
 * access, loads brush defaults, starts the matching editor tool and shows only the option groups
 * for that tool. initialize() must run before onToolbarActivated, getCurrentTool or
 * onDrawTypeChanged, because they all use the adapter or popup it creates.
 */
package com.fenlerel.msgs.editor.toolbars.draw;

import android.content.Context;
import android.view.LayoutInflater;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;
import com.fenlerel.msgs.common.serialize.SerializableColor;
import com.fenlerel.msgs.common.ui.color.OptionColor;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.OptionSelectFromList;
import com.fenlerel.msgs.common.ui.options.OptionSelectValue;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.editor.OnToolStartedListener;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.fx.FxDrawable;
import com.fenlerel.msgs.editor.settings.BrushManager;
import com.fenlerel.msgs.editor.settings.BrushSettingsDefaults;
import com.fenlerel.msgs.editor.toolbars.Toolbar;
import com.fenlerel.msgs.editor.editor.Tool;
import com.fenlerel.msgs.editor.tools.ToolDrawBrush;
import com.fenlerel.msgs.editor.tools.ToolDrawErase;
import com.fenlerel.msgs.editor.tools.ToolDrawMask;
import com.fenlerel.msgs.editor.tools.ToolDrawSimple;
import com.fenlerel.msgs.editor.tools.ToolLiquify;
import com.fenlerel.msgs.editor.tools.ToolSmudge;

/**
 * Registers itself as the adapter's listener, so changes to the list selection come back through
 * onDrawTypeChanged.
 */
public class ToolbarDraw extends Toolbar implements DrawToolViewAdapter.Listener {

    /**
     * Assigned in initialize() and still null after the constructor, so getCurrentTool and
     * updateOptionsVisibillity would throw a NullPointerException if called before it.
     */
    private DrawToolViewAdapter drawToolViewAdapter;
    /**
     * Also created in initialize(); onDrawTypeChanged gives it new defaults whenever a brush-type
     * tool is picked.
     */
    private DrawToolAdvancedPopup advancedSettings;

    /**
     * Sets up only views and hints; nothing here touches the editor or tools, which are first used
     * in initialize().
     */
    public ToolbarDraw(Context context, MainActivityLayout layout) {
        super(context, layout);

        // inflate & setup main layout
        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_draw, this);

        // Each hint is attached by view id, and several ids share one string. The liquify and
        // smudger controls get no hint here.
        ViewUtils.setHint(this, R.id.draw_type_list, R.string.tb_brush_select_brush);
        ViewUtils.setHint(this, R.id.brush_color, R.string.tb_brush_hint_color);
        ViewUtils.setHint(this, R.id.brush_size, R.string.tb_brush_hint_size);
        ViewUtils.setHint(this, R.id.brush_blur, R.string.tb_brush_hint_blur);
        ViewUtils.setHint(this, R.id.brush_erase_size, R.string.tb_brush_hint_size);
        ViewUtils.setHint(this, R.id.brush_erase_opacity, R.string.tb_brush_hint_opacity);
        ViewUtils.setHint(this, R.id.brush_erase_blur, R.string.tb_brush_hint_blur);
        ViewUtils.setHint(this, R.id.brush_mask_blur, R.string.tb_brush_hint_blur);
        ViewUtils.setHint(this, R.id.brush_mask_opacity, R.string.tb_brush_hint_opacity);
        ViewUtils.setHint(this, R.id.brush_mask_size, R.string.tb_brush_hint_size);
        ViewUtils.setHint(this, R.id.brush_advanced, R.string.tb_brush_hint_advanced);

    }

    @Override
    public void initialize() {
        // The adapter holds the current draw-tool selection, which getCurrentTool,
        // updateOptionsVisibillity and onDrawTypeChanged all read.
        drawToolViewAdapter = new DrawToolViewAdapter(getContext(), this, getLayout());
        // The second argument is 280 dp converted to pixels for the device density.
        OptionSelectFromList.find(this, R.id.draw_type_list).setAdapter(drawToolViewAdapter, GeometryUtils.dpToPx(280));
        OptionSelectFromList.find(this, R.id.draw_type_list).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                // Reports the list opening or closing as an event named from the toolbar prefix
                // plus "_draw_type_list", with the open flag as its value.
                sendEvent(getEventPreffix() + "_draw_type_list", open);
            }
        });

        // color
        OptionColor optionColor = OptionColor.find(this, R.id.brush_color);
        optionColor.setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_color", open);
            }
        });
        // The setter writes one color into both the simple tool's and the brush tool's images so
        // they stay matched. The getter reads only the simple tool, so that tool's color is the
        // one the control shows.
        optionColor.setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(SerializableColor color) {
                getToolDrawSimple().getBrushImage().setColorData(color);
                getToolDrawBrush().getBrushImage().setColorData(color);
            }

            @Override
            public SerializableColor getColorValue() {
                return getToolDrawSimple().getBrushImage().getColorData();
            }
        });
        // Hands the editor to the color option, letting a color be picked from the canvas.
        optionColor.setEyedropper(getEditor());

        // liquify
        OptionSelectValue.find(this, R.id.liquify_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                // The float from the control is cast to int, which drops the fraction, so 12.9
                // becomes size 12. The same truncation applies to every other (int) cast below.
                getToolLiquify().setSize((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolLiquify().getSize();
            }
        });
        OptionSelectValue.find(this, R.id.liquify_pressure).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolLiquify().setPressure((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolLiquify().getPressure();
            }
        });

        // smudger
        OptionSelectValue.find(this, R.id.smudger_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolSmudge().setSize((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolSmudge().getSize();
            }
        });
        OptionSelectValue.find(this, R.id.smudger_opacity).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolSmudge().setOpacityPercent((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolSmudge().getOpacityPercent();
            }
        });

        // simple
        OptionSelectValue.find(this, R.id.brush_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_size", open);
            }
        });
        // Size follows the same pattern as color: one stroke width is written to both the simple
        // and brush tools, and only the simple tool is read back.
        OptionSelectValue.find(this, R.id.brush_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolDrawSimple().getBrushImage().setStrokeWidth(newValue);
                getToolDrawBrush().getBrushImage().setStrokeWidth(newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawSimple().getBrushImage().getStrokeWidth();
            }
        });
        OptionSelectValue.find(this, R.id.brush_blur).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_size", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_blur).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                // Unlike color and size, blur is applied only to the simple tool; the brush tool's
                // blur is not changed here.
                getToolDrawSimple().getBrushImage().setStrokeBlur((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawSimple().getBrushImage().getStrokeBlur();
            }
        });

        // erase
        OptionSelectValue.find(this, R.id.brush_erase_opacity).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                // Erase opacity is kept as the alpha percent of the erase image's color data and
                // is set on the object getColorData() returns, not through a setter on the image.
                getToolDrawErase().getEraseImage().getColorData().setAlphaPercent((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawErase().getEraseImage().getColorData().getAlphaPercent();
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_opacity).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_erase_opacity", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_erase_size", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolDrawErase().getEraseImage().setStrokeWidth(newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawErase().getEraseImage().getStrokeWidth();
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_blur).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_erase_blur", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_erase_blur).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolDrawErase().getEraseImage().setStrokeBlur((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawErase().getEraseImage().getStrokeBlur();
            }
        });

        // mask
        OptionSelectValue.find(this, R.id.brush_mask_opacity).getSeekBar().setProgressDrawable(new FxDrawable.Brightness());
        OptionSelectValue.find(this, R.id.brush_mask_opacity).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_mask_opacity", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_opacity).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                // Mask opacity is likewise stored as the alpha percent of the mask's color data,
                // changed on the returned object.
                getToolDrawMask().getBrushMask().getColorData().setAlphaPercent((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawMask().getBrushMask().getColorData().getAlphaPercent();
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_size).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_mask_size", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_size).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolDrawMask().getBrushMask().setStrokeWidth(newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawMask().getBrushMask().getStrokeWidth();
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_blur).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_brush_mask_blur", open);
            }
        });
        OptionSelectValue.find(this, R.id.brush_mask_blur).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float newValue) {
                getToolDrawMask().getBrushMask().setStrokeBlur((int) newValue);
            }

            @Override
            public float getValue() {
                return getToolDrawMask().getBrushMask().getStrokeBlur();
            }
        });

        // brush
        OptionDropView optionAdvanced = OptionDropView.find(this, R.id.brush_advanced);
        // Changes made in the advanced popup go straight to the brush tool through
        // setBrushSettings.
        advancedSettings = new DrawToolAdvancedPopup(getContext(), optionAdvanced, new DrawToolAdvancedPopup.Listener() {
            @Override
            public void onBrushSettingsChanged(SerializableBrushSettings settings) {
                getToolDrawBrush().setBrushSettings(settings);
            }
        });
        // The popup size comes from a dimension resource; casting it to int drops any fractional
        // pixel.
        optionAdvanced.setPopupView(advancedSettings, (int) getResources().getDimension(R.dimen.max_color_grid_size));

        // Sets the first visibility state from the adapter's initial selection, so only that
        // tool's option groups show when the toolbar appears.
        updateOptionsVisibillity();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();
        // Runs again on every activation so the visible groups match the current selection.
        updateOptionsVisibillity();
    }

    public Tool getCurrentTool() {
        // Turns the selected list entry into the editor's matching Tool instance, resolved through
        // the editor each time.
        return drawToolViewAdapter.getSelection().getEditorTool(getEditor());
    }

    /**
     * This and the getters below go through getEditor() on every call, so each always returns
     * whatever tool the controller holds at that moment.
     */
    public Editor.ToolsController getToolsController() {
        return getEditor().getToolsController();
    }

    public ToolDrawSimple getToolDrawSimple() {
        return getToolsController().getToolDrawSimple();
    }

    public ToolDrawErase getToolDrawErase() {
        return getToolsController().getToolDrawErase();
    }

    public ToolDrawBrush getToolDrawBrush() {
        return getToolsController().getToolDrawBrush();
    }

    public ToolDrawMask getToolDrawMask() {
        return getToolsController().getToolDrawMask();
    }

    public ToolLiquify getToolLiquify() {
        return getToolsController().getToolLiquify();
    }

    public ToolSmudge getToolSmudge() {
        return getToolsController().getToolSmudge();
    }

    private void updateOptionsVisibillity() {
        // Each wrapper is shown only for specific tools. For example, ERASE shows only the erase
        // group, while a brush-type tool shows both the color-and-size group and the advanced
        // group. SIMPLE shows the color-and-size group plus its own simple group.
        DrawTool drawTool = drawToolViewAdapter.getSelection();
        boolean mask = drawTool.equals(DrawTool.MASK);
        boolean erase = drawTool.equals(DrawTool.ERASE);
        boolean simple = drawTool.equals(DrawTool.SIMPLE);
        boolean smudger = drawTool.equals(DrawTool.SMUDGE);
        boolean liquify = drawTool.equals(DrawTool.LIQUIFY);
        // isBrush() is a property test rather than a comparison with one constant, so it can be
        // true for more than one entry.
        boolean brush = drawTool.isBrush();

        // The shared color-and-size group serves both SIMPLE and brush-type tools, which matches
        // those controls writing to both tools.
        findViewById(R.id.brush_wrapper_color_and_size).setVisibility((simple || brush) ? VISIBLE : GONE);
        findViewById(R.id.brush_wrapper_advanced).setVisibility(brush ? VISIBLE : GONE);
        findViewById(R.id.brush_wrapper_erase).setVisibility(erase ? VISIBLE : GONE);
        findViewById(R.id.brush_wrapper_simple).setVisibility(simple ? VISIBLE : GONE);
        findViewById(R.id.brush_wrapper_mask).setVisibility(mask ? VISIBLE : GONE);
        findViewById(R.id.liquify_wrapper).setVisibility(liquify ? VISIBLE : GONE);
        findViewById(R.id.smudger_wrapper).setVisibility(smudger ? VISIBLE : GONE);
    }

    @Override
    public void onDrawTypeChanged(int oldValue, int newValue) {
        // The adapter's selection has already moved to the new item when this runs, so this reads
        // the tool just picked, while oldValue holds the previous position.
        DrawTool tool = drawToolViewAdapter.getSelection();
        // A pro tool picked without pro access opens the upgrade flow through goPro and resets the
        // list to oldValue. It returns early, so no event is sent, no settings are loaded and the
        // editor tool stays as it was.
        if (tool.isPro() && !getLayout().isPro()) {
            getLayout().goPro();
            drawToolViewAdapter.setSelectedItem(oldValue);
            return;
        }
        // Logs the accepted selection as a "brush" event, so only selections that pass the pro
        // check are reported.
        getLayout().sendEvent("brush", tool);
        if (tool.isBrush()) {
            // The downcast relies on isBrush() having returned true for this entry.
            DrawTool.DrawToolBrush toolBrush = (DrawTool.DrawToolBrush) tool;
            BrushSettingsDefaults defaults = toolBrush.getDefaults();
            // Loads the saved settings for this brush's defaults into the brush tool first, then
            // gives the same defaults to the advanced popup so its values match the chosen brush.
            getToolDrawBrush().setBrushSettings(BrushManager.loadSettingsForDefault(getContext(), defaults));
            advancedSettings.setDefaults(defaults);
        }

        // Starts the editor tool for the new selection through startToolIfDifferent. The started
        // callback is empty, so nothing runs after the tool starts.
        getToolsController().startToolIfDifferent(getCurrentTool(), new OnToolStartedListener() {
            @Override
            public void onToolStarted() {

            }
        });
        // Refreshes visibility last, after the tool and brush settings have been updated for the
        // new selection.
        updateOptionsVisibillity();
    }

}
