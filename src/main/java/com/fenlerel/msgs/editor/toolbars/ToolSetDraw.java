/*
 * Builds the drawing tool picker: a list of brushes, eraser, mask, fill and retouch tools, plus
 * one entry that opens a nested list of splash effects. Each default entry is wrapped with an icon
 * resource id and a pro flag. The flag is read both by the selection veto and by the pro badge on
 * each row. Selecting a pro entry while the layout is not pro calls goPro and keeps the current
 * selection. Each list row is a DrawToolView showing the title, an icon, a brush or stroke preview
 * where one applies, and a pro badge that refresh updates.
 */
package com.fenlerel.msgs.editor.toolbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.ui.dlg.Titled;
import com.fenlerel.msgs.common.ui.options.Refreshable;
import com.fenlerel.msgs.editor.brushes.BrushPreview;
import com.fenlerel.msgs.editor.brushes.BrushSettingsDefaults;
import com.fenlerel.msgs.editor.editor.Tool;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.options.OptionsContainer;
import com.fenlerel.msgs.editor.options.OptionsSetTool;
import com.fenlerel.msgs.editor.tools.ToolBrush;
import com.fenlerel.msgs.editor.tools.ToolClone;
import com.fenlerel.msgs.editor.tools.ToolErase;
import com.fenlerel.msgs.editor.tools.ToolFloodFill;
import com.fenlerel.msgs.editor.tools.ToolHeal;
import com.fenlerel.msgs.editor.tools.ToolLiquify;
import com.fenlerel.msgs.editor.tools.ToolMask;
import com.fenlerel.msgs.editor.tools.ToolSet;
import com.fenlerel.msgs.editor.tools.ToolSplash;
import com.fenlerel.msgs.editor.tools.ToolStroke;
import com.fenlerel.msgs.gles.source.SourceEffect;
import com.fenlerel.msgs.gles.source.SourceProgram;

public class ToolSetDraw extends ToolSetWithList {

    /**
     * Used for the pro checks and the upgrade prompt. Both constructors set it only after the
     * super call, because Java requires super to run first.
     */
    private MainActivityLayout layout;

    /**
     * Takes the tools as given and does not wrap them. Entries that are not
     * OptionSetToolWithDrawable get no icon, and isPro reports them as non-pro. ToolSetDrawSplash
     * builds its inner list through this constructor.
     */
    public ToolSetDraw(MainActivityLayout layout, int popupViewWidth, OptionsSetTool[] tools) {
        super(layout.getEditor(), popupViewWidth, tools);
        this.layout = layout;
    }

