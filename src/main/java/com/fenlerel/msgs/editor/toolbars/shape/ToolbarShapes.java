/*
 * Builds the shape tool's toolbar and binds every control on it to the editor's ToolShape. The
 * constructor only inflates the layout and attaches hints. initialize, which needs the editor,
 * gives each option control an adapter or listener that reads the current value from the tool and
 * writes new choices back. Most writers then call pushSettings, and every control's open/close is
 * reported through sendEvent. The tool's listener and the style selector both call refresh, which
 * re-reads every control and shows or hides the stroke and fill panels. Each activation of the
 * toolbar resets the region operation to REPLACE and re-applies the shape picked in ShapesView as
 * the tool's prototype.
 */
package com.fenlerel.msgs.editor.toolbars.shape;

import android.content.Context;
import android.graphics.Region;
import android.view.LayoutInflater;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.FillStrokeType;
import com.fenlerel.msgs.common.serialize.SerializableColor;
import com.fenlerel.msgs.common.serialize.SerializableColorSolid;
import com.fenlerel.msgs.common.ui.color.OptionColor;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.OptionListFromEnum;
import com.fenlerel.msgs.common.ui.options.OptionSelectValue;
import com.fenlerel.msgs.common.ui.options.OptionTransformSettings;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.toolbars.Toolbar;
import com.fenlerel.msgs.editor.tools.ToolShape;

public class ToolbarShapes extends Toolbar {

    /**
     * Does not touch the editor; all tool wiring is deferred to initialize.
     */
    public ToolbarShapes(Context context, MainActivityLayout vmain) {
        super(context, vmain);

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_shapes, this);

