/*
 * Gathers this app's package name, version name and version code together with android.os.Build
 * fields. It serialises them as one JSON string through an IOHelper keyed by the DeviceInfoNames
 * constants. A static helper reads only the version name. Both methods log any failure and return
 * null rather than throw.
 */
package com.fenlerel.msgs.common.system.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fenlerel.msgs.common.io.IOHelper;

public class DeviceInfoUtil {
    private Context context;


    /**
     * One key per recorded field; each constant is handed to the helper together with its value.
     */
    private enum DeviceInfoNames {
        versionName,
        versionCode,
        packageName,
        board,
        brand,
        device,
        fingerprint,
        host,
        id,
        model,
        product,
        tags,
        time,
        type,
        user
    }

    /**
     * Concrete subclass binding IOHelper to the DeviceInfoNames key type.
     */
    private class Helper extends IOHelper<DeviceInfoNames> {
    }

    public DeviceInfoUtil(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public String buildDeviceInfo() {
        String result = null;
        try {
            PackageManager pm = context.getPackageManager();

            // Flag 0 requests no extra package data; a NameNotFoundException from this lookup
            // still lands in the catch below.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            Helper h = new Helper();
            h.setString(DeviceInfoNames.packageName, pi.packageName);
            h.setString(DeviceInfoNames.versionName, pi.versionName);
            h.setInt(DeviceInfoNames.versionCode, pi.versionCode);

            h.setString(DeviceInfoNames.board, Build.BOARD);
            h.setString(DeviceInfoNames.brand, Build.BRAND);
            h.setString(DeviceInfoNames.device, Build.DEVICE);
            h.setString(DeviceInfoNames.fingerprint, Build.FINGERPRINT);
            h.setString(DeviceInfoNames.host, Build.HOST);
            h.setString(DeviceInfoNames.id, Build.ID);
            h.setString(DeviceInfoNames.model, Build.MODEL);
            h.setString(DeviceInfoNames.product, Build.PRODUCT);
            h.setString(DeviceInfoNames.tags, Build.TAGS);
            // Build.TIME is a long and is stored as its decimal string.
            h.setString(DeviceInfoNames.time, String.valueOf(Build.TIME));
            h.setString(DeviceInfoNames.type, Build.TYPE);
            h.setString(DeviceInfoNames.user, Build.USER);

            result = h.getJsonObject().toString();
        } catch (Throwable t) {
            Log.e(DeviceInfoUtil.class.getName(), t.getMessage(), t);
        }

        return result;
    }

    public static String getVersionName(Context context) {
        String result = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            result = pi.versionName;
        } catch (Throwable t) {
            Log.e(DeviceInfoUtil.class.getName(), t.getMessage(), t);
        }

        return result;
    }
}
