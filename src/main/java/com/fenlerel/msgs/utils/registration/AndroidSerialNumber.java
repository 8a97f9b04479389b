/*
 * Persists a list of license key records together with a device identifier, and derives that
 * identifier from the telephony id, the Wi-Fi MAC address, a stored preference or random digits,
 * in that order. loadKeys reads a binary file from app-private storage and falls back to a copy on
 * external storage; saveKeys writes both copies in the same format. The identifier lives in
 * lastImei and isImei: getImei returns the cached value or derives and saves a new one, and
 * validateHash compares a caller's hash against a cached hash of that identifier. When the
 * identifier came from telephony, only a marker is stored, and the real id is read from the device
 * again on load.
 */
package com.fenlerel.msgs.utils.registration;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class AndroidSerialNumber extends SerialNumber {

    private static final String DEVICE_ID_KEY = "deviceId";
    public static final MsgsLogger logger = MsgsLogger.get(AndroidSerialNumber.class);
    /**
     * Thrown by cacheImeiHash when the identifier to hash is empty; it is unchecked, so callers of
     * validateHash see it without declaring it.
     */
    public static class CannotGetIMEIException extends RuntimeException {
        CannotGetIMEIException(String description) {
            super(description);
        }
    }

    /**
     * Marker written in place of the identifier when isImei is set; on load it makes readLastImei
     * fetch the id from the device again instead of using a stored value.
     */
    private static final String IMEI = "IMEI";
    private Context context;

    private static final String PREFERENCES_NAME = "com.fenlerel.msgs.utils.registration.office.rs";
    private static final String SN_DB_NAME = ".mssnDatabase";

    /**
     * Hash of the identifier, where -1 means not yet computed; filled lazily by cacheImeiHash.
     */
    private int imeiHash = -1;
    /**
     * True when lastImei came from the telephony service rather than Wi-Fi, preferences or random
     * digits; decides whether saveKeysToFile writes the marker or the id itself.
     */
    private boolean isImei;

    /**
     * Cached identifier, null until it is read from a key file or derived by getImei; hasDeviceId
     * reports on it.
     */
    private String lastImei = null;

    public AndroidSerialNumber(Context _context) {
        context = _context;
    }

    @Override
    protected synchronized void loadKeys() {
        // Reset first so that a missing or unreadable private file leaves keys null, which is the
        // signal to try the external copy.
        keys = null;
        try {
            loadKeysFromFile(context.openFileInput(SN_DB_NAME));
        } catch (FileNotFoundException e) {
            // proceed;
        }
        // Reached both when the private file is missing and when it failed to parse, because
        // loadKeysFromFile also sets keys to null on a read error.
        if (keys == null)
        {
            File _file = getSdKeysFile();
            if (_file.exists())
                try
                {
                    loadKeysFromFile(new FileInputStream(_file));
                }
                catch (FileNotFoundException e)
                {}
        }
    }

    @Override
    protected synchronized void saveKeys() {
        // With no keys loaded nothing is written, so an identifier set through saveImei then stays
        // only in memory.
        if (keys != null)
        {
            File _file = getSdKeysFile();
            boolean result = _file.getParentFile().mkdirs();
            System.out.println(result);
            // The old external file is removed before it is rewritten; the external copy is
            // written first and the private one second, and a failure in either is ignored so the
            // other can still be written.
            result = _file.delete();
            System.out.println(result);
            try
            {
                saveKeysToFile(new FileOutputStream(_file));
            }
            catch (Throwable t)
            {}
            try
            {
                saveKeysToFile(context.openFileOutput(SN_DB_NAME, Context.MODE_PRIVATE));
            }
            catch (Throwable t)
            {}
        }
    }

    @Override
    public String getDeviceId() {
        return getImei(context);
    }

    @Override
    public boolean validateHash(int _hash) {
        // On the first call this may throw CannotGetIMEIException if no identifier can be
        // obtained.
        cacheImeiHash();
        return _hash == imeiHash;
    }

    /**
     * Reads the byte as unsigned, so byte -1 (0xFF) becomes 255 instead of -1; this mirrors the &
     * 0xFF used when writing.
     */
    private short byteToShort(byte _b) {
        return (short) (((short) _b) & 0xFF);
    }

    private File getSdKeysFile() {
        return new File(Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/." + context.getPackageName() + "/.nomedia");
    }

    /**
     * Format is an int count, that many key records, then an optional UTF string holding the
     * identifier or marker. An IOException in the count or records discards the partial list by
     * setting keys to null, and both streams are closed on every path.
     */
    private void loadKeysFromFile(FileInputStream _f) {
        keys = null;
        DataInputStream _data = null;
        try
        {
            _data = new DataInputStream(_f);
            int _keysNo = _data.readInt();
            // Initial capacity is the stored count, growing by 3 when more keys are added later.
            keys = new Vector<KeyInfo>(_keysNo, 3);
            for (int i = 0; i < _keysNo; i++)
            {
                KeyInfo key = readKeyInfo(_data);
                keys.addElement(key);
            }
            readLastImei(_data);
        }
        catch (FileNotFoundException e)
        {
            keys = null;
        }
        catch (IOException e)
        {
            keys = null;
        }
        finally
        {
            FileUtils.closeStream(_data);
            FileUtils.closeStream(_f);

        }
    }

    /**
     * Each record is seven unsigned bytes (p, s, v and the four key bytes) followed by a four-byte
     * int day, the same order saveKeysToFile writes them.
     */
    private SerialNumber.KeyInfo readKeyInfo(DataInputStream _data) throws IOException {
        KeyInfo key = new KeyInfo();
        key.p = byteToShort(_data.readByte());
        key.s = byteToShort(_data.readByte());
        key.v = byteToShort(_data.readByte());
        key.key.key[0] = byteToShort(_data.readByte());
        key.key.key[1] = byteToShort(_data.readByte());
        key.key.key[2] = byteToShort(_data.readByte());
        key.key.key[3] = byteToShort(_data.readByte());
        key.day = _data.readInt();
        return key;
    }

    /**
     * Errors are swallowed here, so a file that ends right after the records, as written when
     * lastImei is null, still loads its keys, and lastImei keeps its previous value.
     */
    private void readLastImei(DataInputStream _data) {
        try {
            lastImei = _data.readUTF();
            if (lastImei != null) {
                if (lastImei.equals(IMEI)) {
                    Pair<String, Boolean> pair = loadImei(context);
                    lastImei = pair.first;
                    isImei = pair.second;
                } else {
                    // A stored plain id is flagged as telephony-derived only if it equals the
                    // device's current telephony id; otherwise isImei keeps its current value.
                    String imei = getDeviceImei(context);
                    if (imei != null && lastImei.equals(imei)) {
                        isImei = true;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null entries are skipped, so the count is taken in a first pass to match the records
     * actually written in the second.
     */
    private synchronized void saveKeysToFile(FileOutputStream _f) {
        DataOutputStream _data = null;
        try
        {
            _data = new DataOutputStream(_f);
            int _keysNo = 0;
            for (int i = 0; i < keys.size(); i++)
            {
                if (keys.elementAt(i) != null)
                    _keysNo++;
            }
            _data.writeInt(_keysNo);
            for (int i = 0; i < keys.size(); i++)
            {
                if (keys.elementAt(i) != null)
                {
                    KeyInfo key = keys.elementAt(i);
                    _data.writeByte(key.p & 0xFF);
                    _data.writeByte(key.s & 0xFF);
                    _data.writeByte(key.v & 0xFF);
                    _data.writeByte(key.key.key[0] & 0xFF);
                    _data.writeByte(key.key.key[1] & 0xFF);
                    _data.writeByte(key.key.key[2] & 0xFF);
                    _data.writeByte(key.key.key[3] & 0xFF);
                    _data.writeInt(key.day);
                }
            }
            // When lastImei is null no trailing string is written; readLastImei tolerates its
            // absence.
            if (lastImei != null) {
                if (isImei)
                    _data.writeUTF(IMEI);
                else
                    _data.writeUTF(lastImei);
            }
            _data.close();
            _data = null;
            _f.close();
        }
        catch (IOException ioe)
        {
            FileUtils.closeStream(_data);
            FileUtils.closeStream(_f);
            // On any write error the private key file is deleted, whichever stream was being
            // written; since saveKeys writes the private copy after the external one, a later
            // successful write recreates it.
            context.deleteFile(SN_DB_NAME);
        }
    }

    /**
     * Keeps only ASCII digits, e.g. the MAC address 00:1a:2b:3c:4d:5e becomes 0012345; an id with
     * no digits gives an empty string.
     */
    private static String filterImei(String _s) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < _s.length(); i++) {
            char ch = _s.charAt(i);
            if (ch >= '0' && ch <= '9')
                result.append(ch);
        }
        return result.toString();
    }

    /**
     * Returns the raw, unfiltered telephony id, or null when there is no telephony service, the
     * phone type is none, or the id contains no digits.
     */
    public static String getDeviceImei(Context context) {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return null;
        }
        logger.debug("Device type is " + telephonyManager.getPhoneType());
        deviceId = telephonyManager.getDeviceId();
        logger.debug("Device id from phone is |", deviceId, "|");
        if (deviceId != null && filterImei(deviceId).length() == 0)
            deviceId = null;
        return deviceId;
    }

    /**
     * Tries the telephony id first, flagged true; otherwise the Wi-Fi MAC address, flagged false.
     * The pair can hold null when neither source gives a value, and Wi-Fi errors are only printed.
     */
    public static Pair<String, Boolean> getDeviceId(Context context) {
        String deviceId = null;
        boolean isIMEI = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            logger.debug("Device type is ", telephonyManager.getPhoneType());
            deviceId = telephonyManager.getDeviceId();
            logger.debug("Device id from phone is |", deviceId, "|");
            if (deviceId != null && filterImei(deviceId).length() == 0)
                deviceId = null;
            if (deviceId != null)
                isIMEI = true;
        }
        if (deviceId == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null)
                try {
                    logger.debug("Wifi manager found.");
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        deviceId = wifiInfo.getMacAddress();
                        logger.debug("Mac address is |" + deviceId + "|");
                    }
                } catch (Exception se) {
                    se.printStackTrace();
                }
        }
        logger.debug("Mac address is |" + deviceId + "|");
        return new Pair<String, Boolean>(deviceId, isIMEI);
    }

    /**
     * Last-resort id of eight decimal digits from a Random seeded with the current time, so two
     * calls in the same millisecond yield the same string.
     */
    private static String generateRandomImei() {
        StringBuilder result = new StringBuilder();
        Random rand = new Random(System.currentTimeMillis());
        for (int i = 0; i < 8; i++) {
            result.append(rand.nextInt(10));
        }
        return result.toString();
    }

    public boolean hasDeviceId() {
        return this.lastImei != null;
    }

    /**
     * Returns the cached identifier if it is non-empty; otherwise derives one through loadImei and
     * stores it with saveImei, which also tries to write the key files.
     */
    public String getImei(Context _context) {
        String result = readLastKnownImei();
        if (result == null || result.length() == 0) {
            Pair<String, Boolean> pair = loadImei(_context);
            result = pair.first;
            saveImei(result, pair.second);
            logger.debug("Filtered device Id is |" + result + "|");
        }
        return result;
    }

    /**
     * Falls back from the filtered device or MAC id to the stored preference and then to random
     * digits, so the returned string is never empty. The flag comes only from getDeviceId and
     * stays false in the preference and random cases.
     */
    private Pair<String, Boolean> loadImei(Context _context) {
        String _result = null;
        boolean isImei = false;
        Pair<String, Boolean> pair = getDeviceId(_context);
        if (pair != null) {
            _result = pair.first;
            isImei = pair.second;
        }
        if (_result != null)
            _result = filterImei(_result);
        if (_result == null || _result.length() == 0)
            _result = getFromPreference(_context);
        if (_result == null || _result.length() == 0)
            _result = generateRandomImei();
        return new Pair<String, Boolean>(_result, isImei);
    }

    /**
     * Memory is updated before saveKeys so that the new identifier and flag go into the written
     * files.
     */
    private void saveImei(String imei, boolean isImei) {
        lastImei = imei;
        this.isImei = isImei;
        saveKeys();
    }

    private String readLastKnownImei() {
        return lastImei;
    }

    /**
     * Gives an empty string when the preference is absent, which loadImei treats as a missing
     * value.
     */
    private static String getFromPreference(Context _context) {
        return _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(DEVICE_ID_KEY, "");
    }

    /**
     * Computes the hash only while imeiHash is negative, so after a non-negative result later
     * calls reuse it even if lastImei changes.
     */
    private void cacheImeiHash() {
        if (imeiHash < 0) {
            String s = getImei(context);
            if (s.length() > 0)
                imeiHash = MSSNKeyFunctions.generateHash(s);
            else
                throw new CannotGetIMEIException("Cannot access phone IMEI or MAC address. Please start your Wi-Fi.");
        }
    }

    /**
     * Removes both copies of the key file and ignores failures; keys, lastImei and the cached hash
     * in memory are left unchanged.
     */
    public void delete() {
        try
        {
            File _file = getSdKeysFile();
            boolean result = _file.delete();
            System.out.println(result);
            context.deleteFile(SN_DB_NAME);
        }
        catch (Throwable t)
        {}
    }
}