        ViewUtils.setHint(this, R.id.fill_stroke_type, R.string.tb_shape_hint_fst);
        ViewUtils.setHint(this, R.id.shape_type, R.string.tb_shape_hint_type);
        ViewUtils.setHint(this, R.id.shapes_op_list, R.string.tb_shape_hint_op);
        ViewUtils.setHint(this, R.id.shapes_border, R.string.tb_shape_hint_border_position);
        ViewUtils.setHint(this, R.id.shapes_border_join, R.string.tb_shape_hint_border_join);
        ViewUtils.setHint(this, R.id.fillColor, R.string.tb_shape_hint_color_fill);
        ViewUtils.setHint(this, R.id.strokeColor, R.string.tb_shape_hint_color_stroke);
        ViewUtils.setHint(this, R.id.strokeSize, R.string.tb_shape_hint_stroke_size);
    }

    @Override
    public void initialize() {
        // Must run first: setEditor loads the shape list and builds the grid that
        // ShapesView.refresh relies on when refresh is called below.
        ShapesView.find(this, R.id.shape_type).setEditor(getEditor());

        OptionListFromEnum.find(this, R.id.fill_stroke_type).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_fill_stroke_type", open);
            }
        });
        // The style list opens as a 170dp popup; the border and join lists below use the same
        // width.
        OptionListFromEnum.find(this, R.id.fill_stroke_type).init(ShapeSettings.Style.values(), GeometryUtils.dpToPx(170),
                new OptionListFromEnum.Adapter<ShapeSettings.Style>() {
                    @Override
                    public void selectedItemChanged(ShapeSettings.Style style) {
                        // The event text includes the constant's name, e.g. "fill_stroke_type
                        // both".
                        sendEventWithPreffix("fill_stroke_type " + style);
                        getToolShape().setType(style.getType());
                        getToolShape().pushSettings();
                        // The style change is followed by a full refresh, because the style
                        // decides whether the stroke_settings and fill_settings panels are shown.
                        refresh();
                    }

                    @Override
                    public ShapeSettings.Style getSelectedItem() {
                        // May return null when the tool's type matches no Style constant.
                        return ShapeSettings.Style.find(getToolShape().getType());
                    }
                });

        OptionListFromEnum.find(this, R.id.shapes_border).init(ShapeSettings.Align.values(), GeometryUtils.dpToPx(170), new OptionListFromEnum.Adapter<ShapeSettings.Align>() {
            @Override
            public void selectedItemChanged(ShapeSettings.Align item) {
                sendEventWithPreffix("shapes_border " + item);
                // Stores the border placement on the tool, then pushSettings is called as with the
                // other paint settings.
                getToolShape().setBorder(item.getBorder());
                getToolShape().pushSettings();
            }

            @Override
            public ShapeSettings.Align getSelectedItem() {
                return ShapeSettings.Align.find(getToolShape().getBorder());
            }
        });
        OptionListFromEnum.find(this, R.id.shapes_border).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_shapes_border", open);
            }
        });
        OptionListFromEnum.find(this, R.id.shapes_border_join).init(ShapeSettings.Corner.values(), GeometryUtils.dpToPx(170), new OptionListFromEnum.Adapter<ShapeSettings.Corner>() {
            @Override
            public void selectedItemChanged(ShapeSettings.Corner item) {
                sendEventWithPreffix("shapes_border_join " + item);
                getToolShape().setJoin(item.getJoin());
                getToolShape().pushSettings();
            }

            @Override
            public ShapeSettings.Corner getSelectedItem() {
                return ShapeSettings.Corner.find(getToolShape().getJoin());
            }
        });
        OptionListFromEnum.find(this, R.id.shapes_border_join).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_shapes_border_join", open);
            }
        });

        OptionColor.find(this, R.id.fillColor).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_fill_color", open);
            }
        });
        OptionColor.find(this, R.id.fillColor).setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(SerializableColor color) {
                // The picker may hand back any SerializableColor; getSolidColor reduces it to the
                // solid form the tool keeps, and getColorValue wraps it back for display.
                getToolShape().setColorFill(SerializableColorSolid.getSolidColor(color));
                getToolShape().pushSettings();
            }

            @Override
            public SerializableColor getColorValue() {
                return new SerializableColorSolid(getToolShape().getColorFill());
            }
        });
        // Links the fill colour control to the editor so it can offer its eyedropper; the stroke
        // colour control is linked the same way below.
        OptionColor.find(this, R.id.fillColor).setEyedropper(getEditor());

        OptionColor.find(this, R.id.strokeColor).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_stroke_color", open);
            }
        });
        OptionColor.find(this, R.id.strokeColor).setAdapter(new OptionColor.Adapter() {
            @Override
            public void setColorValue(SerializableColor color) {
                getToolShape().setColorStroke(SerializableColorSolid.getSolidColor(color));
                getToolShape().pushSettings();
            }

            @Override
            public SerializableColor getColorValue() {
                return new SerializableColorSolid(getToolShape().getColorStroke());
            }
        });
        OptionColor.find(this, R.id.strokeColor).setEyedropper(getEditor());

        // Stroke width is read and written as a float straight from the tool, with no scaling
        // here.
        OptionSelectValue.find(this, R.id.strokeSize).setListener(new OptionSelectValue.Listener() {
            @Override
            public void onValueChanged(float value) {
                getToolShape().setStrokeSize(value);
                getToolShape().pushSettings();
            }

            @Override
            public float getValue() {
                return getToolShape().getStrokeSize();
            }
        });
        OptionSelectValue.find(this, R.id.strokeSize).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_strokeSize", open);
            }
        });

        // The operation list gets a wider popup, 240dp, and holds five entries.
        OptionListFromEnum.find(this, R.id.shapes_op_list).init(ShapeSettings.Operation.values(), GeometryUtils.dpToPx(240), new OptionListFromEnum.Adapter<ShapeSettings.Operation>() {
            @Override
            public void selectedItemChanged(ShapeSettings.Operation item) {
                sendEventWithPreffix("shapes_op_list " + item);
                // This setter is not followed by pushSettings, unlike the paint settings above.
                // onToolbarActivated also resets the op to REPLACE, so the choice only lasts while
                // the toolbar stays active.
                getToolShape().setShapeOp(item.getOp());
            }

            @Override
            public ShapeSettings.Operation getSelectedItem() {
                return ShapeSettings.Operation.find(getToolShape().getShapeOp());
            }
        });
        OptionListFromEnum.find(this, R.id.shapes_op_list).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_shapes_op_list", open);
            }
        });


        // Hands the tool's own transform settings object to the control, which then edits that
        // object.
        OptionTransformSettings.find(this, R.id.transform_type).setSettings(getToolShape().getTransformShape());
        OptionTransformSettings.find(this, R.id.transform_type).setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean open) {
                sendEvent(getEventPreffix() + "_transform_type", open);
            }
        });

        // Keeps every control in step with the tool by re-reading all of them whenever the tool
        // reports a settings change.
        getToolShape().setListener(new ToolShape.Listener() {
            @Override
            public void onSettingsChanged() {
                refresh();
            }
        });

        // Initial fill of all controls from the tool's current state.
        refresh();
    }

    /**
     * Re-reads every control from the tool. Nothing is cached here, so calling it repeatedly is
     * harmless.
     */
    public void refresh() {
        ShapesView.find(this, R.id.shape_type).refresh();
        OptionListFromEnum.find(this, R.id.fill_stroke_type).refresh();
        OptionListFromEnum.find(this, R.id.shapes_op_list).refresh();
        OptionListFromEnum.find(this, R.id.shapes_border).refresh();
        OptionListFromEnum.find(this, R.id.shapes_border_join).refresh();


        // getType must not return null here, because hasStroke and hasFill are called on it.
        FillStrokeType fst = getToolShape().getType();
        // GONE rather than INVISIBLE removes the panel from the layout, so a hidden stroke section
        // takes no space.
        this.findViewById(R.id.stroke_settings).setVisibility(fst.hasStroke() ? VISIBLE : GONE);
        this.findViewById(R.id.fill_settings).setVisibility(fst.hasFill() ? VISIBLE : GONE);

        OptionColor.find(this, R.id.fillColor).refresh();
        OptionColor.find(this, R.id.strokeColor).refresh();

        OptionSelectValue.find(this, R.id.strokeSize).refresh();

        OptionTransformSettings.find(this, R.id.transform_type).refresh();
    }

    /**
     * Looks the tool up through the editor on every call instead of holding a reference, so it
     * only works once the editor is set.
     */
    public ToolShape getToolShape() {
        return getEditor().getToolsController().getToolShape();
    }

    @Override
    public void onToolbarActivated() {
        super.onToolbarActivated();

        // Every activation starts with REPLACE, whatever operation was chosen last time.
        getToolShape().setShapeOp(Region.Op.REPLACE);
        // Pushes the shape shown in ShapesView back to the tool, or null for lasso, so the tool
        // matches the button.
        getToolShape().setPrototype(ShapesView.find(this, R.id.shape_type).getSelectedPath());

        // Refreshes so the operation list shows the reset to REPLACE.
        refresh();
    }
}