    /**
     * Builds the default list of 14 entries with a 300dp popup. Only the last four (liquify,
     * clone, heal and the splash set) are flagged pro. The splash entry is itself a
     * ToolSetDrawSplash holding eight ToolSplash tools in a narrower 200dp popup.
     */
    public ToolSetDraw(final MainActivityLayout layout) {
        super(layout.getEditor(), GeometryUtils.dpToPx(300),
                new OptionsSetTool[] {
                        new OptionSetToolWithDrawable(new ToolStroke(layout.getEditor()), R.drawable.tool_brush, false),
                        new OptionSetToolWithDrawable(new ToolBrush(layout.getEditor(), R.string.tb_brush_name_pencil, BrushSettingsDefaults.pencil), R.drawable.draw_pencil, false),
                        new OptionSetToolWithDrawable(new ToolBrush(layout.getEditor(), R.string.tb_brush_name_inkpen, BrushSettingsDefaults.inkpen), R.drawable.draw_ink_pen, false),
                        new OptionSetToolWithDrawable(new ToolBrush(layout.getEditor(), R.string.tb_brush_name_brushpen, BrushSettingsDefaults.brushpen), R.drawable.draw_brush_pen, false),
                        new OptionSetToolWithDrawable(new ToolBrush(layout.getEditor(), R.string.tb_brush_name_crayon, BrushSettingsDefaults.crayon), R.drawable.draw_crayon, false),
                        new OptionSetToolWithDrawable(new ToolBrush(layout.getEditor(), R.string.tb_brush_name_airbrush, BrushSettingsDefaults.airbrush), R.drawable.draw_airbrush, false),
                        new OptionSetToolWithDrawable(new ToolBrush(layout.getEditor(), R.string.tb_brush_name_watercolor, BrushSettingsDefaults.watercolor), R.drawable.draw_watercolor, false),
                        new OptionSetToolWithDrawable(new ToolErase(layout.getEditor()), R.drawable.draw_eraser, false),
                        new OptionSetToolWithDrawable(new ToolMask(layout.getEditor()), R.drawable.draw_mask, false),
                        new OptionSetToolWithDrawable(new ToolFloodFill(layout.getEditor()), R.drawable.clipper_fill, false),
                        new OptionSetToolWithDrawable(new ToolLiquify(layout.getEditor()), R.drawable.draw_liquify, true),
                        new OptionSetToolWithDrawable(new ToolClone(layout.getEditor()), R.drawable.draw_clone, true),
                        new OptionSetToolWithDrawable(new ToolHeal(layout.getEditor()), R.drawable.draw_heal, true),
                        new OptionSetToolWithDrawable(new ToolSetDraw.ToolSetDrawSplash(layout, GeometryUtils.dpToPx(200),
                                new OptionsSetTool[] {
                                        new ToolSplash(layout.getEditor(), new SourceProgram.Grayscale()),
                                        new ToolSplash(layout.getEditor(), new SourceProgram.Sketch()),
                                        new ToolSplash(layout.getEditor(), new SourceProgram.Monochrome()),
                                        new ToolSplash(layout.getEditor(), SourceEffect.CONTRAST),
                                        new ToolSplash(layout.getEditor(), SourceEffect.BRIGHTNESS),
                                        new ToolSplash(layout.getEditor(), SourceEffect.BLACKWHITE),
                                        new ToolSplash(layout.getEditor(), SourceEffect.DUOTONE),
                                        new ToolSplash(layout.getEditor(), new SourceProgram.Rgb()),
                                }), R.drawable.draw_splash, true),
                });
        this.layout = layout;
    }

    /**
     * A wrapped entry always takes the first branch, so its title comes from the wrapped tool's
     * Titled title, or "" if that tool is not Titled. For the splash entry this yields the
     * tool_draw_splash string. Unwrapped entries fall back to the ToolItem's own title.
     */
    @Override
    protected String getOptionTitle(int pos) {
        ToolItem toolItem = getToolItems()[pos];
        OptionsSetTool oST = toolItem.getOptionsSetTool();
        if (oST instanceof Titled) {
        	return ((Titled)oST).getTitle(getContext());	
        } else {
        	return toolItem.getTitle(getContext());
        }
        
    }

    /**
     * Attributes are null because the row is built in code, not inflated from XML.
     */
    @Override
    protected View buildListView(ToolItem toolItem) {

        return new DrawToolView(getContext(), null, toolItem);
    }

    /**
     * Loads the wrapper's icon resource. Unwrapped entries, such as the ToolSplash items inside
     * the splash set, get null.
     */
    @Override
    protected Drawable getItemDrawable(ToolItem toolItem) {
        OptionsSetTool optionsSetTool = toolItem.getOptionsSetTool();
        if (optionsSetTool instanceof OptionSetToolWithDrawable) {
            return getContext().getResources().getDrawable(((OptionSetToolWithDrawable) optionsSetTool).getDrawable());
        } else return null;
    }

    /**
     * The list adapter calls this before changing the index. Returning false leaves the current
     * tool selected. For example, a non-pro user tapping liquify at index 10 triggers goPro and
     * the index stays where it was.
     */
    @Override
    public boolean allowSwitchSelection(int oldIndex, int newIndex) {
        ToolItem toolItem = getToolItems()[newIndex];

        // Pro-only tools prompt for an upgrade instead of being selected
        if (isPro(toolItem) && !layout.isPro()) {
            layout.goPro();
            return false;
        }
        return true;
    }

    /**
     * An entry counts as pro only if it is a ProItemChecker whose flag is set. Unwrapped tools are
     * never pro.
     */
    public boolean isPro(ToolSet.ToolItem toolItem) {
        OptionsSetTool optionsSetTool = toolItem.getOptionsSetTool();
        return (optionsSetTool instanceof ProItemChecker) && ((ProItemChecker) optionsSetTool).isPro();
    }

