/*
 * Adapts a networked camera reached through the remote API to the CameraWrapper interface, so
 * callers can treat it like a local camera. Liveview, picture capture, touch focus and zoom each
 * run on their own background threads and talk to the camera through remoteApi. The event observer
 * is the shared source of the camera's current parameters, available APIs and zoom position, and
 * the methods here read it rather than asking the camera directly. A preview runs from
 * startPreview until stopPreview or release clears the fetchingLiveview flag, and the JPEG frames
 * are handed to previewCallback.
 */
package com.fenlerel.msgs.opengles.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;

import com.fenlerel.msgs.opengles.camera.sonyremote.ServerDevice;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyCameraEventObserver;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyFlashMode;
import com.fenlerel.msgs.opengles.camera.sonyremote.SonyRemoteApi;
import com.fenlerel.msgs.opengles.camera.sonyremote.utils.SimpleLiveviewSlicer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyRemoteCamera implements CameraWrapper {
  private static final String TAG = SonyRemoteCamera.class.getSimpleName();

  protected SonyCameraEventObserver eventObserver;
  protected SonyRemoteApi remoteApi;
  protected ServerDevice serverDevice;
  protected PreviewCallback previewCallback = null;

  private ZoomHandler zoomHandler = new ZoomHandler();
  private boolean fetchingLiveview = false;
  private int liveviewW = 640;
  private int liveviewH = 480;
  private Context context;
  private CameraErrorListener cameraErrorListener;
  private boolean released = false;

  /**
   * The observer must be activated and then started before it can report parameters; until its
   * first call ends, isInitialized returns false.
   */
  public SonyRemoteCamera(ServerDevice serverDevice, Context context,
      CameraErrorListener cameraErrorListener) {
    this.serverDevice = serverDevice;
    this.context = context;
    remoteApi = new SonyRemoteApi(serverDevice);
    this.cameraErrorListener = cameraErrorListener;
    eventObserver = new SonyCameraEventObserver(context, remoteApi);
    eventObserver.activate();
    eventObserver.start(cameraErrorListener);
  }

  /**
   * Returns at once and does the network work on a new thread, so a reply with an error goes to
   * cameraErrorListener and any exception is only logged.
   */
  @Override
  public void startPreview() {
    if (fetchingLiveview) return;

    new Thread(new Runnable() {

      @Override
      public void run() {

        JSONObject replyJson = null;
        JSONArray resultsObj = null;
        String liveviewUrl = null;

        try {
          replyJson = remoteApi.startLiveview();

          if (!SonyRemoteApi.isErrorReply(replyJson)) {
            resultsObj = replyJson.getJSONArray("result");
            // The first element of the result array is taken as the liveview stream URL; an empty
            // result starts nothing.
            if (1 <= resultsObj.length()) {
              // Obtain liveview URL from the result.
              liveviewUrl = resultsObj.getString(0);
              handleLiveview(liveviewUrl);

            }
          } else {
            cameraErrorListener.onError();
          }
        } catch (Exception e) {
          Log.e(TAG, e.getMessage() != null ? e.getMessage() : "Error in preview start");
        }
      }
    }).start();

  }

  /**
   * Only clears the flag, so the fetching loop in handleLiveview ends after its current payload,
   * and that thread then stops liveview on the camera.
   */
  @Override
  public void stopPreview() {
    fetchingLiveview = false;

  }

  @Override
  public void release() {
    released = true;
    stopPreview();
    eventObserver.release();

  }

  @Override
  public CameraParametersWrapper getParameters() {
    return eventObserver.getCameraParameters();
  }

  @Override
  public boolean isInitialized() {
    return eventObserver.hasFirstCallEnded();
  }

  @Override
  public boolean isReleased() {
    return released;
  }

  /**
   * Sends a setting to the camera only when it is non-null and differs from the value the observer
   * last reported, which avoids redundant remote calls; an IOException stops the remaining
   * settings and is logged.
   */
  public void setParameters(SonyRemoteCameraParameters parameters) {
    SonyRemoteCameraParameters myParams = eventObserver.getCameraParameters();
    try {

      if (parameters.exposureMode != null)
        if (!myParams.exposureMode.equals(parameters.exposureMode)) remoteApi.setExposureMode(parameters.exposureMode);

      if (parameters.beepMode != null) if (!myParams.beepMode.equals(parameters.beepMode)) remoteApi.setBeepMode(parameters.beepMode);

      if (parameters.stillSize != null) if (!myParams.stillSize.equals(parameters.stillSize)) remoteApi.setStillSize(parameters.stillSize);

      if (parameters.focusMode != null) if (!parameters.focusMode.equals(myParams.focusMode)) remoteApi.setFocusMode(parameters.focusMode);

      // The self-timer is compared directly and sent whenever it differs.
      if (myParams.selfTimer != parameters.selfTimer) remoteApi.setSelfTimer(parameters.selfTimer);
    } catch (IOException e) {
      Log.e(TAG, "Error while setting new parameters: " + e.getMessage());
    }
  }

  @Override
  public void setPreviewCallback(PreviewCallback callback) {
    previewCallback = callback;
  }

  @Override
  public void setPreviewTexture(SurfaceTexture surfaceTexture) throws IOException {

  }

  @Override
  public void addCallbackBuffer(byte[] data) {

  }

  @Override
  public boolean isExternalCamera() {
    return true;
  }

  @Override
  public void startSmoothZoom(int val) {
    moveZoomTo(val);

  }

  @Override
  public void takePicture(final ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
    takePicture(shutter, raw, null, jpeg);
  }

  /**
   * Fires the shutter callback before the capture request, then downloads the post-view image from
   * the first URL in the first result array and delivers its bytes to the jpeg callback on the
   * main thread; the raw and postview callbacks are not used.
   */
  @Override
  public void takePicture(final ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
      final PictureCallback jpeg) {
    new Thread(new Runnable() {

      @Override
      public void run() {

        try {
          if (shutter != null) {
            shutter.onShutter();
          }
          // The argument grows by 1000 per self-timer step on top of 10000, so a self-timer of 2
          // passes 12000.
          JSONObject jsObj = remoteApi.actTakePicture(eventObserver.getCameraParameters().selfTimer * 1000 + 10000);
          JSONArray postImageUrl = jsObj.getJSONArray("result").getJSONArray(0);

          String url = null;
          if (1 <= postImageUrl.length()) url = postImageUrl.getString(0);

          if (url != null) {
            URL url2 = new URL(url);
            InputStream istream = new BufferedInputStream(url2.openStream());
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int b;
            while ((b = istream.read()) != -1)
              baos.write(b);

            if (jpeg != null) {
              // The callback is posted to the main looper, so it runs on the UI thread rather than
              // this download thread.
              new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  jpeg.onPictureTaken(baos.toByteArray(), SonyRemoteCamera.this);
                }
              });
            }
            istream.close();
          } else Log.w(TAG, "takeAndFetchPicture: post image URL is null.");

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  @Override
  public int getId() {
    return -1;
  }

  /**
   * Reports success immediately without contacting the camera.
   */
  @Override
  public void autoFocus(AutoFocusCallback cb) {
    cb.onAutoFocus(true, this);
  }

  @Override
  public CameraInfo getCameraInfo() {
    CameraInfo cameraInfo = new CameraInfo();
    cameraInfo.facing = 0; // should be enough
    // The liveview orientation is held as a string and parsed to an int, and is 0 when the
    // observer has none.
    cameraInfo.orientation = eventObserver.getCameraParameters().liveviewOrientation != null ? Integer
        .valueOf(eventObserver.getCameraParameters().liveviewOrientation) : 0;
    return cameraInfo;
  }

  @Override
  public void setZoom(int val) {

    moveZoomTo(val);
  }

  @Override
  public int getMaxZoom() {
    // TODO implement a local getMaxZoom, some kind of scale could be a good choice, from 0 (for lowest, probably 35mm lens
    // equivalent) to 100 (for max)
    return 100;
  }

  @Override
  public void setFlashMode(String val) {
    try {
      remoteApi.setFlashMode(SonyFlashMode.valueOf(val));
    } catch (IOException e) {
      Log.e(TAG, "Error setting flash mode", e);
    }
  }

  @Override
  public boolean isZoomSupported() {
    return eventObserver.getLatestAvailableApis().contains("actZoom");
  }

  @Override
  public boolean isSmoothZoomSupported() {
    return isZoomSupported();
  }

  @Override
  public boolean isFocusAreaSupported() {
    return eventObserver.getLatestAvailableApis().contains("setTouchAFPosition");
  }

  @Override
  public boolean isFocusModeSupported() {
    return eventObserver.getLatestAvailableApis().contains("setFocusMode");
  }

  @Override
  public boolean isFlashSupported() {
    // Flash counts as supported only when more than one flash mode is offered.
    return eventObserver.getCameraParameters().availableFlashModes.length > 1;
  }

  /**
   * Starts from 640x480, switches the height to 360 for a 16:9 still size, and once frames arrive
   * reflects the last size reported by the stream.
   */
  @Override
  public Size getPreviewSize() {
    if (eventObserver.getCameraParameters().stillSize != null
        && eventObserver.getCameraParameters().stillSize.aspect.equals("16:9")) {
      liveviewH = 360;
    }
    return new Size(liveviewW, liveviewH);
  }

  @Override
  public void setFocusPoint(Point value, final Point screenSize, final AutoFocusCallback focusCallback) {
    final PointF pf = new PointF();
    pf.x = value.x;
    pf.y = value.y;

    pf.x /= screenSize.x;
    pf.y /= screenSize.y;

    pf.x *= 100;
    pf.y *= 100;

    new Thread(new Runnable() {
      @Override
      public void run() {

        try {
          JSONObject jsObj = remoteApi.setTouchAFPosition(pf);
          try {
            // The focus outcome is read from the AFResult flag of the second element in the
            // reply's result array.
            focusCallback.onAutoFocus(jsObj.getJSONArray("result").getJSONObject(1).getBoolean("AFResult"),
                SonyRemoteCamera.this);
          } catch (JSONException e) {
            Log.e(TAG, "Error decoding AF response", e);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

      }
    }).start();
  }

  protected void moveZoomTo(final int targetPosition) {

    zoomHandler.setTargetZoom(targetPosition);
  }

  /**
   * The flag check keeps a second stream from being opened while one is running.
   */
  private void handleLiveview(final String liveviewUrl) {
    if (fetchingLiveview) {
      Log.w(TAG, "start() already starting.");
      return;
    }

    fetchingLiveview = true;

    Thread handlingthread = new Thread() {

      @Override
      public void run() {
        Log.d(TAG, "Starting retrieving streaming data from server.");

        SimpleLiveviewSlicer slicer = null;
        try {
          slicer = new SimpleLiveviewSlicer();
          slicer.open(liveviewUrl);

          while (fetchingLiveview) {
            SimpleLiveviewSlicer.Payload payload = slicer.nextPayload();
            // A null payload is skipped and the loop keeps reading while the flag stays set.
            if (null == payload) {
              Log.e(TAG, "Liveview Payload is null.");
              continue;
            }

            // Only frames that report a positive width and height update the preview size.
            if (payload.width * payload.height > 0) {
              liveviewW = payload.width;
              liveviewH = payload.height;
            }

            if (previewCallback != null) previewCallback.onPreviewFrame(payload.jpegData, SonyRemoteCamera.this);

          } // while

        } catch (IOException e) {
          Log.w(TAG, "IOException while fetching: " + e.getMessage());
        } finally {
          // Stop live view
          try {
            remoteApi.stopLiveview();
          } catch (Exception e) {
            Log.e(TAG, "IOException while stopping liveview: " + e.getMessage());
          }
          if (null != slicer) {
            slicer.close();
          }
          fetchingLiveview = false;
        }
      }

    };
    handlingthread.start();

  }

  /**
   * Drives the camera's start/stop zoom commands toward a target position on one worker thread,
   * watching the position the event observer reports.
   */
  protected class ZoomHandler {

    protected final String DIRECTION_IN = "in";
    protected final String DIRECTION_OUT = "out";
    protected final String COMMAND_START = "start";
    protected final String COMMAND_STOP = "stop";

    private int targetZoom;
    private String currentDirection = "";
    private String desiredDirection = "";

    private Thread zoomThread;

    /**
     * A new target only updates the shared direction while a zoom thread is alive, and the running
     * loop picks it up; a new thread is started only when none is running. Equal target and
     * position give an empty direction, which ends the movement.
     */
    public void setTargetZoom(int tZoom) {
      Log.d(TAG, "Target zoom set to:" + tZoom);
      Log.d(TAG, "Apperent zoom is:" + eventObserver.getCameraParameters().zoomInformation.zoomPosition);

      targetZoom = tZoom;
      desiredDirection = targetZoom > eventObserver.getCameraParameters().zoomInformation.zoomPosition ? DIRECTION_IN
          : DIRECTION_OUT;
      if (targetZoom == eventObserver.getCameraParameters().zoomInformation.zoomPosition) desiredDirection = "";

      if (null == zoomThread || !zoomThread.isAlive()) {
        zoomThread = new Thread(new Runnable() {
          @Override
          public void run() {
            handleZoom();
          }
        });

        zoomThread.start();
      }
    }

    private void handleZoom() {
      try {
        while (true) {
          // When the wanted direction changes, movement in the old direction is stopped before the
          // new one starts, and an empty wanted direction ends the loop.
          if (!currentDirection.equals(desiredDirection)) {

            if (desiredDirection.equals("")) break;

            if (!currentDirection.equals("")) // stop the movement in the other direction first
              remoteApi.actZoom(currentDirection, COMMAND_STOP);

            currentDirection = desiredDirection;
            remoteApi.actZoom(currentDirection, COMMAND_START);
          }

          // Ends once the position has passed the target: zooming in stops when the position
          // exceeds the target, zooming out when it is at or below it. For example, target 40
          // zooming in from 30 stops when the position reads 41.
          if (currentDirection.equals(targetZoom < eventObserver.getCameraParameters().zoomInformation.zoomPosition ? DIRECTION_IN
              : DIRECTION_OUT)) {
            break;
          }

          if (currentDirection.equals("")) {
            break;
          }

          // Polls every 50 ms for a new direction or an updated position.
          Thread.sleep(50);
        }
      } catch (Exception e) {
        Log.e(TAG, "IOException while handling zoom: " + e.getMessage());
      } finally {
        Log.d(TAG, "Movement over. Apperent zoom is:" + eventObserver.getCameraParameters().zoomInformation.zoomPosition);
        // Stop movement
        try {
          // Always sends a stop for any direction still moving, even after an error, and resets
          // the state so the next thread starts clean.
          if (!currentDirection.equals("")) {
            remoteApi.actZoom(currentDirection, COMMAND_STOP);
            currentDirection = "";
          }

        } catch (Exception e) {
          Log.e(TAG, "IOException while stopping zoom: " + e.getMessage());
        }
      }
    }
  }

}
