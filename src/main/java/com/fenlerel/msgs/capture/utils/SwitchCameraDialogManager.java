/*
 * Drives the camera-switch flow, from picking an internal or remote camera in a list to joining a
 * Wi-Fi network and searching it for a remote camera. onSwitchCamera is the entry point: it
 * toggles between two cameras directly or shows the camera list. The list's browse row starts a
 * Wi-Fi scan and opens the network list; the chosen network goes through a saved configuration, a
 * password prompt or an open connect. A connection listener then searches for remote cameras and
 * switches to the first one found. The camera and Wi-Fi list dialogs share the static alertDialog,
 * and messenger must be set before any of this runs because it is used without null checks.
 */
package com.fenlerel.msgs.capture.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.msgs.camera.R;
import com.fenlerel.msgs.capture.CameraTargetConfig;
import com.fenlerel.msgs.capture.CaptureActivity;
import com.fenlerel.msgs.opengles.camera.CameraId;
import com.fenlerel.msgs.opengles.camera.CameraLoader;
import com.fenlerel.msgs.opengles.camera.SonyRemoteCameraManager;
import com.fenlerel.msgs.opengles.camera.WifiConnectionManager;
import com.fenlerel.msgs.opengles.camera.sonyremote.ServerDevice;

public class SwitchCameraDialogManager {
    /**
     * Static, so shared by every instance; only the camera and Wi-Fi list dialogs are stored here,
     * so the password and retry dialogs are not seen by the isShowing checks.
     */
    private static AlertDialog alertDialog;
    public static final String TAG = SwitchCameraDialogManager.class.getSimpleName();
    /**
     * Assigned in showCamerasList and still null until the camera list has been shown once.
     */
    private ListView cameraList;
    private Messenger messenger;
    /**
     * Set false when the Wi-Fi list opens and true by the scan callback; while false the Wi-Fi
     * adapter shows a single placeholder row and ignores clicks.
     */
    private boolean wifiScanComplete;
    private CaptureActivity activity;
    private CameraLoader cameraLoader;
    private WifiConnectionManager wifiConnectionManager;

    /**
     * Makes the open camera list re-read its count and names from cameraLoader; does nothing
     * before the first showCamerasList.
     */
    public void notifyCameraListChanged() {
        if (cameraList != null) {
            ((ArrayAdapter) cameraList.getAdapter()).notifyDataSetChanged();
        }
    }

    public SwitchCameraDialogManager(CaptureActivity activity, CameraLoader cameraLoader, WifiConnectionManager wifiConnectionManager) {
        this.activity = activity;
        this.cameraLoader = cameraLoader;
        this.wifiConnectionManager = wifiConnectionManager;
    }