    /**
     * Decorator that forwards getTool and onOptionsSetInflate to the wrapped tool and adds an icon
     * resource id and a pro flag.
     */
    private static class OptionSetToolWithDrawable implements OptionsSetTool, Titled, ProItemChecker {

        private OptionsSetTool optionsSetTool;
        private int drawable;
        private boolean isPro;

        private OptionSetToolWithDrawable(OptionsSetTool optionsSetTool, int drawable, boolean isPro) {
            this.optionsSetTool = optionsSetTool;
            this.drawable = drawable;
            this.isPro = isPro;
        }

        public int getDrawable() {
            return drawable;
        }

        @Override
        public Tool getTool() {
            return optionsSetTool.getTool();
        }


        @Override
        public void onOptionsSetInflate(OptionsContainer container) {
            optionsSetTool.onOptionsSetInflate(container);
        }

        /**
         * Returns an empty string when the wrapped tool has no title of its own.
         */
        @Override
        public String getTitle(Context context) {
            if (optionsSetTool instanceof Titled)
                return ((Titled)optionsSetTool).getTitle(context);
            return "";
        }

        @Override
        public boolean isPro() {
            return isPro;
        }
    }

    /**
     * Nested set shown as one entry of the outer list. Being Titled gives that entry its label.
     * Its inner rows get no list drawable, and since its tools are unwrapped none of them count as
     * pro.
     */
    private static class ToolSetDrawSplash extends ToolSetDraw implements Titled {

        public ToolSetDrawSplash(MainActivityLayout layout, int popupViewWidth, OptionsSetTool[] tools) {
            super(layout, popupViewWidth, tools);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString(R.string.tool_draw_splash);
        }

        @Override
        protected Drawable getItemDrawable(ToolItem toolItem) {
            return null;
        }
    }

    /**
     * Implemented by list entries that may be restricted to pro users.
     */
    public interface ProItemChecker {
        boolean isPro();
    }

    /**
     * Non-static so it can reach the outer layout and isPro for the badge.
     */
    public class DrawToolView extends FrameLayout implements Refreshable

    {

        private TextView titleView;
        private BrushPreview brushPreview;
        private ToolItem toolItem;

        public DrawToolView(Context context, AttributeSet attrs, ToolItem toolItem) {
            super(context, attrs);
            this.toolItem = toolItem;


            // Inflating with this as root attaches the layout's children directly to this
            // FrameLayout, so the findViewById calls below search them.
            LayoutInflater.from(getContext()).inflate(R.layout.toolbar_brush_selector, this);
            titleView = (TextView) findViewById(R.id.title);
            // Wrapped entries show their icon left of the title. Others get left padding instead.
            if (toolItem.getOptionsSetTool() instanceof OptionSetToolWithDrawable) {
                int drawable = ((OptionSetToolWithDrawable) toolItem.getOptionsSetTool()).getDrawable();
                titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            } else {
                titleView.setPadding((int) getContext().getResources().getDimension(R.dimen.option_item_horisontal_pading), 0, 0, 0);
            }
            brushPreview = (BrushPreview) findViewById(R.id.preview);

            titleView.setText(toolItem.getTitle(getContext()));

            // Brushes preview a brush built from their defaults, and the plain stroke tool a
            // stroke with arguments 255 and 20. Every other tool hides the preview.
            Tool tool = toolItem.getTool();
            if (tool instanceof ToolBrush) {
                BrushSettingsDefaults settingsDefaults = ((ToolBrush) tool).getSettingsDefaults();
                brushPreview.setBrush(settingsDefaults.build());
            } else if (tool instanceof ToolStroke) {
                brushPreview.setStroke(255, 20);
            } else {
                brushPreview.setVisibility(GONE);
            }
            // The badge starts hidden and is shown only once refresh runs.
            showPro(false);
        }

        public void showPro(boolean show) {
            findViewById(R.id.pro).setVisibility(show ? VISIBLE : GONE);
        }

        /**
         * Shows the badge only for a pro entry while the layout is not pro.
         */
        @Override
        public void refresh() {
            showPro(!(layout.isPro()) && isPro(toolItem));
        }
    }
}
