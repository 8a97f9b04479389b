/*
 * Holds the fixed, ordered list of filter sources, each flagged free or pro, and turns a tapped
 * index into an editor action. Subclasses build the visible list in onLayoutAttached, which
 * setLayout calls, and draw items by index through getLabel, getDrawable and isFilterPro.
 * selectItem requires a visible working layer and asks a non-pro user to upgrade before applying a
 * pro filter. An immediate source is applied at once; any other is set on the GL tool through the
 * editor, and the filter controls then open.
 */
package com.fenlerel.msgs.editor.layout.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.layout.MainLayoutWidget;
import com.fenlerel.msgs.editor.tools.ToolGl;
import com.fenlerel.msgs.gles.source.Source;
import com.fenlerel.msgs.gles.source.SourceEffect;
import com.fenlerel.msgs.gles.source.SourceProgram;
import com.fenlerel.msgs.utils.Analytics;

import java.util.ArrayList;
import java.util.List;

public abstract class FxTableFilters extends FrameLayout implements MainLayoutWidget.ShowHide {
    private MainActivityLayout layout;

    /**
     * List position is the public filter index used by every accessor and by the subclasses, so
     * the order of the add calls below decides the display order.
     */
    private List<SourcePro> descriptors = new ArrayList<SourcePro>();

    public static class SourcePro {
        private Source source;
        /**
         * Package-private, read through isFilterPro.
         */
        boolean isPro;

        public SourcePro(Source source, boolean isPro) {
            this.source = source;
            this.isPro = isPro;
        }
    }

    public FxTableFilters(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Free filters come first, then pro filters. SHARPEN appears in both groups at different
        // indices, so whether it is marked pro depends on which entry is tapped.
        descriptors.add(new SourcePro(SourceEffect.NEGATIVE, false));
        descriptors.add(new SourcePro(new SourceProgram.ColorMatrix(), false));
        descriptors.add(new SourcePro(new SourceProgram.EdgeDetection(), false));
        descriptors.add(new SourcePro(new SourceProgram.Exposure(), false));
        descriptors.add(new SourcePro(new SourceProgram.Gamma(), false));
        descriptors.add(new SourcePro(new SourceProgram.Grayscale(), false));
        descriptors.add(new SourcePro(new SourceProgram.Shadows(), false));
        descriptors.add(new SourcePro(new SourceProgram.Monochrome(), false));
        descriptors.add(new SourcePro(new SourceProgram.Pixelation(), false));
        descriptors.add(new SourcePro(new SourceProgram.Posterize(), false));
        descriptors.add(new SourcePro(new SourceProgram.Rgb(), false));
        descriptors.add(new SourcePro(new SourceProgram.Sepia(), false));
        descriptors.add(new SourcePro(SourceEffect.SHARPEN, false));
        descriptors.add(new SourcePro(new SourceProgram.Sketch(), false));


        descriptors.add(new SourcePro(SourceEffect.AUTOFIX, true));
        descriptors.add(new SourcePro(SourceEffect.CROSSPROCESS, true));
        descriptors.add(new SourcePro(SourceEffect.DOCUMENTARY, true));
        descriptors.add(new SourcePro(SourceEffect.FILLLIGHT, true));
        descriptors.add(new SourcePro(SourceEffect.BLACKWHITE, true));
        descriptors.add(new SourcePro(SourceEffect.GRAIN, true));
        descriptors.add(new SourcePro(SourceEffect.SHARPEN, true));
        descriptors.add(new SourcePro(SourceEffect.TEMPERATURE, true));
        descriptors.add(new SourcePro(SourceEffect.TINT, true));
        descriptors.add(new SourcePro(SourceEffect.VIGNETTE, true));
        descriptors.add(new SourcePro(SourceEffect.LOMOISH, true));
        descriptors.add(new SourcePro(SourceEffect.POSTERIZE, true));
        descriptors.add(new SourcePro(new SourceProgram.GausianBlur(), true));
        descriptors.add(new SourcePro(new SourceProgram.Bilateral(), true));
    }

    public void setLayout(MainActivityLayout layout) {
        this.layout = layout;
        // The hook runs here, not in the constructor, so subclasses can read the pro status from
        // the layout while building their items.
        onLayoutAttached();
    }

    protected abstract void onLayoutAttached();

    public void onEditorCreated() {
    }

    public abstract void onBillingStatusChanged();

    /**
     * Each index accessor expects 0 <= idx < getTotalCount(); the list throws
     * IndexOutOfBoundsException otherwise.
     */
    public boolean isFilterPro(int idx) {
        return descriptors.get(idx).isPro;
    }

    public Source getsSourceDescriptor(int idx) {
        return descriptors.get(idx).source;
    }

    public String getLabel(int idx) {
        return getContext().getString(getsSourceDescriptor(idx).getResourceTitle());
    }

    public int getDrawable(int idx) {
        return getsSourceDescriptor(idx).getResourceDrawable();
    }

    public int getTotalCount() {
        return descriptors.size();
    }

    protected void selectItem(final int idx) {
        // Does nothing when no working layer is visible; that check shows its own toast.
        if (getLayout().getEditor().assertWorkingLayerVisibleOrToast()) {
            if (isFilterPro(idx) && !getLayout().isPro())
                getLayout().goPro();
            else {
                getLayout().sendEvent(Analytics.UserInterface.effect, getLabel(idx));

                // An immediate source is applied in one step and no control panel opens.
                if (getsSourceDescriptor(idx).isAsap()) {
                    getToolGl().applyAsap(getsSourceDescriptor(idx));
                } else {
                        // Otherwise the source is set inside a Runnable handed to the editor's
                        // execute, and the filter control panel opens right after.
                        getLayout().getEditor().execute(new Runnable() {
                            @Override
                            public void run() {
                                getToolGl().setSource(getsSourceDescriptor(idx));
                            }
                        });

                    getLayout().openFxControl();
                }
            }
        }
    }

    private ToolGl getToolGl() {
        return getLayout().getEditor().getToolsController().getToolGl();
    }

    public MainActivityLayout getLayout() {
        return layout;
    }
}