    /**
     * Lists internal cameras first, then remote cameras, then an optional browse row at index
     * getCameraCount(). With 2 internal cameras, a getCameraCount() of 3 and showBrowse true, rows
     * 0 and 1 are internal, row 2 is remote index 0 and row 3 is browse.
     */
    @SuppressLint("InflateParams")
    public void showCamerasList(final OnCameraChosenListener listener, final boolean showBrowse) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.cameras_list, null);

        cameraList = (ListView) dialogLayout.findViewById(R.id.list);
        // The adapter holds no items of its own; getCount and getView ask cameraLoader on every
        // call, so notifyCameraListChanged is enough to pick up changes.
        cameraList.setAdapter(new ArrayAdapter(activity, R.layout.list_view_item) {
            @Override
            public int getCount() {
                return cameraLoader.getCameraCount() + (showBrowse ? 1 : 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_view_item, null);
                }

                // Internal rows are checked first, so the browse test and the remote branch only
                // see positions at or beyond the internal count.
                if (position < cameraLoader.getInternalCameraCount()) {
                    ((TextView) convertView).setText(cameraLoader.getFriendlyName(position));
                } else if (showBrowse && position == cameraLoader.getCameraCount()) {
                    ((TextView) convertView).setText(activity.getString(R.string.camera_search_browse));
                } else {
                    ((TextView) convertView).setText(cameraLoader.getRemoteFriendlyName(position - cameraLoader.getInternalCameraCount()));
                }

                return convertView;
            }
        });
        cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the listener runs, so a listener that opens the Wi-Fi list can
                // store its own dialog in alertDialog.
                alertDialog.dismiss();
                // Same mapping as getView: with 2 internal cameras, position 2 gives CameraId(0,
                // true) and position 1 gives CameraId(1, false).
                if (showBrowse && position == cameraLoader.getCameraCount()) {
                    listener.onBrowseWifiChosen();
                } else if (position < cameraLoader.getInternalCameraCount()) {
                    listener.onCameraChosen(new CameraId(position, false));
                } else {
                    listener.onCameraChosen(new CameraId(position - cameraLoader.getInternalCameraCount(), true));
                }
            }
        });

        alertDialogBuilder.setView(dialogLayout);
        // Closes an earlier list dialog before the static field is overwritten; otherwise that
        // dialog would still be open with no reference left here to dismiss it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a refreshing placeholder until the scan callback fires, then one row per network from
     * getUniqueAvailableNetworks, labelled through getSSIDString.
     */
    @SuppressLint("InflateParams")
    public void showWifiList(final OnWifiChosenListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.wifi_list, null);

        final ListView wifiList = (ListView) dialogLayout.findViewById(R.id.list);
        // Reset on every call so a completed earlier scan does not make the new list show its
        // results.
        wifiScanComplete = false;
        wifiConnectionManager.setScanCallback(new WifiConnectionManager.WifiScanCallback() {
            @Override
            public void onScanComplete() {
                wifiScanComplete = true;
                ((ArrayAdapter) wifiList.getAdapter()).notifyDataSetChanged();
            }
        });
        wifiList.setAdapter(new ArrayAdapter(activity, R.layout.list_view_item) {
            @Override
            public int getCount() {
                // Before the scan completes the count is 1, which is the refreshing row.
                return wifiScanComplete ? wifiConnectionManager.getUniqueAvailableNetworks().size() : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.list_view_item, null);
                }

                if (wifiScanComplete) {
                    ScanResult scanResult = wifiConnectionManager.getUniqueAvailableNetworks().get(position);
                    ((TextView) convertView).setText(getSSIDString(scanResult.SSID));
                } else {
                    ((TextView) convertView).setText(activity.getString(R.string.wifi_refreshing_list));
                }

                return convertView;
            }
        });

        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks on the placeholder row do nothing and the dialog stays open.
                if (wifiScanComplete) {
                    alertDialog.dismiss();
                    // The network is looked up by row index in the same list the adapter displays.
                    ScanResult scanResult = wifiConnectionManager.getUniqueAvailableNetworks().get(i);
                    listener.onWifiChosen(scanResult);
                }
            }
        });

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialogBuilder.setView(dialogLayout);

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Not stored in alertDialog; OK passes the field text as typed, and Cancel calls onCancel.
     * AlertDialog buttons dismiss the dialog by themselves.
     */
    @SuppressLint("InflateParams")
    public void showPasswordDialog(final OnPasswordEnteredListener listener) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.wifi_password_dialog, null);

        final EditText passwordEditText = (EditText) dialogLayout.findViewById(R.id.password);

        alertDialogBuilder.setView(dialogLayout);
        alertDialogBuilder.setNegativeButton(activity.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onCancel();
            }
        });
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                listener.onPasswordEntered(passwordEditText.getText().toString());
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Retry calls onRetry and Search calls onYes; no button in this dialog calls onNo.
     */
    @SuppressLint("InflateParams")
    public void showRetryDialog(final OnRetryListener onRetryListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(R.string.wifi_no_camera_title);
        alertDialogBuilder.setMessage(R.string.wifi_no_camera_message);

        alertDialogBuilder.setNeutralButton(activity.getString(R.string.common_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRetryListener.onRetry();
            }
        });
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.common_search), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRetryListener.onYes();
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Needs to run before onSwitchCamera, because the list path and every Wi-Fi callback call
     * messenger directly.
     */
    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Returns early when a list dialog is open, or when there is one camera and remote cameras are
     * disabled. With remote disabled and exactly two cameras it toggles without a dialog; in every
     * other case it shows the list, with the browse row only when remote cameras are enabled.
     */
    public void onSwitchCamera() {
        // && binds tighter than ||, so the second condition is the pair "one camera and remote
        // disabled".
        if (alertDialog != null && alertDialog.isShowing() || cameraLoader.getCameraCount() == 1 && !CameraTargetConfig.sonyRemoteCameraEnabled) {
            return;
        }

        if (CameraTargetConfig.sonyRemoteCameraEnabled || cameraLoader.getCameraCount() != 2) {
            showCamerasList(new OnCameraChosenListener() {
                @Override
                public void onCameraChosen(CameraId cameraId) {
                    activity.doSwitchCamera(cameraId);
                }

                @Override
                public void onBrowseWifiChosen() {
                    wifiConnectionManager.ensureWifiIsEnabled();
                    wifiConnectionManager.scanWifi();
                    // Passes this anonymous listener on so that the retry dialog's Search button
                    // can start the browse flow again.
                    showWifiList(new WifiChosenListener(SwitchCameraDialogManager.this, this));
                }
            }, CameraTargetConfig.sonyRemoteCameraEnabled);

            // Clears the callback left by an earlier browse flow, so a late connection event from
            // that flow no longer triggers a camera search.
            messenger.setMessage("", 0, true);
            wifiConnectionManager.setConnectionCallback(null);
        } else {
            // Toggles between ids 0 and 1: current 0 gives (0 + 1) % 2 = 1, and current 1 gives 2
            // % 2 = 0.
            activity.doSwitchCamera(new CameraId((cameraLoader.getCurrentCameraId().id + 1) % 2, false));
        }
    }

    /**
     * An empty SSID is shown with the hidden-network label.
     */
    private String getSSIDString(String SSID) {
        return SSID.equals("") ? activity.getString(R.string.wifi_hidden_ssid) : SSID;
    }


    /**
     * Takes one of three paths: connect with an existing configuration, ask for a password when
     * getSecurity returns anything other than 0, or configure and connect with an empty password.
     */
    private class WifiChosenListener implements OnWifiChosenListener {
        private OnCameraChosenListener onCameraChosenListener;
        private SwitchCameraDialogManager switchCameraDialogManager;

        public WifiChosenListener(SwitchCameraDialogManager switchCameraDialogManager, OnCameraChosenListener onCameraChosenListener) {
            this.switchCameraDialogManager = switchCameraDialogManager;
            this.onCameraChosenListener = onCameraChosenListener;
        }

        public void onWifiChosen(final ScanResult scanResult) {
            WifiConfiguration wifiConfiguration = wifiConnectionManager.getWifiConfiguration(scanResult);

            // Registered before any connect call, so the outcome of this attempt reaches the new
            // listener, which replaces any earlier one.
            wifiConnectionManager.setConnectionCallback(new WifiConnectionListener(scanResult, switchCameraDialogManager, onCameraChosenListener));
            if (wifiConfiguration != null) {
                messenger.setMessage(activity.getString(R.string.wifi_connecting_to, getSSIDString(scanResult.SSID)), -1, true);
                wifiConnectionManager.connectToWifi(wifiConfiguration);
            } else {
                if (WifiConnectionManager.getSecurity(scanResult) != 0) {
                    switchCameraDialogManager.showPasswordDialog(new OnPasswordEnteredListener() {
                        public void onPasswordEntered(String password) {
                            messenger.setMessage(activity.getString(R.string.wifi_connecting_to, getSSIDString(scanResult.SSID)), -1, true);
                            WifiConfiguration wifiConfiguration = wifiConnectionManager.configureWifi(scanResult, password);
                            // When configureWifi returns null, no connection is attempted and only
                            // the invalid-password message is shown.
                            if (wifiConfiguration != null) {
                                wifiConnectionManager.connectToWifi(wifiConfiguration);
                            } else {
                                messenger.setMessage(activity.getString(R.string.wifi_invalid_password), -1, true);
                            }
                        }

                        public void onCancel() {

                        }
                    });
                } else {
                    messenger.setMessage(activity.getString(R.string.wifi_connecting_to, getSSIDString(scanResult.SSID)), -1, true);
                    wifiConfiguration = wifiConnectionManager.configureWifi(scanResult, "");
                    wifiConnectionManager.connectToWifi(wifiConfiguration);
                }

            }
        }
    }

    /**
     * Handles connection results for one chosen network; retryListener is built once and reused by
     * both the timeout path and the failure path.
     */
    private class WifiConnectionListener implements WifiConnectionManager.OnWifiConnectionListener {
        private ScanResult scanResult;
        private SwitchCameraDialogManager switchCameraDialogManager;
        private OnCameraChosenListener onCameraChosenListener;
        private OnRetryListener retryListener;

        public WifiConnectionListener(final ScanResult scanResult, SwitchCameraDialogManager switchCameraDialogManager, final OnCameraChosenListener onCameraChosenListener) {
            this.scanResult = scanResult;
            this.switchCameraDialogManager = switchCameraDialogManager;
            this.onCameraChosenListener = onCameraChosenListener;
            retryListener = new OnRetryListener() {
                @Override
                public void onYes() {
                    // Runs the browse flow again: enable Wi-Fi, scan and show the network list.
                    WifiConnectionListener.this.onCameraChosenListener.onBrowseWifiChosen();
                }

                @Override
                public void onRetry() {
                    // Feeds the chosen SSID in its quoted form back into onWifiConnected, so the
                    // match succeeds and the camera search repeats without reconnecting.
                    onWifiConnected("\"" + scanResult.SSID + "\"");
                }

                @Override
                public void onNo() {
                }
            };
        }


        /**
         * When the reported SSID matches the chosen network, searches for remote cameras and
         * switches to remote camera 0 when a device is found; a different SSID makes it connect
         * again using the chosen network's configuration.
         */
        @Override
        public void onWifiConnected(String SSID) {
            // The connected SSID arrives wrapped in quotes
            if (SSID.equals("\"" + scanResult.SSID + "\"")) {
                try {
                    // Blocks the calling thread for 500 ms before the search; an interrupt is only
                    // logged and the search still starts.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Log.e(TAG, ex.getMessage());
                }
                messenger.setMessage(activity.getString(R.string.camera_searching), -1, true);
                cameraLoader.scanForRemoteCameras(new SonyRemoteCameraManager.ScanListener() {
                    @Override
                    public void onDeviceFound(ServerDevice device) {
                        messenger.setMessage(activity.getString(R.string.camera_camera_found, device.getFriendlyName()), 3500, true);
                        activity.doSwitchCamera(new CameraId(0, true));
                    }

                    @Override
                    public void onScanFinished() {

                    }

                    @Override
                    public void onErrorFinished(boolean timeoutReached) {
                        // Only a timeout offers the retry dialog; any other search error just
                        // shows a message.
                        if (timeoutReached) {
                            messenger.setMessage(activity.getString(R.string.camera_no_cameras_found), 3500, true);
                            switchCameraDialogManager.showRetryDialog(retryListener);
                        } else {
                            messenger.setMessage(activity.getString(R.string.camera_search_error), 3500, true);
                        }
                    }
                });

            } else {
                // Connected to some other network, so it asks again for the chosen network's
                // configuration.
                wifiConnectionManager.connectToWifi(wifiConnectionManager.getWifiConfiguration(scanResult));
            }
        }

        /**
         * Shows the failure message, then the retry dialog with the same retryListener.
         */
        @Override
        public void onWifiConnectionFailed() {
            messenger.setMessage(activity.getString(R.string.wifi_connection_failed), 3500, true);
            switchCameraDialogManager.showRetryDialog(retryListener);
        }
    }

    public interface OnRetryListener {
        void onYes();

        void onRetry();

        void onNo();
    }

    public interface OnPasswordEnteredListener {
        void onPasswordEntered(String password);

        void onCancel();
    }

    /**
     * Receives the status text; callers here pass timeout values of 0, -1 and 3500, and always
     * pass true for the last argument.
     */
    public interface Messenger {
        public void setMessage(String msg, int timeout, boolean logo);
    }

    /**
     * Receives the chosen camera as a CameraId whose index counts within its group; the boolean is
     * true for remote cameras and false for internal ones.
     */
    public interface OnCameraChosenListener {
        public void onCameraChosen(CameraId cameraId);

        public void onBrowseWifiChosen();
    }

    public interface OnWifiChosenListener {
        public void onWifiChosen(ScanResult scanResult);
    }
}
