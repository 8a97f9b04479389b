/*
 * Builds the camera screen's translucent top bar of image buttons and a settings overflow menu,
 * and passes taps to listener interfaces supplied by the host. init must run before flash taps do
 * anything. It turns the camera's supported flash mode strings into the flashModes cycle list and
 * a starting selected mode, which the flash click handler then steps through. setOrientation
 * places the buttons with RelativeLayout rules and reads the layout params that the constructor's
 * addView calls attach. The settings, tap-to-capture and remote camera setters each append an item
 * to the settings overflow, so the order of those calls sets the menu order.
 */
package com.fenlerel.msgs.capture.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.RemoteCameraDescriptionActivity;
import com.fenlerel.msgs.capture.utils.FlashMode;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.ui.overflow.OverflowButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemButton;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemCheckbox;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemCustom;
import com.fenlerel.msgs.common.ui.overflow.OverflowItemExecutor;
import com.fenlerel.msgs.opengles.camera.AndroidCameraParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopToolbar extends RelativeLayout {

    public interface OnSettingsListener {
        void onSettings();
    }

    public interface OnFlashListener {
        void onFlashChanged(FlashMode flashMode);
    }

    public interface OnGridViewListener {
        void onGridView();
    }

    public interface OnScanListener {
        void onScan();
    }

    private OverflowButton btnSettings;
    private ImageView btnSwitchCamera;
    private ImageView btnFlash;
    private ImageView btnGrid;
    private ImageView btnScan;
    private CheckBox remoteCameraEnabledCheckbox = null;
    /**
     * Modes the flash button cycles through, in sorted order; an empty list hides the button and
     * makes flash taps do nothing.
     */
    private List<FlashMode> flashModes = new ArrayList<FlashMode>();
    /**
     * Mode currently shown on the flash button. It may be null or missing from flashModes, and
     * then the next tap picks the first entry.
     */
    private FlashMode selected;

    public TopToolbar(Context context) {
        super(context);
        // Alpha 120 of 255 gives a roughly half-transparent black backdrop over the camera
        // preview.
        setBackgroundColor(Color.argb(120, 0, 0, 0));

        btnSettings = new OverflowButton(getContext());
        btnSettings.setImageResource(R.drawable.ic_settings);
        // 20dp of padding on every side enlarges the touch area around each icon; buildBtn uses
        // the same value.
        int padding = GeometryUtils.dpToPx(20);
        btnSettings.setPadding(padding, padding, padding, padding);

        btnGrid = buildBtn(R.drawable.ic_effects);
        // Resource 0 leaves the flash button without an icon until init applies the selected
        // mode's icon.
        btnFlash = buildBtn(0, new Runnable() {
            @Override
            public void run() {
                System.out.println("!!!!");
            }
        });
        btnSwitchCamera = buildBtn(R.drawable.ic_camera);
        btnScan = buildBtn(R.drawable.ic_zoom);

        addView(btnSettings, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(btnFlash, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(btnSwitchCamera, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(btnGrid, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Rebuilds the flash cycle from scratch on every call, so calling it again after a camera
     * switch discards the previous camera's modes.
     */
    public void init(AndroidCameraParameters parameters, boolean canSwitchCameras) {
        // GONE removes the button from layout here, while updateButtonVisibilities uses INVISIBLE,
        // which keeps its space.
        btnSwitchCamera.setVisibility(canSwitchCameras ? View.VISIBLE : View.GONE);
        List<String> fmodes = parameters.getSupportedFlashModes();
        flashModes.clear();
        selected = null;
        if (fmodes != null) {
            // Mode strings other than these four are ignored.
            for (String pm : fmodes) {
                if (pm.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    flashModes.add(FlashMode.auto);
                } else if (pm.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    flashModes.add(FlashMode.noflash);
                } else if (pm.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    flashModes.add(FlashMode.flash);
                } else if (pm.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    flashModes.add(FlashMode.torch);
                }
            }
            // torch is only offered when there is no regular flash
            if (flashModes.contains(FlashMode.torch) && flashModes.contains(FlashMode.flash))
                flashModes.remove(FlashMode.torch);
            // Sorting by FlashMode's natural ordering makes the tap order independent of the order
            // the camera reported its modes.
            Collections.sort(flashModes);
            // a lone "off" mode leaves nothing to switch between
            if (flashModes.contains(FlashMode.noflash) && flashModes.size() == 1)
                flashModes.clear();

            // The starting mode comes from the camera's current setting. If that is null or not in
            // the list (for example torch after it was dropped above), the first tap selects index
            // 0.
            selected = FlashMode.fromValue(parameters.getFlashMode());

        }
        // Visibility and icon are set in a posted runnable, so they take effect on the view's UI
        // thread after this call returns.
        post(new Runnable() {
            @Override
            public void run() {
                btnFlash.setVisibility(flashModes.isEmpty() ? View.INVISIBLE : View.VISIBLE);
                if (!flashModes.isEmpty()) {
                    // With no recognised current mode, the button keeps its earlier icon, which is
                    // none on first use.
                    if (selected != null)
                        btnFlash.setImageResource(selected.getRsc());
                }
            }
        });
    }

    public void closeDropdown() {
        btnSettings.dismissPopup();
    }

    public void updateButtonVisibilities(boolean canSwitchCameras) {
        btnSwitchCamera.setVisibility(canSwitchCameras ? VISIBLE : INVISIBLE);
        // Before init, or when no modes survive filtering, the flash button stays invisible.
        btnFlash.setVisibility(!flashModes.isEmpty() ? VISIBLE : INVISIBLE);
    }

    public void setOrientation(int orientation) {
        // Precondition: the switch-camera drawable must be a BitmapDrawable, whose bitmap size
        // stands in for the size of a large button.
        Bitmap bm = ((BitmapDrawable) btnSwitchCamera.getDrawable()).getBitmap();
        Size dimen = GeometryUtils.getDisplaySize(getContext());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((LayoutParams) btnSettings.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
            ((LayoutParams) btnGrid.getLayoutParams()).addRule(ALIGN_PARENT_TOP);
            ((LayoutParams) btnFlash.getLayoutParams()).addRule(CENTER_VERTICAL);
            ((LayoutParams) btnSwitchCamera.getLayoutParams()).addRule(ALIGN_PARENT_TOP);

            int paddings = btnGrid.getPaddingTop() + btnGrid.getPaddingBottom();
            int bigBtnHeight = bm.getHeight() + paddings;

            // Example: display height 1920, bitmap height 100 and paddings 120 (20dp a side at 3x
            // density) give bigBtnHeight 220 and b = 960 - 110 = 850. That yields a top margin of
            // 425, halfway between the top edge and where a centred button would start.
            int b = dimen.height() / 2 - bigBtnHeight / 2;
            int margin = b / 2;
            ((LayoutParams) btnSwitchCamera.getLayoutParams()).setMargins(0, margin, 0, 0);

        } else {
            ((LayoutParams) btnSettings.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
            ((LayoutParams) btnGrid.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
            ((LayoutParams) btnFlash.getLayoutParams()).addRule(CENTER_HORIZONTAL);
            ((LayoutParams) btnSwitchCamera.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);

            int paddings = btnGrid.getPaddingLeft() + btnGrid.getPaddingRight();
            int bigBtnWidth = bm.getWidth() + paddings;

            // Same arithmetic on widths: a 1080 px wide display with those sizes gives b = 540 -
            // 110 = 430 and a right margin of 215.
            int b = dimen.width() / 2 - bigBtnWidth / 2;
            int margin = b / 2;
            ((LayoutParams) btnSwitchCamera.getLayoutParams()).setMargins(0, 0, margin, 0);

        }
    }

    public ImageView getBtnSettings() {
        return btnSettings;
    }

    public ImageView getBtnGrid() {
        return btnGrid;
    }

    public ImageView getBtnSwitchCamera() {
        return btnSwitchCamera;
    }

    public ImageView getBtnFlash() {
        return btnFlash;
    }

    public void setOnTapToCaptureChangedListener(final OnTapToCaptureChangedListener listener) {
        // The checkbox's starting state is read from listener.getTapToCapture, and each toggle is
        // passed back through onTapToCaptureChanged.
        btnSettings.add(new OverflowItemCheckbox(R.string.camera_tap_to_capture) {

            @Override
            protected CompoundButton.OnCheckedChangeListener getListener() {
                return new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onTapToCaptureChanged(isChecked);
                    }
                };
            }

            @Override
            protected boolean getInitialChecked() {
                return listener.getTapToCapture();
            }
        });
    }

    public interface OnTapToCaptureChangedListener {
        void onTapToCaptureChanged(boolean newVal);

        boolean getTapToCapture();
    }

    public void setOnSwitchCameraListener(final OnSwitchCameraListener onSwitchCameraListener) {
        // Each setter replaces the button's single click listener, so only the latest listener
        // receives taps.
        btnSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSwitchCameraListener.onSwitchCamera();
            }
        });
    }

    public interface OnSwitchCameraListener {
        void onSwitchCamera();
    }

    public void setOnScanListener(final OnScanListener onScanListener) {
        btnScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onScanListener.onScan();
            }
        });
    }

    public void setOnGridViewListener(final OnGridViewListener onGridViewListener) {
        btnGrid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onGridViewListener.onGridView();
            }
        });
    }

    public void setOnFlashListener(final OnFlashListener onFlashListener) {
        btnFlash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until init has found at least one usable mode.
                if (!flashModes.isEmpty()) {
                    int i = flashModes.indexOf(selected);
                    i++;
                    // Wraps around: with three modes and selected at index 2, i becomes 3 % 3 = 0.
                    // A null or unlisted selection gives indexOf -1, so i becomes 0.
                    i %= flashModes.size();

                    selected = flashModes.get(i);

                    // The icon changes before the listener is told, so the button already shows
                    // the new mode during the callback.
                    btnFlash.setImageResource(selected.getRsc());
                    onFlashListener.onFlashChanged(selected);
                }
            }
        });
    }

    public void setOnSettingsListener(final OnSettingsListener onSettingsListener) {
        btnSettings.add(OverflowItemButton.create(getContext(), R.drawable.ic_settings, R.string.camera_camera_preferences, true, new OverflowItemExecutor() {
            @Override
            public void execute() throws Throwable {
                onSettingsListener.onSettings();
            }
        }));
    }

    public void updateRemoteCameraEnabled(boolean newVal) {
        // Does nothing until setOnRemoteCameraEnabledListener has created the checkbox. A changed
        // value also fires the checkbox's change listener, which reports it back through
        // onRemoteCameraEnabled.
        if (remoteCameraEnabledCheckbox != null)
            remoteCameraEnabledCheckbox.setChecked(newVal);
    }

    public void setOnRemoteCameraEnabledListener(final OnRemoteCameraEnabledListener listener) {
        // Inflated without a parent; the view is handed to the overflow as a custom item below.
        RelativeLayout cameraEnabled = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.overflow_enable_camera, null);
        CheckBox checkBox = (CheckBox) cameraEnabled.findViewById(R.id.enable_camera);
        remoteCameraEnabledCheckbox = checkBox;
        ImageView readMore = (ImageView) cameraEnabled.findViewById(R.id.read_more);

        // The initial state is set before the change listener is attached, so loading it is not
        // reported back to the listener.
        checkBox.setChecked(listener.getRemoteCameraEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.onRemoteCameraEnabled(b);
            }
        });
        readMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RemoteCameraDescriptionActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, RemoteCameraDescriptionActivity.REQUEST_CODE);
            }
        });

        btnSettings.add(new OverflowItemCustom(cameraEnabled));
    }

    public interface OnRemoteCameraEnabledListener {
        boolean getRemoteCameraEnabled();

        void onRemoteCameraEnabled(boolean pRemoteCameraEnabled);
    }

    public ImageView buildBtn(int rsc) {
        return buildBtn(rsc, null);
    }

    public ImageView buildBtn(int rsc, final Runnable onSetVisibillity) {
        // The anonymous subclass runs the optional callback after every visibility change,
        // including changes made by init and updateButtonVisibilities.
        ImageView b = new ImageView(getContext()) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                if (onSetVisibillity != null) {
                    System.out.println("!!!");
                    onSetVisibillity.run();
                }
            }
        };
        // Resource id 0 means no image, leaving the button empty until an icon is set later.
        if (rsc != 0)
            b.setImageResource(rsc);

        int padding = GeometryUtils.dpToPx(20);
        b.setPadding(padding, padding, padding, padding);
        return b;
    }
}
