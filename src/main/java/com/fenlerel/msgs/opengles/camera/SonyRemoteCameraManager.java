/*
 * Finds cameras on the local network with an SSDP search and keeps a list of the devices found,
 * with duplicates removed. Search results arrive from the SSDP client and are forwarded to the
 * caller's listener on the main thread. The same list is also filled by connecting to a device by
 * its UDN.
 */
package com.fenlerel.msgs.opengles.camera;

import android.content.Context;
import android.os.Handler;

import com.fenlerel.msgs.opengles.camera.sonyremote.ServerDevice;
import com.fenlerel.msgs.opengles.camera.sonyremote.SimpleSsdpClient;

import java.util.ArrayList;
import java.util.List;

public class SonyRemoteCameraManager {
  private static final String TAG = SonyRemoteCameraManager.class.getSimpleName();

  List<ServerDevice> serverDevices = new ArrayList<ServerDevice>();

  SimpleSsdpClient ssdpClient = new SimpleSsdpClient();

  public interface ScanListener {
    public void onScanFinished();

    public void onDeviceFound(ServerDevice device);

    public void onErrorFinished(boolean isTimeout);
  }

  /**
   * Does nothing while a search is already running; otherwise it clears the earlier results before
   * searching again.
   */
  public void scan(final Context context, final ScanListener scanListener) {
    if (ssdpClient.isSearching()) return;

    serverDevices.clear();

    ssdpClient.search(new SimpleSsdpClient.SearchResultHandler() {
      @Override
      public void onDeviceFound(final ServerDevice device) {

        // Device duplication check
        if (!serverDevices.contains(device)) {
          serverDevices.add(device);
        }

        // Each callback is posted to the main looper, so the listener runs on the UI thread.
        if (scanListener != null) new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            scanListener.onDeviceFound(device);
          }
        });

      }

      @Override
      public void onFinished() {
        if (scanListener != null) new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            scanListener.onScanFinished();
          }
        });
      }

      @Override
      public void onErrorFinished(final boolean isTimeout) {
        if (scanListener != null) new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            scanListener.onErrorFinished(isTimeout);
          }
        });
      }

    });
  }

  public int getDeviceCount() {
    return serverDevices.size();
  }

  public ServerDevice getDevice(int deviceId) {
    return serverDevices.get(deviceId);
  }

  /**
   * Returns the live list itself, so a later scan clears what the caller holds.
   */
  public List<ServerDevice> getDevices() {
    return serverDevices;
  }

  /**
   * Adds the fetched device only if it is not already listed, and returns null when nothing could
   * be fetched.
   */
  public ServerDevice connectToUDN(String deviceUDN) {
    ServerDevice ret = ServerDevice.fetch(deviceUDN);
    if (ret != null)
      if (!serverDevices.contains(ret)) serverDevices.add(ret);
    return ret;
  }
}
