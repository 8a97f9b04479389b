/*
 * Runs the full-screen camera capture screen: a live preview drawn through selectable renderer
 * programs, with a toolbar, capture, gallery and Sony buttons, zoom and focus feedback. Each
 * onResume rebuilds every component in initAll, restores the last camera (or reconnects a remote
 * camera by its saved identifier on a background thread) and finishes in finishResuming; onPause
 * saves those choices and releases the camera and views. A capture runs onCaptureRequested, then
 * an optional autofocus, then takePicture, then onPictureTaken, which starts a SavePictureTask
 * whose result comes back to onCameraPictureSaved. The shared flags takingPicture and
 * switchingCamera gate capture, focus taps and settings, and onCameraReady clears switchingCamera
 * once a camera switch completes.
 */
package com.fenlerel.msgs.capture;

import static com.fenlerel.msgs.capture.utils.LayoutUtils.margins;
import static com.fenlerel.msgs.capture.utils.LayoutUtils.relativeParams;
import static com.fenlerel.msgs.common.geometry.GeometryUtils.dpToPx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.components.AdjustView;
import com.fenlerel.msgs.capture.components.CameraView;
import com.fenlerel.msgs.capture.components.CaptureButton;
import com.fenlerel.msgs.capture.components.FeedbackView;
import com.fenlerel.msgs.capture.components.FileButton;
import com.fenlerel.msgs.capture.components.SonyButton;
import com.fenlerel.msgs.capture.components.StatusBar;
import com.fenlerel.msgs.capture.components.TopToolbar;
import com.fenlerel.msgs.capture.components.ZoomView;
import com.fenlerel.msgs.capture.utils.ExitHelper;
import com.fenlerel.msgs.capture.utils.FileManager;
import com.fenlerel.msgs.capture.utils.FlashMode;
import com.fenlerel.msgs.capture.utils.SavePictureTask;
import com.fenlerel.msgs.capture.utils.SonyAddOnHelper;
import com.fenlerel.msgs.capture.utils.SwitchCameraDialogManager;
import com.fenlerel.msgs.capture.zoom.OnZoomGestureListener;
import com.fenlerel.msgs.capture.zoom.OnZoomListener;
import com.fenlerel.msgs.capture.zoom.PinchZoomHandler;
import com.fenlerel.msgs.capture.zoom.ZoomHandler;
import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.error.ErrorReportHandler;
import com.fenlerel.msgs.common.ui.dlg.PleaseWaitDlg;
import com.fenlerel.msgs.utils.MsgsLogger;
import com.fenlerel.msgs.opengles.camera.AndroidCameraParameters;
import com.fenlerel.msgs.opengles.camera.CameraErrorListener;
import com.fenlerel.msgs.opengles.camera.CameraId;
import com.fenlerel.msgs.opengles.camera.CameraLoader;
import com.fenlerel.msgs.opengles.camera.CameraReadyListener;
import com.fenlerel.msgs.opengles.camera.CameraWrapper;
import com.fenlerel.msgs.opengles.camera.SonyRemoteCameraManager;
import com.fenlerel.msgs.opengles.camera.WifiConnectionManager;
import com.fenlerel.msgs.opengles.camera.sonyremote.ServerDevice;
import com.fenlerel.msgs.opengles.renderer.ProgramRendererGrid;
import com.fenlerel.msgs.opengles.renderer.PrototypesDescriptor;
import com.fenlerel.msgs.opengles.renderer.RendererItem;
import com.fenlerel.msgs.opengles.renderer.RendererParam;
import com.fenlerel.msgs.opengles.renderer.TexResource;
import com.fenlerel.msgs.opengles.renderer.TexturedRendererItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is the single listener for all its child components; initAll registers it with each
 * one.
 */
