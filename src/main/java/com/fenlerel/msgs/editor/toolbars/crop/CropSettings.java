/*
 * Supplies the entries of the crop "fit to" list: five fixed aspect ratios followed by four fit
 * actions. Each entry holds a title string resource and an onSelected action on the ToolCropper.
 * buildAdapter exposes them as an OptionListAdapter whose positions index the actions array
 * directly, so choosing row n runs actions[n].onSelected(). Every action reaches the cropper
 * through the enclosing instance, which keeps the context and cropper given to the constructor.
 */
package com.fenlerel.msgs.editor.toolbars.crop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.ui.options.OptionListAdapter;
import com.fenlerel.msgs.editor.settings.CropRatio;
import com.fenlerel.msgs.editor.tools.ToolCropper;

public class CropSettings
{
    /**
     * Names the region a fit action sizes the crop to; selection maps to the cropper's
     * fitToClipper.
     */
    public enum FitType {all, selection, artboard, layer};

    private Context context;
    private ToolCropper toolCropper;

    /**
     * Selects a preset ratio and takes its title from the ratio's own name string.
     */
    public class CropRatioActionExact extends CropRatioAction
    {
        private CropRatio cropRatio;

        public CropRatioActionExact(CropRatio cropRatio) {
            super(cropRatio.getNameId());

            this.cropRatio = cropRatio;
        }

        @Override
        public void onSelected() {
            getToolCropper().setSelectedCropRatio(cropRatio);
        }
    }

    public class CropRatioActionFit extends CropRatioAction
    {
        private FitType fitType;

        public CropRatioActionFit(int title, FitType fitType)
        {
            super(title);

            this.fitType = fitType;
        }

        @Override
        public void onSelected() {
            // Each FitType value maps to exactly one cropper fit call.
            switch (fitType)
            {
                case all:
                    getToolCropper().fitToAll();
                    break;

                case layer:
                    getToolCropper().fitToLayer();
                    break;

                case artboard:
                    getToolCropper().fitToArtboard();
                    break;

                case selection:
                    getToolCropper().fitToClipper();
                    break;
            }
        }
    }

    /**
     * Array order is the order of the rows in the list. These inner-class instances are built by
     * field initializers, which run before the constructor body sets toolCropper. For that reason
     * the actions read the cropper through getToolCropper only when selected and do not store it.
     */
    private CropRatioAction[] actions =
            {
                    new CropRatioActionExact(CropRatio.RATIO_1_1),
                    new CropRatioActionExact(CropRatio.RATIO_5_4),
                    new CropRatioActionExact(CropRatio.RATIO_7_5),
                    new CropRatioActionExact(CropRatio.RATIO_3_2),
                    new CropRatioActionExact(CropRatio.RATIO_16_9),
                    new CropRatioActionFit(R.string.crop_fit_to_all, FitType.all),
                    new CropRatioActionFit(R.string.crop_fit_artboard, FitType.artboard),
                    new CropRatioActionFit(R.string.crop_fit_to_layer, FitType.layer),
                    new CropRatioActionFit(R.string.crop_fit_to_selection, FitType.selection)
            };

    public abstract class CropRatioAction {
        private int title;

        protected CropRatioAction(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }

        public abstract void onSelected();
    }

    public CropSettings(Context context, ToolCropper toolCropper)
    {
        this.context = context;
        this.toolCropper = toolCropper;
    }

    public Context getContext() {
        return context;
    }

    public ToolCropper getToolCropper() {
        return toolCropper;
    }

    public OptionListAdapter buildAdapter() {
        return new SelectCropRatioAdapter();
    }

    /**
     * buildView builds the whole row, so the title and drawable callbacks return null.
     */
    public class SelectCropRatioAdapter implements OptionListAdapter
    {
        @Override
        public int getCount() {
            return actions.length;
        }

        @Override
        public View buildView(int pos) {
            // Each row reuses the text-row layout inside a new FrameLayout and sets only its
            // title.
            FrameLayout root = new FrameLayout(getContext());
            LayoutInflater.from(getContext()).inflate(R.layout.toolbar_text_font_selector, root);
            TextView textView = (TextView)root.findViewById(R.id.title);
            textView.setText(actions[pos].getTitle());

            return root;
        }

        @Override
        public String getTitle(int pos) {
            return null;
        }

        @Override
        public Drawable getDrawable(int pos) {
            return null;
        }

        @Override
        public int getSelectedItem() {
            // Reports no current selection; picking a row runs an action and records no state
            // here.
            return -1;
        }

        @Override
        public void setSelectedItem(int selectedItem) {
            // selectedItem is used directly as an index into actions, so it must be in 0..8.
            actions[selectedItem].onSelected();
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }
    }
}
