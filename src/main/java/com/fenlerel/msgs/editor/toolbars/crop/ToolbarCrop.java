/*
 * The crop tool's toolbar inflates the crop controls and connects each button to the editor's
 * ToolCropper. It sends a named event for most actions and copies cropper state back into the UI.
 * The constructor only inflates the layout and sets hints. initialize builds the fit-to popup from
 * CropSettings, attaches the click listeners, gives the editor to the CropRatioView and, as its
 * last step, registers this toolbar as the cropper's listener. The cropper then calls
 * onCropChanged and onStateChanged, which post their UI updates to the view's thread.
 */
package com.fenlerel.msgs.editor.toolbars.crop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerel.msgs.R;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.ui.options.OptionCheckbox;
import com.fenlerel.msgs.common.ui.options.OptionDropView;
import com.fenlerel.msgs.common.ui.options.OptionPopupListView;
import com.fenlerel.msgs.common.utils.ViewUtils;
import com.fenlerel.msgs.editor.editor.Editor;
import com.fenlerel.msgs.editor.layout.MainActivityLayout;
import com.fenlerel.msgs.editor.toolbars.Toolbar;
import com.fenlerel.msgs.editor.tools.ToolCropper;

public class ToolbarCrop extends Toolbar implements ToolCropper.Listener
{
    private CropRatioView cropRatioView;

    /**
     * Only inflation and hints happen here; the listeners, which reach the editor, are attached in
     * initialize.
     */
    public ToolbarCrop(Context context, MainActivityLayout main) {
        super(context, main);

        LayoutInflater.from(getContext()).inflate(R.layout.toolbar_crop, this);

        ViewUtils.setHint(this, R.id.crop_revert, R.string.common_reset);
        ViewUtils.setHint(this, R.id.crop_apply, R.string.tb_crop_apply);
        ViewUtils.setHint(this, R.id.crop_transform_locked, R.string.tb_crop_lock);
        ViewUtils.setHint(this, R.id.crop_rotate_cw, R.string.tb_crop_rcw);
        ViewUtils.setHint(this, R.id.crop_rotate_ccw, R.string.tb_crop_rccw);
        ViewUtils.setHint(this, R.id.crop_swap, R.string.tb_crop_swap);
    }

    @Override
    public void initialize()
    {
        // The cropper is read once here and stored in CropSettings, so the fit-to list keeps
        // acting on this cropper instance even if a later lookup would return another one.
        final CropSettings cropSettings = new CropSettings(getContext(), getToolCropper());
        final OptionDropView fitTo = OptionDropView.find(this, R.id.crop_fit_to);
        fitTo.setOpenStateListener(new OptionDropView.OpenStateListener() {
            @Override
            public void onOpenOrClose(boolean isOpen) {
                // Opening and closing the drop-down are reported with the toolbar's event prefix.
                sendEvent(getEventPreffix() + "_crop_fit_to", isOpen);
            }
        });

        // The runnable given to the list builder closes the drop-down popup when it runs.
        View popupView = OptionPopupListView.buildList(getContext(), cropSettings.buildAdapter(), new Runnable() {
            @Override
            public void run() {
                fitTo.hidePopupWindow();
            }
        });
        // The popup width is fixed at 150 dp, converted to pixels.
        fitTo.setPopupView(popupView, GeometryUtils.dpToPx(150.0f));

        findViewById(R.id.crop_revert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEventWithPreffix("crop_revert");
                getEditor().getToolsController().getToolCropper().reset();
            }
        });

        findViewById(R.id.crop_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEventWithPreffix("crop_apply");
                apply();
            }
        });

        OptionCheckbox.find(this, R.id.crop_transform_locked).setListener(new OptionCheckbox.Listener() {
            @Override
            public void onStateChanged(boolean isSelected) {
                // The cropper is updated before the event is sent. This event name has no prefix,
                // unlike the button events.
                getToolCropper().setLocked(isSelected);
                sendEvent("crop_transform_locked", isSelected);
            }
        });

        findViewById(R.id.crop_rotate_cw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cw button passes 90 degrees and the ccw button passes -90.
                getToolCropper().rotateArtboard(90);
                sendEventWithPreffix("crop_rotate_cw");
            }
        });

        findViewById(R.id.crop_rotate_ccw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolCropper().rotateArtboard(-90);
                sendEventWithPreffix("crop_rotate_ccw");
            }
        });

        findViewById(R.id.crop_swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolCropper().swapCurrentRatio();
                sendEventWithPreffix("crop_swap");
            }
        });

        // The ratio view needs the editor before any dialog value is confirmed. The cropper
        // listener is set last, so its callbacks can only arrive after cropRatioView is assigned.
        cropRatioView = (CropRatioView)findViewById(R.id.crop_ratio);
        cropRatioView.setEditor(getEditor());
        getToolCropper().setListener(this);
    }

    public ToolCropper getToolCropper() {
        return getToolsController().getToolCropper();
    }

    public Editor.ToolsController getToolsController() {
        return getEditor().getToolsController();
    }

    private void apply()
    {
        getEditor().getToolsController().getToolCropper().apply();
    }

    @Override
    public void onCropChanged(final int w, final int h) {
        // post runs the update on the view's UI thread, so this callback may be called from
        // another thread. w and h are final so the runnable can capture them.
        post(new Runnable() {
            @Override
            public void run() {
                cropRatioView.setCropRatio(w, h, null);
            }
        });
    }

    @Override
    public void onStateChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                // Revert and apply share one enabled flag. When disabled they also drop to half
                // opacity, so they look inactive as well as ignoring taps.
                boolean enabled = getToolCropper().isApplyAndCancelEnabled();

                View revert = findViewById(R.id.crop_revert);
                revert.setEnabled(enabled);
                revert.setAlpha(enabled ? 1.0f : 0.5f);

                View apply = findViewById(R.id.crop_apply);
                apply.setEnabled(enabled);
                apply.setAlpha(enabled ? 1.0f : 0.5f);
            }
        });
    }
}