public class CaptureActivity extends Activity implements CameraReadyListener, TopToolbar.OnGridViewListener, TopToolbar.OnSwitchCameraListener, ProgramRendererGrid.GridStateListener, ProgramRendererGrid.OnSelectionListener, OnZoomGestureListener,
        OnZoomListener, CameraViewTouchHandler.OnFocusTouchListener, CaptureButton.Listener, FileButton.Listener, TopToolbar.OnFlashListener, TopToolbar.OnSettingsListener, TopToolbar.OnTapToCaptureChangedListener, TopToolbar.OnRemoteCameraEnabledListener,
		Thread.UncaughtExceptionHandler, SonyAddOnHelper.ModeFinishCallback, SonyButton.OnSonyBtnListener, CameraWrapper.PictureCallback, SavePictureTask.Listener, ProgramRendererGrid.OnPositionsInitializedListener
{
	/**
	 * Static logger shared by every instance and inner class; the Log calls use TAG instead.
	 */
	public static final MsgsLogger logger=MsgsLogger.get(CaptureActivity.class);
	
    private static final String TAG=CaptureActivity.class.getSimpleName();

    /**
     * Default-preferences key for the remote camera address. onPause writes or removes it, and
     * onResume reads it to choose between the remote and the local start-up path.
     */
    private static final String SHARED_PREFS_CAMERA_URL="remoteCameraURL";

    /**
     * Key in the preferences file named after this class, not in the default preferences. A
     * missing value counts as true, so the remote camera splash shows until something stores
     * false.
     */
    public static final String SHARED_PREFS_SHOW_CAMERA_SPLASH="showCameraSplash";

    private static final String IMAGE_CONTENT_TYPE="image/*";

    /**
     * Default-preferences flag set when the user ticks the "don't show again" box in the
     * scaled-picture dialog.
     */
    private static final String PREFERENCE_PICTURE_SCALED_DLG="pictureScaledDlg";

    /**
     * Default-preferences key for the numeric camera id. Only the id is stored, not whether the
     * camera is external.
     */
    private static final String SHARED_PREFS_CAMERA_ID="cameraId";

    /**
     * Places views that initAll has already created, so it must be built after those fields are
     * set, or addView receives null. The portrait flag moves the toolbar between a top row and a
     * left column, and the button bar between the bottom edge and the right edge.
     */
    protected class CaptureActivityLayout extends RelativeLayout
    {
        public CaptureActivityLayout(Context context, boolean portrait)
        {
            super(context);

            // Order of addView sets drawing order: the camera preview is at the back and
            // feedbackView, added last, draws over everything.
            addView(cameraView, relativeParams(MATCH_PARENT, MATCH_PARENT));
            addView(titleView, relativeParams(MATCH_PARENT, MATCH_PARENT));
            // These parameters go to the status bar added below. In portrait it sits below the
            // toolbar; in landscape it sits right of the toolbar. Both rules find the toolbar
            // through TOP_TOOLBAR_ID, which initAll assigns.
            LayoutParams statusBarParams=new LayoutParams(matchOrWrap(portrait), portrait? WRAP_CONTENT:MATCH_PARENT);
            statusBarParams.addRule(portrait ? BELOW : RIGHT_OF, TOP_TOOLBAR_ID);
            addView(topToolbar, relativeParams(matchOrWrap(portrait), portrait? WRAP_CONTENT:MATCH_PARENT, portrait ? ALIGN_PARENT_TOP:ALIGN_PARENT_LEFT));
            addView(statusBar, statusBarParams);

            // The zoom view fills the height along the right edge, with fixed margins applied
            // through LayoutUtils.margins.
            addView(zoomView, margins(relativeParams(WRAP_CONTENT, MATCH_PARENT, ALIGN_PARENT_RIGHT), 0, 120, 20, 122));

            // A nested layout holds the Sony, capture and file buttons, so the whole group moves
            // as one block between orientations.
            RelativeLayout bottomBtns=new RelativeLayout(getContext());
            bottomBtns.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
            // In portrait the bar is a horizontal row, so the side buttons are centred vertically.
            // In landscape it is a column, so they are centred horizontally.
            int verticalHorizontalCentering=portrait ? CENTER_VERTICAL : CENTER_HORIZONTAL;
            bottomBtns.addView(sonyButton, relativeParams(WRAP_CONTENT, WRAP_CONTENT, portrait ? ALIGN_PARENT_LEFT : ALIGN_PARENT_BOTTOM, verticalHorizontalCentering));
            bottomBtns.addView(captureButton, relativeParams(WRAP_CONTENT, WRAP_CONTENT, CENTER_HORIZONTAL, CENTER_VERTICAL));
            bottomBtns.addView(fileButton, relativeParams(WRAP_CONTENT, WRAP_CONTENT, portrait ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_TOP, verticalHorizontalCentering));
            // Portrait gives a full-width, wrap-height bar at the bottom; landscape gives a
            // wrap-width, full-height bar at the right.
            addView(bottomBtns, relativeParams(matchOrWrap(portrait), matchOrWrap(!portrait), portrait ? ALIGN_PARENT_BOTTOM : ALIGN_PARENT_RIGHT));

            addView(adjustView, margins(relativeParams(WRAP_CONTENT, MATCH_PARENT, ALIGN_PARENT_LEFT), 19, 120, 0, 120));
            // Full-screen container that SonyAddOnHelper was given in initAll to host its mode
            // selector.
            addView(sonySelectorWrapper, new LayoutParams(MATCH_PARENT, MATCH_PARENT));
            addView(feedbackView, new LayoutParams(MATCH_PARENT, MATCH_PARENT));

            topToolbar.setOrientation(portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);
        }

        /**
         * Instance field initialisers run after super(context) and before the constructor body, so
         * these constants are already set when the body above uses them.
         */
        final int MATCH_PARENT=ViewGroup.LayoutParams.MATCH_PARENT;
        final int WRAP_CONTENT=ViewGroup.LayoutParams.WRAP_CONTENT;

        private int matchOrWrap(boolean matchParent)
        {
            return matchParent ? MATCH_PARENT : WRAP_CONTENT;
        }
    }

    /**
     * Fixed view id that lets the RelativeLayout rules BELOW and RIGHT_OF refer to the toolbar.
     */
    private static final int TOP_TOOLBAR_ID=59862;

    private PosOrientationListener orientationListener;

    private SonyAddOnHelper sonyAddOnHelper;
    private FileManager fileManager;
    private ExitHelper exitHelper=new ExitHelper(this);
    private FrameLayout sonySelectorWrapper;
    private SonyButton sonyButton;
    private Uri outputPath;
    private AdjustView adjustView;
    private CameraView cameraView;
    private ProgramRendererGrid.TitlesView titleView;
    private CaptureButton captureButton;
    private CameraLoader cameraLoader;
    private FileButton fileButton;
    private TopToolbar topToolbar;
    private SwitchCameraDialogManager switchCameraDialogManager;
    private WifiConnectionManager wifiConnectionManager;
    private StatusBar statusBar;
    private RemoteCameraSplash remoteCameraSplash;
    private ZoomHandler zoomHandler;
    private ZoomView zoomView;
    private Handler uiThreadHandler;
    private FeedbackView feedbackView;

    /**
     * Called when the remote camera fails. It switches back to local camera 0 on the calling
     * thread, and posts the status message and the camera-list refresh to the UI thread through
     * runOnUiThread.
     */
    private CameraErrorListener remoteCameraErrorListener=new CameraErrorListener()
    {
        @Override
        public void onError()
        {
            cameraLoader.switchCamera(new CameraId(0, false));
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    statusBar.setMessage(getString(R.string.camera_camera_disconnected), 3500, true);
                    switchCameraDialogManager.notifyCameraListChanged();
                }
            });
        }
    };

    /**
     * Set when a capture starts. It is cleared in onPictureTaken, on a failed autofocus, and on
     * every onResume. While set, taps and further capture requests are ignored.
     */
    private boolean takingPicture=false;

    /**
     * Set before any camera switch and cleared in onCameraReady. While set, capture, focus taps
     * and the settings screen are blocked.
     */
    private boolean switchingCamera=false;

	/**
	 * Toggled from the toolbar. When true, a tap on the preview takes a picture instead of
	 * focusing.
	 */
	private boolean tapToCapture=false;
	
	/**
	 * Set when the remote camera description screen returns without RESULT_OK. The posted splash
	 * runnable checks it so the splash does not reappear.
	 */
	private boolean returnedFromDescription=false;

    /**
     * The renderer item chosen when the capture starts. It is kept until onPictureTaken passes it
     * to SavePictureTask, so the saved picture uses the program that was active at the shutter
     * press.
     */
    private RendererItem captureRequestRendererItem=null;
    
    /**
     * A tap on the preview. In tap-to-capture mode it starts a capture. Otherwise it focuses at
     * the tap, but only when the camera is idle and supports focus areas, using the display size
     * as the frame for the tap point. The feedback ring shows focusing and then success or
     * failure.
     */
    @Override
    public void onFocusChanged(Point location)
    {
        if (tapToCapture)
            onCaptureRequested();
        else if (!switchingCamera && !takingPicture &&
                cameraLoader.getCameraInstance().isFocusAreaSupported()) {
            feedbackView.setPosition(location.x, location.y);
            feedbackView.setFeedbackFocus(FeedbackView.FeedbackFocus.focusing);
            Size screenSize=GeometryUtils.getDisplaySize(this);
            cameraLoader.setFocusLocation(location, new Point(screenSize.getWidth(), screenSize.getHeight()), new CameraWrapper.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, CameraWrapper camera)
                {
                    feedbackView.setFeedbackFocus(success ? FeedbackView.FeedbackFocus.success : FeedbackView.FeedbackFocus.failure);
                }
            });
        }
    }

    @Override
    public void onTapToCaptureChanged(boolean on)
    {
        tapToCapture=on;
    }

    @Override
    public boolean getTapToCapture()
    {
        return tapToCapture;
    }

    /**
     * Updates the shared static flag that initAll, onResume and onPause read. Enabling registers
     * the Wi-Fi receiver for network-state and scan-result broadcasts. Disabling unregisters it;
     * Android throws IllegalArgumentException for a receiver that is not registered, and that case
     * is only logged.
     */
    @Override
    public void onRemoteCameraEnabled(boolean enabled)
    {
        CameraTargetConfig.sonyRemoteCameraEnabled=enabled;
        topToolbar.updateRemoteCameraEnabled(enabled);
        if (CameraTargetConfig.sonyRemoteCameraEnabled)
        {
            IntentFilter filter=new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(wifiConnectionManager.getBroadcastReceiver(), filter);
            Toast.makeText(this, R.string.camera_enabled_remote, Toast.LENGTH_SHORT).show();
        } else
        {
            try
            {
                unregisterReceiver(wifiConnectionManager.getBroadcastReceiver());
            } catch (IllegalArgumentException e)
            {
                Log.w(TAG, "Camera attmpting to unregister nonregistered receiver");
            }
        }
    }

    @Override
    public boolean getRemoteCameraEnabled()
    {
        return CameraTargetConfig.sonyRemoteCameraEnabled;
    }

    /**
     * Builds no UI here; the whole screen is created in onResume through initAll. It installs
     * ErrorReportHandler as the default handler for uncaught exceptions on all threads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ErrorReportHandler(this));
    }

    /**
     * Creates and wires every component. Because onResume calls it each time, every resume gets a
     * new view tree, camera loader and listeners. Order matters: the Sony wrapper exists before
     * SonyAddOnHelper, the helper before FileManager (which needs isAvailable), the camera loader
     * before CameraView, and the toolbar id before the layout uses it.
     */
    private void initAll()
    {
        remoteCameraSplash=new RemoteCameraSplash(this, this);
        sonySelectorWrapper=new FrameLayout(this);
        sonyAddOnHelper=new SonyAddOnHelper(this, sonySelectorWrapper, this);
        uiThreadHandler=new Handler();
        fileManager=new FileManager(this, sonyAddOnHelper.isAvailable());

        zoomHandler=new PinchZoomHandler(this);

        cameraLoader=new CameraLoader(this);
        orientationListener=new PosOrientationListener(this);
        orientationListener.enable();
        cameraView=new CameraView(this, new CameraViewTouchHandler(zoomHandler, this), cameraLoader, 0);
        cameraView.setOnPositionsInitializedListener(this);
        titleView=cameraView.buildTitleView();

        topToolbar=new TopToolbar(this);
        topToolbar.setId(TOP_TOOLBAR_ID);
        statusBar=new StatusBar(this);

        sonyButton=new SonyButton(this);
        captureButton=new CaptureButton(this);
        fileButton=new FileButton(this);

        zoomView=new ZoomView(this);
        adjustView=new AdjustView(this, true);
        feedbackView=new FeedbackView(this);

        // Shows the newest saved picture on the gallery button straight away.
        fileButton.updateThumbnail(fileManager.getThumbnail());

        cameraLoader.setCameraReadyListener(this);

        topToolbar.setOnGridViewListener(this);

        topToolbar.setOnSwitchCameraListener(this);
        topToolbar.setOnFlashListener(this);
        topToolbar.setOnSettingsListener(this);
        topToolbar.setOnRemoteCameraEnabledListener(this);
        topToolbar.setOnTapToCaptureChangedListener(this);

        cameraView.setGridStateListener(this);

        cameraView.setOnSelectionListener(this);
        zoomHandler.setOnZoomGestureListener(this);
        zoomHandler.setOnZoomListener(this);

        captureButton.setListener(this);
        fileButton.setListener(this);
        sonyButton.setOnSonyBtnListener(this);
        // The zoom and adjust views start hidden. Zoom gestures and showAllControls reveal them
        // later.
        adjustView.setVisibility(View.GONE);
        zoomView.setVisibility(View.GONE);

        wifiConnectionManager=new WifiConnectionManager(this);
        switchCameraDialogManager=new SwitchCameraDialogManager(this, cameraLoader, wifiConnectionManager);

        switchCameraDialogManager.setMessenger(statusBar);

        // Locks the screen to the device's natural orientation, so only one layout is ever built.
        // Rotation is then shown by turning the button icons in PosOrientationListener.
        GeometryUtils.DisplayMetrix displayMetrics=GeometryUtils.getDisplayMetrics(this);
        if (displayMetrics.deviceDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(new CaptureActivityLayout(this, false));
        } else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(new CaptureActivityLayout(this, true));
        }
        // When started with ACTION_IMAGE_CAPTURE, the caller's EXTRA_OUTPUT URI is kept. A
        // non-null outputPath makes the gallery single-select, copies an opened picture to that
        // path, and finishes with RESULT_OK after a save.
        String action=getIntent().getAction();
        if (action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE))
            outputPath=(Uri) getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT);

        // Scans for remote cameras. The listener gets the identifier of the first known device, or
        // an empty string when none is known, so the "camera found" message appears only for a
        // device different from that one.
        if (CameraTargetConfig.sonyRemoteCameraEnabled)
        {
            statusBar.setMessage(getString(R.string.camera_searching), -1, true);

            cameraLoader.scanForRemoteCameras(new SonyScanListener(cameraLoader.getCameraHelper().getRemoteCameraManager().getDeviceCount() > 0 ?
                    cameraLoader.getCameraHelper().getRemoteCameraManager().getDevice(0).getUDN() : ""));
        }
    }
    
    /**
     * Once the grid positions are known, the first program is selected, so the screen opens on a
     * single program rather than the grid.
     */
    @Override
    public void onPositionsInitialized()
    {
    	cameraView.setSelectedIndex(0);
    }

    /**
     * Ordering matters here: everything is rebuilt first, then the receiver or splash is set up
     * and state reset, and finally the saved camera is restored. switchingCamera is raised before
     * that restore, so nothing can capture until onCameraReady.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        initAll();
        
        if (CameraTargetConfig.sonyRemoteCameraEnabled)
        {
            IntentFilter filter=new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(wifiConnectionManager.getBroadcastReceiver(), filter);
        } else
        {
            SharedPreferences prefs=getSharedPreferences(CaptureActivity.class.getSimpleName(), MODE_PRIVATE);
            if (prefs.getBoolean(SHARED_PREFS_SHOW_CAMERA_SPLASH, true))
                cameraView.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (!returnedFromDescription)
                            remoteCameraSplash.show(cameraView);
                    }
                });
        }

        System.gc();
        System.gc();

        takingPicture=false;
        
        dimSystemControls();

        sonyAddOnHelper.onResume();

        // Camera selection saved by the last onPause; the id defaults to 0 and the address to
        // null.
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        final int prevCameraId=prefs.getInt(SHARED_PREFS_CAMERA_ID, 0);
        final String remoteURL=prefs.getString(SHARED_PREFS_CAMERA_URL, null);

        switchingCamera=true;
        // Remote path: switch to local camera 0 first so a camera is available, then connect by
        // the saved address on a background thread. Only a successful connection switches to
        // external camera 0. finishResuming runs on that background thread in either case.
        if (remoteURL != null)
        {
            cameraLoader.switchCamera(new CameraId(0, false));
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (cameraLoader.getCameraHelper().getRemoteCameraManager().connectToUDN(remoteURL) != null)
                    {
                        switchingCamera=true;
                        cameraLoader.switchCamera(new CameraId(0, true), remoteCameraErrorListener);
                    }
                    finishResuming();
                }
            }).start();
        } else
        {
            // Local path: the preview texture is filled with black, and the saved camera is
            // switched after a short post. finishResuming runs at once, before the switch;
            // doSwitchCamera does nothing when the saved id is already current.
            cameraView.getPrimaryRendererTex().setTexResource(TexResource.fromBitmap(Color.BLACK));
            cameraView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    doSwitchCamera(new CameraId(prevCameraId, false));
                }
            }, 10);
            finishResuming();
        }

    }

    /**
     * Does nothing until a camera instance exists. Otherwise it starts the preview, shows the
     * controls through the UI handler, re-enables orientation tracking and resumes the camera
     * view. It can run off the UI thread, through the remote path in onResume.
     */
    protected void finishResuming()
    {
        if (cameraLoader.getCameraInstance() != null)
        {
            cameraLoader.getCameraInstance().startPreview();
            showAllControls(true);
            if (orientationListener != null)
                orientationListener.enable();

            cameraView.onResume();
        }
    }
    
    /**
     * Asks for the low-profile system bar, a call added in API 14. Any Throwable, including one
     * from a platform without that call, is logged and not rethrown.
     */
    @TargetApi(14)
    private void dimSystemControls(){
    	try{
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    	}catch (Throwable e){
    		logger.error(e);
    	}
    }

    /**
     * Stops the remote-camera receiver and saves the current camera id. The remote address is kept
     * only if the current camera is external and at least one remote camera is known; otherwise it
     * is removed, so the next resume takes the local path. After that the Sony helper, camera,
     * views, wait dialog, splash and orientation listener are released or closed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (CameraTargetConfig.sonyRemoteCameraEnabled)
            try
            {
                unregisterReceiver(wifiConnectionManager.getBroadcastReceiver());
            } catch (IllegalArgumentException e)
            {
                Log.w(TAG, "Camera attmpting to unregister nonregistered receiver - onPause");
            }

        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt(SHARED_PREFS_CAMERA_ID, cameraLoader.getCurrentCameraId().id).apply();
        if (cameraLoader.getRemoteCameraCount() > 0 && cameraLoader.getCurrentCameraId().external)
            prefs.edit().putString(SHARED_PREFS_CAMERA_URL, cameraLoader.getRemoteURL(0)).apply();
        else
            prefs.edit().remove(SHARED_PREFS_CAMERA_URL).apply();

        logger.debug("protected void onPause()");

        sonyAddOnHelper.onPause();
        cameraLoader.onPause();
        cameraView.release();
        PleaseWaitDlg.dismiss();
        
        if (remoteCameraSplash != null && remoteCameraSplash.isShowing())
            remoteCameraSplash.dismiss();
        
        if (orientationListener != null)
            orientationListener.disable();
    }

    /**
     * Disables orientation tracking and drops the listener; the null checks in the other methods
     * guard against this cleared field.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        logger.debug("protected void onDestroy()");
        
        if (orientationListener != null)
        {
            orientationListener.disable();
            orientationListener=null;
        }
    }

    /**
     * A camera key press starts a capture and is consumed. A back press is consumed only when
     * onBackButton handles it. Every other key event gets default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CAMERA)
        {
            logger.debug("event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_CAMERA");
            onCaptureRequested();
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (onBackButton())
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Request code 2 is the ThumbsActivity launched by onSelectImage; its "files" string array
     * becomes File objects for onOpenImageRequest. Any other outcome falls into the else branch.
     * There, a description-screen result other than RESULT_OK marks the return and closes the
     * splash; RESULT_OK shows the enabled toast, closes the toolbar dropdown and continues to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK && requestCode == 2)
        {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("files"))
            {

                String[] filePaths=data.getStringArrayExtra("files");
                File[] files=new File[filePaths.length];
                int cnt=0;
                for (String path : filePaths)
                    files[cnt++]=new File(path);
                onOpenImageRequest(files);
                return;
            }
        } else
        {
            if (requestCode == RemoteCameraDescriptionActivity.REQUEST_CODE)
            	if (resultCode != RESULT_OK)
            	{
            		returnedFromDescription=true;
            		if (remoteCameraSplash != null && remoteCameraSplash.isShowing())
                        remoteCameraSplash.dismiss();
            		return;
            	} else
            	{
            		Toast.makeText(this, R.string.camera_enabled_remote, Toast.LENGTH_SHORT).show();
            		if (topToolbar != null )
            			topToolbar.closeDropdown();
            	}            		
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the press was consumed. With no program selected (index -1), it selects
     * the first program instead of leaving. Otherwise the Sony mode selector and then ExitHelper
     * each get a turn, in that order.
     */
    public boolean onBackButton()
    {
        if (cameraView.getSelectedIndex() == -1)
        {
            cameraView.setSelectedIndex(0);
            return true;
        } else
            if (sonyAddOnHelper.onBackButton() || exitHelper.onBackButton())
                return true;
        return false;
    }

    /**
     * The selected item is read before the busy check, and a request is dropped while a picture or
     * camera switch is in progress or when no item is selected. AUTO and MACRO focus modes run an
     * autofocus first and shoot only if it succeeds. Any other mode shoots at once. A failed focus
     * clears takingPicture and re-enables the capture button.
     */
    @Override
    public void onCaptureRequested()
    {
        captureRequestRendererItem=cameraView.getSelectedItem();
        if (!takingPicture && !switchingCamera && captureRequestRendererItem != null)
        {
        	takingPicture=true;
        	
        	SavePictureTask.gcAndPrintStats("onCaptureRequested");
        	
        	logger.debug("onCaptureRequested");
        	
    		captureButton.setEnabled(false);
    		logger.debug("captureButton.setEnabled");
    		
    		String focusMode= cameraLoader.getCameraInstance().getParameters().getFocusMode();
    		logger.debug("focusMode ", focusMode);
    		
    		if (!focusMode.equals(Parameters.FOCUS_MODE_AUTO) && !focusMode.equals(Parameters.FOCUS_MODE_MACRO))
    		{
    			logger.debug("feedbackView.setTakingPicture(true);");
    			feedbackView.setTakingPicture(true);
    			logger.debug("cameraLoader.getCameraInstance().takePicture(null, null, this);");
                cameraLoader.getCameraInstance().takePicture(null, null, this);
    		} else
    		{
    			logger.debug("feedbackView.setFeedbackFocus");
    			feedbackView.setFeedbackFocus(FeedbackView.FeedbackFocus.focusing);
    			// Errors thrown by autoFocus are caught and logged here.
    			try
    			{
        			logger.debug("cameraLoader.getCameraInstance().autoFocus");
	                cameraLoader.getCameraInstance().autoFocus(new CameraWrapper.AutoFocusCallback()
	    			{
	    				@Override
	    				public void onAutoFocus(boolean success, CameraWrapper camera)
	    				{
	    					logger.debug("feedbackView.setFeedbackFocus");
	    					feedbackView.setFeedbackFocus(success? FeedbackView.FeedbackFocus.success :  FeedbackView.FeedbackFocus.failure);
	    					if (success)
	    					{
	    						logger.debug("feedbackView.setTakingPicture(true);");
	    						feedbackView.setTakingPicture(true);
	    						logger.debug("cameraLoader.getCameraInstance().takePicture");
	    						cameraLoader.getCameraInstance().takePicture(null, null, CaptureActivity.this);
	    					} else
	    					{
	    						takingPicture=false;
	    						logger.debug("captureButton.setEnabled(true);");
	    						captureButton.setEnabled(true);
	    					}
	    				}
	    			});
    			} catch (Throwable e)
    			{
    				logger.error(e);
    			}
    		}
        }
    }
    
    /**
     * Ignored while the activity is finishing. Otherwise it clears the busy flag, works out how
     * the JPEG must be rotated, shows the wait dialog and hands the data to an asynchronous
     * SavePictureTask. The result comes back through onCameraPictureSaved.
     */
    @Override
    public void onPictureTaken(byte[] data, CameraWrapper camera)
    {
    	if (!this.isFinishing())
    	{
	        takingPicture=false;
	        
	        logger.debug("picture taken");
	        
	        SavePictureTask.gcAndPrintStats("onPictureTaken");
	        feedbackView.setTakingPicture(false);
	
	        CameraWrapper.CameraInfo cameraInfo=cameraLoader.getCameraInfo();
	        if (cameraInfo == null)
	        {
	            // No camera info available: fall back to a back-facing, unrotated camera
	            cameraInfo=new CameraWrapper.CameraInfo();
	            cameraInfo.facing=0;
	            cameraInfo.orientation=0;
	        }
	
	        PleaseWaitDlg.show(this);
	        
	        SavePictureTask.PictureOrientationInfo orientationInfo;
	        
	        // Worked example, local back camera on a landscape-locked device with the listener at
	        // 90: the device rotation passed is 90 + 180 = 270, not front-facing. A front camera
	        // gets no extra 180.
	        if (!camera.isExternalCamera())
	        {
	            boolean isFrontFacing=cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
	
	            // In landscape orientation, a back-facing camera needs an extra 180 degrees
	            int additionalRotation=getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !isFrontFacing ? 180 : 0;
	
	            orientationInfo=new SavePictureTask.PictureOrientationInfo(cameraInfo.orientation, orientationListener.getCurrentOrientation() + additionalRotation, isFrontFacing);
	        } else
	        {
	            // The case of network camera
	            if (cameraInfo.orientation % 180 == 0)
	                cameraInfo.orientation+=180;
	            orientationInfo=new SavePictureTask.PictureOrientationInfo(cameraInfo.orientation, 0, false);
	        }
	
	        // The save is given the secondary renderer texture, the item held since the shutter
	        // press, and the renderer's maximum texture size.
	        SavePictureTask task=new SavePictureTask(this, outputPath, data, orientationInfo, cameraView.getSecondaryRendererTex().getTexResource(), 
	        		captureRequestRendererItem, fileManager, cameraView.getRenderer().getMaxTextureSize(), this);
	        
	        task.execute((Void) null);
    	}
    }

    /**
     * Completion of SavePictureTask: it restarts the preview, refreshes the gallery thumbnail and
     * re-enables capture. When the picture was scaled it may show an explanation first. Only after
     * that, and only for an ACTION_IMAGE_CAPTURE launch, does it finish with RESULT_OK.
     */
    @Override
    public void onCameraPictureSaved(boolean pictureScaled)
    {
        PleaseWaitDlg.hide();
        CameraWrapper camera=cameraLoader.getCameraInstance();
        if (camera != null)
        	camera.startPreview();
        fileButton.updateThumbnail(fileManager.getThumbnail());
        captureButton.setEnabled(true);
        showScaledImgExplanation(pictureScaled, new Runnable() {
			
			@Override
			public void run() {
				if (outputPath != null)
				{
					setResult(Activity.RESULT_OK);
					finish();
				}
					
			}
		});
    }

    /**
     * Called by CameraLoader once a camera is open. The view, zoom and toolbar are set up from the
     * new camera's parameters before switchingCamera is cleared, so capture stays blocked until
     * everything matches the new camera.
     */
    @Override
    public void onCameraReady()
    {
        cameraView.init();
        zoomHandler.init(cameraLoader.getCameraInstance());
        zoomView.setPercent(cameraLoader.getZoomAsPercent());
        AndroidCameraParameters cameraParameters=new AndroidCameraParameters(cameraLoader.getCameraInstance().getParameters().flatten());
        
        topToolbar.init(cameraParameters, cameraLoader.isSwitchCameraSupported());
        feedbackView.postInvalidate();
        switchingCamera=false;
    }

    /**
     * Toolbar grid button: returns the camera view to the grid of all programs.
     */
    @Override
    public void onGridView()
    {
        cameraView.restoreGrid();
    }

    @Override
    public void onRestoreGridStart()
    {
    }

    /**
     * Does nothing when the id is already current. An external camera takes the current
     * counter-rotation as added rotation, and a local one resets it to 0. The preview goes black
     * and the busy flag is raised until onCameraReady.
     */
    public void doSwitchCamera(CameraId cameraId)
    {
        if (!cameraId.equals(cameraLoader.getCurrentCameraId()))
        {
            if (cameraId.external)
                cameraView.setAddedRotation(orientationListener.currentOrientation);
            else
                cameraView.setAddedRotation(0);

            switchingCamera=true;
            cameraView.getPrimaryRendererTex().setTexResource(TexResource.fromBitmap(Color.BLACK));
            cameraLoader.switchCamera(cameraId, remoteCameraErrorListener);
        }
    }

    @Override
    public void onSwitchCamera()
    {
        switchCameraDialogManager.onSwitchCamera();
    }

    /**
     * Controls are hidden while the grid is shown and come back in onRendererProgramSelected.
     */
    @Override
    public void onRestoreGridEnd()
    {
        showAllControls(false);
    }

    /**
     * Posted to the title view so the visibility change runs on the UI thread.
     */
    @Override
    public void onDestroyGridStart()
    {
        titleView.post(new Runnable()
        {
            @Override
            public void run()
            {
                titleView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyGridEnd()
    {
    }

    /**
     * The index argument is unused; the descriptor is looked up by the view's selected index. When
     * the program names a primary parameter, that parameter, cast to NumericParam, drives the
     * adjust slider; otherwise the slider gets null. showAllControls is posted, so it sees the
     * parameter set below when it decides whether the slider shows.
     */
    @Override
    public void onRendererProgramSelected(int index)
    {
        showAllControls(true);
        TexturedRendererItem selectedItem=cameraView.getSelectedItem();
        PrototypesDescriptor desc=CameraView.DESCRIPTORS[cameraView.getSelectedIndex()];
        RendererParam param;
        if (desc.getPrimaryParam() != null)
        {
            param=selectedItem.findParamByName(desc.getPrimaryParam());
            adjustView.setParameter((RendererParam.NumericParam) param);
        } else
            adjustView.setParameter(null);
    }

    /**
     * Re-initialises the zoom handler with the current camera instance, which may have changed
     * since onCameraReady.
     */
    @Override
    public void onZoomGestureStart()
    {
        zoomView.setVisibility(View.VISIBLE);
        zoomHandler.init(cameraLoader.getCameraInstance());
    }

    @Override
    public void onZoomGestureOver()
    {
        zoomView.setVisibility(View.GONE);
    }

    /**
     * The zoom view shows the loader's percentage after the change, not the raw zoom step.
     */
    @Override
    public void onZoomChanged(int zoom)
    {
        cameraLoader.setZoom(zoom);
        zoomView.setPercent(cameraLoader.getZoomAsPercent());
    }

    /**
     * Opens the saved-pictures browser. Multiple selection is allowed only when not launched for
     * ACTION_IMAGE_CAPTURE, and request code 2 is matched in onActivityResult.
     */
    @Override
    public void onSelectImage()
    {
        Intent i=new Intent(this, ThumbsActivity.class);
        i.putExtra("multiple", outputPath == null);
        i.putExtra("path", fileManager.getExportDir().getAbsolutePath());
        startActivityForResult(i, 2);
    }

    /**
     * A local camera takes the mode's setting string; an external camera takes the name of its
     * Sony equivalent.
     */
    @Override
    public void onFlashChanged(FlashMode flashMode)
    {
        if (!cameraLoader.getCurrentCameraId().external)
            cameraLoader.setFlash(flashMode.getSettingString());
        else
            cameraLoader.setFlash(flashMode.getSonyEquivalent().name());
    }

    /**
     * Skipped while switching. Otherwise it stores the flattened current parameters under a key of
     * id, external flag and parameters class name, joined by dots; for local camera 1 the key is
     * "1." then "false." then the class name. commit writes them synchronously before the matching
     * preferences screen starts with the camera id.
     */
    @Override
    @SuppressLint("CommitPrefEdits")
    public void onSettings()
    {
        if (!switchingCamera)
        {
            SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
            String key=cameraLoader.getCurrentCameraId().id + "." + cameraLoader.getCurrentCameraId().external + "." + cameraLoader.getParametersClassName();
            prefs.edit().putString(key, cameraLoader.getCameraInstance().getParameters().flatten()).commit();

            Intent intent;
            if (!cameraLoader.getCurrentCameraId().external)
                intent=new Intent(this, PreferencesActivity.class);
            else
                intent=new Intent(this, PreferencesActivitySonyRemote.class);

            intent.putExtra("id", cameraLoader.getCurrentCameraId());

            startActivity(intent);
        }
    }

    /**
     * Receives remote-camera scan events started in initAll and reports them on the status bar.
     */
    private class SonyScanListener implements SonyRemoteCameraManager.ScanListener
    {
        String oldUDN;

        public SonyScanListener(String oldUDN)
        {
            this.oldUDN=oldUDN;
        }

        @Override
        public void onDeviceFound(ServerDevice device)
        {
            // Announces a newly found device only if its identifier differs from the one known at
            // scan start. The toolbar buttons are updated for every device found.
            if (!device.getUDN().equals(oldUDN))
                statusBar.setMessage(getString(R.string.camera_camera_found, device.getFriendlyName()), 3500, true);
            topToolbar.updateButtonVisibilities(cameraLoader.isSwitchCameraSupported());
        }

        @Override
        public void onScanFinished()
        {
        }

        @Override
        public void onErrorFinished(boolean timeout)
        {
            statusBar.setMessage(getString(R.string.camera_no_cameras_found), 3000, true);
        }
    }

    /**
     * Tracks device rotation for a screen that is locked to one orientation. Raw angles become a
     * counter-rotation of 0, 90, 180 or 270, and the buttons are turned to match so they stay
     * upright.
     */
    private class PosOrientationListener extends OrientationEventListener
    {
        private int currentOrientation=0;

        public PosOrientationListener(Context context)
        {
            super(context);
        }

        public int getCurrentOrientation()
        {
            return currentOrientation;
        }

        @Override
        public void onOrientationChanged(int orientation)
        {
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN)
            {
                // An external camera's preview gets the raw, unrounded angle.
                if (cameraLoader.getCurrentCameraId().external)
                    cameraView.setAddedRotation(orientation);

                // Rounds to the nearest quarter turn and inverts it. For example, raw 100 gives
                // 145 / 90 = 1, so 90, and then 360 - 90 = 270; raw 350 gives 395 / 90 = 4, so 360
                // % 360 = 0, and then 0.
                orientation=(orientation + 45) / 90 * 90 % 360;
                orientation%=360;
                int duration=200;
                orientation=(360 - orientation) % 360;
                if (orientation != currentOrientation)
                {
                    int from=currentOrientation;
                    int to=orientation;
                    currentOrientation=orientation;

                    // Across the 0/270 boundary, 360 stands in for 0 so the buttons turn by 90
                    // degrees rather than 270 the other way.
                    if (from == 270 && orientation == 0)
                        to=360;
                    else
                        if (from == 0 && orientation == 270)
                            from=360;
                    rotate(captureButton, from, to, duration);
                    rotate(fileButton, from, to, duration);
                    rotate(sonyButton, from, to, duration);

                    rotate(topToolbar.getBtnFlash(), from, to, duration);
                    rotate(topToolbar.getBtnGrid(), from, to, duration);
                    rotate(topToolbar.getBtnSettings(), from, to, duration);
                    rotate(topToolbar.getBtnSwitchCamera(), from, to, duration);
                }
            }
        }

        /**
         * Turns a visible view about its centre. setFillAfter keeps the final angle after the
         * animation ends; hidden views are skipped.
         */
        private void rotate(View view, int from, int to, long duration)
        {
            if (view.getVisibility() == View.VISIBLE)
            {
                RotateAnimation rotate=new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                rotate.setInterpolator(new LinearInterpolator());

                rotate.setDuration(0);
                rotate.setFillAfter(true);
                view.startAnimation(rotate);
            }
        }
    }

    /**
     * Logs the throwable. onCreate installs ErrorReportHandler as the default handler, not this
     * method.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        logger.error(ex);
    }

    @Override
    public void onModeFinishCallback()
    {
    }

    /**
     * Brings the controls back when the Sony mode selector closes, matching onSonyButton, which
     * hid them.
     */
    @Override
    public void onModeSelectorHide()
    {
        if (sonyAddOnHelper.isAvailable())
            showAllControls(true);
    }

    @Override
    public void onSonyButton()
    {
        if (sonyAddOnHelper.isAvailable())
        {
            sonyAddOnHelper.openModeSelector();
            showAllControls(false);
        }
    }

    /**
     * With an output path, the first picture is copied there and the activity finishes with
     * RESULT_OK even if the copy fails. Otherwise the app's own launch intent is reused to send
     * one picture with ACTION_SEND, or several with ACTION_SEND_MULTIPLE. Null, empty or a null
     * first entry gives an error message instead.
     */
    private void onOpenImageRequest(File... imageResult)
    {
        if (imageResult != null && imageResult.length != 0 && imageResult[0] != null)
        {
            if (outputPath != null)
            {
                File out=new File(outputPath.getPath());
                try
                {
                    FileUtils.assertParent(out);
                    FileUtils.copyFile(imageResult[0], out);
                } catch (IOException e)
                {
                    logger.error("while returning thumbnail: ", e);
                }
                setResult(Activity.RESULT_OK);
                finish();
            } else
            {
                PackageManager pm=getPackageManager();
                Intent appStartIntent=pm.getLaunchIntentForPackage(getPackageName());
                if (imageResult.length > 1)
                {
                    ArrayList<Uri> uris=new ArrayList<Uri>();
                    for (File file : imageResult)
                        uris.add(Uri.fromFile(file));

                    appStartIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    appStartIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                } else
                {
                    appStartIntent.setAction(Intent.ACTION_SEND);
                    appStartIntent.setDataAndType(Uri.fromFile(imageResult[0]), IMAGE_CONTENT_TYPE);
                }
                startActivity(appStartIntent);
            }
        } else
            statusBar.setMessage(getString(R.string.err_no_picture_taken), 2500, true);
    }

    /**
     * The callback runs at once when the picture was not scaled or the user opted out earlier.
     * Otherwise it runs from the dialog's dismiss listener, after the opt-out is saved if the box
     * is ticked. That covers both the close button and any other dismissal.
     */
    private void showScaledImgExplanation(boolean scaled, final Runnable callback)
    {
        if (!scaled)
            callback.run();
        else 
        {
            final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
            boolean dontShowAgain=sharedPreferences.getBoolean(PREFERENCE_PICTURE_SCALED_DLG, false);
            if (dontShowAgain)
                callback.run();
            else
            {
                LinearLayout layout=new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                int padding=dpToPx(8);
                layout.setPadding(padding, padding, padding, padding);

                TextView msg=new TextView(this);
                layout.addView(msg);
                msg.setText(R.string.dlg_img_scaled_msg);
                final CheckBox dontShowCheck=new CheckBox(this);
                dontShowCheck.setText(R.string.dlg_img_scaled_dont_show);
                layout.addView(dontShowCheck);
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setNegativeButton(R.string.common_close, null);
                builder.setTitle(R.string.dlg_img_scaled_title);
                final AlertDialog alertDialog=builder.create();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        boolean dontShowAgain=dontShowCheck.isChecked();
                        if(dontShowAgain)
                            sharedPreferences.edit().putBoolean(PREFERENCE_PICTURE_SCALED_DLG, true).apply();
                        dialog.dismiss();
                        callback.run();
                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Posted through the UI handler, so callers on other threads, such as the remote path of
     * finishResuming, can use it. The title view is the reverse of the rest: it is visible only
     * while controls are hidden. The adjust view shows only when a parameter is set.
     */
    private void showAllControls(final boolean yes)
    {
        uiThreadHandler.post(new Runnable()
        {
            public void run() {
            	adjustView.setVisibility(yes && adjustView.getParameter()!=null? View.VISIBLE : View.GONE);
                topToolbar.setVisibility(yes ? View.VISIBLE : View.GONE);
                sonyButton.setVisibility(yes ? View.VISIBLE : View.GONE);
                captureButton.setVisibility(yes ? View.VISIBLE : View.GONE);
                fileButton.setVisibility(yes ? View.VISIBLE : View.GONE);
                titleView.setVisibility(yes ? View.GONE : View.VISIBLE);
                feedbackView.setVisibility(yes ? View.VISIBLE : View.GONE);
            }
        });
    }
}
