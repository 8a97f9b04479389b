/*
 * Wraps the system WifiManager to scan for networks, build and add configurations for open, WEP
 * and PSK networks, and connect to them. Scan and connection results come back only through
 * WifiBroadcastReceiver. Callers must register this receiver themselves for the
 * network-state-changed and scan-results-available broadcasts, and set the listeners. On a scan
 * result, the receiver rebuilds the per-SSID list and then calls the scan callback. It also tracks
 * connection states so that it can report either a successful connection or a single failure.
 */
package com.fenlerel.msgs.opengles.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectionManager {

    public static interface OnWifiConnectionListener {
        void onWifiConnected(String ssid);

        void onWifiConnectionFailed();

    }

    public static interface WifiScanCallback {
        void onScanComplete();
    }

    private WifiManager wifiManager;
    private WifiBroadcastReceiver broadcastReceiver;
    private OnWifiConnectionListener connectionCallback;
    private WifiScanCallback scanCallback;
    /**
     * Replaced only when the receiver gets a scan-results broadcast, so it stays empty until the
     * first one arrives.
     */
    private ArrayList<ScanResult> uniqueAvailableNetworks = new ArrayList<ScanResult>();

    public WifiConnectionManager(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        broadcastReceiver = new WifiBroadcastReceiver();
    }

    /**
     * Get the list of available Wifi networks. Convenience wrapper around WifiManager.getScanResults().
     *
     * @return available wifi networks
     */
    public List<ScanResult> getAvailableNetworks() {
        return wifiManager.getScanResults();
    }

    /**
     * Returns the held list itself. Each scan assigns a new list rather than clearing this one, so
     * a list a caller already holds keeps the older results.
     */
    public List<ScanResult> getUniqueAvailableNetworks() {
        return uniqueAvailableNetworks;
    }

    // Keeps only the first scan result seen for each SSID.
    private void updateUniqueAvailableNetworks() {
        uniqueAvailableNetworks = new ArrayList<ScanResult>();
        for (ScanResult sr : wifiManager.getScanResults()) {
            boolean bContains = false;
            // The first result seen for an SSID wins. Later results with the same SSID, such as
            // other access points of one network, are dropped.
            for (ScanResult rsr : uniqueAvailableNetworks) {
                if (rsr.SSID.equals(sr.SSID)) {
                    bContains = true;
                    break;
                }
            }
            if (!bContains) {
                uniqueAvailableNetworks.add(sr);
            }
        }
    }

    /**
     * Retrieve the Wifi BroadcastReceiver instance, for use by clients to register and unregister.
     */
    public WifiBroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    public void scanWifi() {
        wifiManager.startScan();
    }

    /**
     * Get WifiConfiguration associated with the given ScanResult, if any.
     *
     * @return the WifiConfiguration associated with the Wifi network, or null.
     */
    public WifiConfiguration getWifiConfiguration(ScanResult scanResult) {
        WifiConfiguration ret = null;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration : configured) {
            // Configured SSIDs are stored in quotes and scan SSIDs without them. For example, scan
            // SSID Cam matches the configuration SSID "Cam". The first match is returned, or null
            // if there is none.
            if (configuration.SSID.equals("\"" + scanResult.SSID + "\"")) {
                ret = configuration;
                break;
            }
        }
        return ret;
    }

    public WifiConfiguration getWifiConfiguration(int networkId) {
        WifiConfiguration ret = null;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration configuration : configured) {
            if (configuration.networkId == networkId) {
                ret = configuration;
                break;
            }
        }
        return ret;
    }

    /**
     * Ensure that wifi is enabled, turning it on if necessary.
     */
    public void ensureWifiIsEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The security class values returned by both getSecurity overloads and switched on in
     * configureWifi.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    /**
     * Create a configuration for the given ScanResult, add it and return the stored configuration.
     *
     * @param password Security is decided based on the ScanResult; the password is ignored for open and EAP networks.
     */
    public WifiConfiguration configureWifi(ScanResult scanResult, String password) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID inside double quotes.
        wifiConfig.SSID = "\"" + scanResult.SSID + "\"";

        // EAP falls into the default branch, so its configuration gets no key management setting
        // and no credentials.
        switch (getSecurity(scanResult)) {
            case SECURITY_NONE:
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case SECURITY_WEP:
                // A quoted key is taken as an ASCII key. It goes in slot 0, which wepTxKeyIndex
                // selects.
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case SECURITY_PSK:
                wifiConfig.preSharedKey = "\"" + password + "\"";
                break;
            default:
                break;
        }

        // addNetwork returns -1 on failure. No configuration then has that id, so the lookup
        // returns null.
        int netId = wifiManager.addNetwork(wifiConfig);
        return getWifiConfiguration(netId);
    }

    public void connectToWifi(WifiConfiguration targetConfig) {
        // disconnect, then enableNetwork with disableOthers set to true, then reconnect, makes the
        // target the only network enabled. The outcome arrives later through
        // WifiBroadcastReceiver.
        wifiManager.disconnect();
        wifiManager.enableNetwork(targetConfig.networkId, true);
        wifiManager.reconnect();
    }

    public static int getSecurity(WifiConfiguration config) {
        // Checks PSK first, then EAP or 802.1X, and only then WEP key slot 0. A configuration with
        // no WPA key management and no WEP key counts as open. WEP is the result in the remaining
        // case.
        int ret = SECURITY_WEP;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            ret = SECURITY_PSK;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            ret = SECURITY_EAP;
        } else if (config.wepKeys[0] == null) {
            ret = SECURITY_NONE;
        }
        return ret;
    }

    private static final String WEP_STRING = "WEP";
    private static final String PSK_STRING = "PSK";
    private static final String EAP_STRING = "EAP";

    public static int getSecurity(ScanResult result) {
        int ret = SECURITY_NONE;
        // Tests the capabilities string in the order WEP, PSK, EAP, and the first match wins. For
        // example, "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and "[ESS]" gives SECURITY_NONE.
        if (result.capabilities.contains(WEP_STRING)) {
            ret = SECURITY_WEP;
        } else if (result.capabilities.contains(PSK_STRING)) {
            ret = SECURITY_PSK;
        } else if (result.capabilities.contains(EAP_STRING)) {
            ret = SECURITY_EAP;
        }
        return ret;
    }

    public WifiScanCallback getScanCallback() {
        return scanCallback;
    }

    public void setScanCallback(WifiScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public OnWifiConnectionListener getConnectionCallback() {
        return connectionCallback;
    }

    public void setConnectionCallback(OnWifiConnectionListener connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public class WifiBroadcastReceiver extends BroadcastReceiver {

        /**
         * These flags make a failed attempt report only once. Reaching connecting sets
         * receivedConnecting, a later state that is not connecting reports the failure and clears
         * it, and a successful connection clears both flags.
         */
        boolean receivedConnecting = false;
        boolean receivedDisconnect = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = (WifiInfo) intent.getExtras().get(WifiManager.EXTRA_WIFI_INFO);
                if (networkInfo.isConnected()) {
                    if (connectionCallback != null) {
                        connectionCallback.onWifiConnected(wifiInfo.getSSID());
                        // The flags are reset only when a connection listener is set.
                        receivedConnecting = false;
                        receivedDisconnect = false;
                    }
                } else if (networkInfo.isConnectedOrConnecting()) {
                    receivedConnecting = true;
                    receivedDisconnect = false;
                } else if (receivedConnecting && !receivedDisconnect) {
                    receivedDisconnect = true;
                    receivedConnecting = false;
                    if (connectionCallback != null) {
                        connectionCallback.onWifiConnectionFailed();
                    }
                }
            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The list is rebuilt before onScanComplete, so the callback can read fresh
                // results from getUniqueAvailableNetworks.
                updateUniqueAvailableNetworks();
                if (scanCallback != null) {
                    scanCallback.onScanComplete();
                }
            }
        }
    }
}
