/*
 * Keeps a list of key records and a device ID, and saves them twice: once in a private app file
 * and once in a file under external storage. The device ID comes from the telephony ID if there is
 * one, then the Wi-Fi MAC address, then a shared preference, and last a random 8-digit number. The
 * ID is cached in _lastImei, saved next to the keys, and hashed once into _imeiHash, which
 * ValidateHash and generateKey pass to MSSNKeyFunctions. Until LoadKeys has filled _lastImei,
 * GetImei works out a new ID and saves it through SaveKeys.
 */
package com.fenlerel.msgs.ui.registration.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Pair;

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
	
	public static final MsgsLogger logger = MsgsLogger.get(AndroidSerialNumber.class);
	Context _appContext;
	static final String SN_DB_NAME = ".mssnDatabase";

	/**
	 * -1 means the hash has not been computed yet; generateHash masks to 0..4095, so a computed
	 * hash is never negative.
	 */
	private int _imeiHash = -1;
	/**
	 * Device ID that is saved after the key records; null when none has been loaded or derived.
	 */
	private String _lastImei = null;
	/**
	 * True when _lastImei came from telephony; SaveKeysToFile then writes the marker "IMEI"
	 * instead of the number itself.
	 */
	private boolean _isImei;
	
	public static class CannotGetIMEIException extends RuntimeException {
		CannotGetIMEIException(String description) {
			super(description);
		}
	};
	
	public AndroidSerialNumber(Context context) {
		super();
		_appContext = context;  
	}
	
	/**
	 * readByte returns a signed value, so masking restores 0..255; for example byte -1 becomes
	 * 255.
	 */
	protected short ByteToShort(byte s) {
		return (short)(((short)s) & (short)0x00ff);
	}
	
	private File getSdKeysFile() {
		return new File(Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/." + _appContext.getPackageName() + "/.nomedia");
	}

	// Load keys from file
	@Override
	synchronized void LoadKeys() {
		// Clearing keys first means that if both sources fail, keys stays null. The external copy
		// is only tried when the private file is missing or could not be parsed.
		keys = null;
		// Try loading the keys database
		try {
			LoadKeysFromFile(_appContext.openFileInput(SN_DB_NAME));
		} catch (FileNotFoundException e) {
			// do nothing
		}
		if (keys == null) {
			File sdF = getSdKeysFile();
			if (sdF.exists()) {
				try {
					LoadKeysFromFile(new FileInputStream(sdF));
				} catch (FileNotFoundException e) {
					// do nothing
				}
			}
		}
	}

	// Load keys from file input stream
	void LoadKeysFromFile(FileInputStream in) {
		DataInputStream input = null;
		// On-disk layout: an int count, then for each record seven bytes (p, s, v, four key bytes)
		// and an int day, so 11 bytes per record, then an optional UTF device ID.
		keys = null;
		try {
			// Get input stream
			input = new DataInputStream(in);
			// Read keys
			int num = input.readInt();
			// A negative count is treated as corruption and goes to the IOException handler, which
			// discards the keys.
			if (num < 0) {
				throw new IOException("Invalid key count: " + num);
			}
			keys = new Vector<KeyInfo>();
			for (int i = 0; i < num; i++) {
				// Read key info
				KeyInfo ki = new KeyInfo();
				ki.p = ByteToShort(input.readByte());
				ki.s = ByteToShort(input.readByte());
				ki.v = ByteToShort(input.readByte());
				ki.key.key[0] = ByteToShort(input.readByte());
				ki.key.key[1] = ByteToShort(input.readByte());
				ki.key.key[2] = ByteToShort(input.readByte());
				ki.key.key[3] = ByteToShort(input.readByte());
				ki.day = input.readInt();
				// Store
				keys.addElement(ki);
			}
			// read last IMEI
			try {
				// Older or ID-less files end here, so readUTF throws and the inner catch keeps the
				// keys already read.
				_lastImei = input.readUTF();

				if (_lastImei != null) {
					// The marker means only "the ID was the telephony ID", so the number is
					// re-read from the device rather than from disk.
					if (_lastImei.equals("IMEI")) {
						// Only a marker was stored: reload the device IMEI
						Pair<String, Boolean> im = LoadImei(_appContext);
						_lastImei = im.first;
						_isImei = im.second;
					} else // Check whether the stored ID is the device IMEI
					{
					    // A literal stored ID is checked against the current telephony ID; _isImei
					    // is set to true only when the two match.
					    String imei = GetDeviceImei(_appContext);
					    if (imei != null && (_lastImei.equals(imei))) {
					        _isImei = true;
					    }
					}
				}
			} catch (Exception ex) {
			    // The key file may not contain the IMEI
			}
		} catch (FileNotFoundException e) {
		    keys = null;
		} catch (IOException e) {
			// If read failed, erase all keys
		    keys = null;
		} finally {
			// Close streams
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				// Do nothing
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// Do nothing
			}
		}
	}

	// Save keys to file
	@Override
	synchronized void SaveKeys()  {
		// With no keys nothing is written, so an ID set through SaveImei is only kept once keys
		// exist.
		if (keys != null) {
			File sdF = getSdKeysFile();
			sdF.getParentFile().mkdirs();
			// The old external copy is deleted before rewriting. Each of the two copies is tried
			// on its own, and a failure on one does not stop the other.
			sdF.delete();
			try {
				SaveKeysToFile(new FileOutputStream(sdF));
			} catch (Throwable t) {
				// Do nothing
			}
			try {
				SaveKeysToFile(_appContext.openFileOutput(SN_DB_NAME, Context.MODE_PRIVATE));
			} catch (Throwable t) {
				// Do nothing
			}
		}
	}

	// Save keys to file output stream
	synchronized void SaveKeysToFile(FileOutputStream out)  {
		DataOutputStream data = null;
		try {
			// Get output stream
			data = new DataOutputStream(out);
			// Count valid keys in vector
			int num = 0;
			// Null slots are skipped both when counting and when writing, so the count that is
			// written matches the records that follow.
			for (int i = 0; i < keys.size(); i++) {
				if (keys.elementAt(i) != null) {
					num++;
				}
			}
			// Store number of valid keys
			data.writeInt(num);
			// Store each valid key
			for (int i = 0; i < keys.size(); i++) {
				if (keys.elementAt(i) != null) {
					// Get key info
					KeyInfo ki = keys.elementAt(i);
					// Store key data
					data.writeByte(ki.p & 0xff);
					data.writeByte(ki.s & 0xff);
					data.writeByte(ki.v & 0xff);
					data.writeByte(ki.key.key[0] & 0xff);
					data.writeByte(ki.key.key[1] & 0xff);
					data.writeByte(ki.key.key[2] & 0xff);
					data.writeByte(ki.key.key[3] & 0xff);
					data.writeInt(ki.day);
				}
			}
			// Store last IMEI
			if (_lastImei != null) {
				if (_isImei) {
					data.writeUTF("IMEI");
				} else {
					data.writeUTF(_lastImei);
				}
			}
			data.close();
			data = null;
			out.close();
		} catch (IOException e) {
			// Close streams and drop the keys database
			if (data != null) {
				try {
					data.close();
				} catch (IOException e1) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}
			// Whichever stream failed, the private database file is removed so that a half-written
			// copy is not loaded later.
			_appContext.deleteFile(SN_DB_NAME);
		}
	}

	/**
	 * Keeps only ASCII digits; for example "00:1a:2b:3c:4d:5e" becomes "0012345", and an ID with
	 * no digits becomes "".
	 */
	private static String FilterImei(String imei) {
		StringBuffer result = new StringBuffer();	
		
		for (int i = 0; i < imei.length(); i++) {
			char ch = imei.charAt(i);
			if (ch >= '0' && ch <= '9') {
				result.append(ch);
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Returns the raw telephony ID, unfiltered, or null when there is no phone radio or the ID
	 * contains no digits.
	 */
	public static String GetDeviceImei(Context context) {
		String deviceId = null;

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        	
        	logger.debug("Device type is " + tm.getPhoneType());

        	deviceId = tm.getDeviceId();
        	
        	logger.debug("Device id from phone is |", deviceId, "|");

        	// Check if it's really an IMEI
        	if (deviceId != null && FilterImei(deviceId).length() == 0) {
        		deviceId = null;
        	}
        }
        
        return deviceId;
	}
	
	/**
	 * Returns the ID together with whether it came from telephony. The MAC fallback always leaves
	 * the flag false, exceptions from Wi-Fi are caught, and the ID can still be null.
	 */
	public static Pair<String, Boolean> GetDeviceId(Context context) {

		String deviceId = null;
		boolean isIMEI = false;

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        	
        	logger.debug("Device type is ", tm.getPhoneType());

        	deviceId = tm.getDeviceId();
        	
        	logger.debug("Device id from phone is |", deviceId, "|");

        	// Check if it's really an IMEI
        	if (deviceId != null && FilterImei(deviceId).length() == 0) {
        		deviceId = null;
        	}

        	if (deviceId != null) {
        		isIMEI = true;
        	}
        }
        
        if (deviceId == null) {

    		// Try to get MAC address
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {

				try {
                    logger.debug("Wifi manager found.");

					WifiInfo wi = wm.getConnectionInfo();
                    if (wi != null) {
                    	deviceId = wi.getMacAddress();

                        logger.debug("Mac address is |" + deviceId + "|");
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}

            }            	
    	}
        
        logger.debug("Mac address is |" + deviceId + "|");
		        
        return new Pair<String, Boolean>(deviceId, isIMEI);
	}
	
	/**
	 * Seeded from the current time, so two calls in the same millisecond give the same eight
	 * digits.
	 */
	private static String GenerateRandomImei() {
		
		StringBuilder result = new StringBuilder();
   		Random rand = new Random(System.currentTimeMillis());
   		
   		for (int i = 0; i < 8; i++) {
   			result.append(rand.nextInt(10)); // a random number between 0 and 9
   		}
   		
   		return result.toString();
	}

	public boolean hasDeviceId() {
		return _lastImei != null;
	}

    @Override
    public String GetDeviceId() {
        return GetImei(_appContext);
    }

	/**
	 * A cached non-empty ID is returned as it is; otherwise a new one is derived, cached and saved
	 * through SaveImei.
	 */
	public String GetImei(Context context) {
		
		String imei = ReadLastKnownImei(context);

		if (imei == null || imei.length() == 0) {
    		Pair<String, Boolean> imeiPair = LoadImei(context);
    		imei = imeiPair.first;
    		
    		SaveImei(imei, imeiPair.second);
    		
    		logger.debug("Filtered device Id is |" + imei + "|");
		}
		
		return imei;
	}

	/**
	 * The flag is true only when telephony supplied the ID, because preference and random
	 * fallbacks leave isImei false. LoadImei never returns an empty string, since the random step
	 * always produces eight digits.
	 */
	private Pair<String, Boolean> LoadImei(Context context) 
	{
		String imei = null;
		boolean isImei = false;

		// Try to get device ID
		Pair<String,Boolean> imeiPair = GetDeviceId(context);
		if (imeiPair != null) {
			imei = imeiPair.first;
			isImei = imeiPair.second;
		}

		// Keep only the digits
		if (imei != null) {
			imei = FilterImei(imei);
		}

		// If failed, try to get saved ID
		if (imei == null || imei.length() == 0)
		{
			// Used only when the digit-filtered device ID is empty; a missing preference gives "".
			imei = getFromPreference(context);
		}

		// If still failed, just generate a random one
		if (imei == null || imei.length() == 0)
		{
			imei = GenerateRandomImei();
		}
		return new Pair<String, Boolean>(imei, isImei);
	}
	
	private void SaveImei(String imei, boolean isImei) {
		_lastImei = imei;
		_isImei = isImei;
		SaveKeys();
	}
	
	private String ReadLastKnownImei(Context context) {
		return _lastImei;
	}
	
	private final static String PREFERENCES_NAME = "com.fenlerel.msgs.ui.registration.office.rs";
	private static final String DEVICE_ID_KEY = "deviceId";

	private static String getFromPreference(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(DEVICE_ID_KEY, "");
	}

	// fast validation
	void CacheImeiHash() {
		// Validate cache
		if (_imeiHash < 0) {
			String imei = GetImei(_appContext);
			if (imei.length() > 0) {
				_imeiHash = MSSNKeyFunctions.generateHash(imei);
			} else {
				throw new CannotGetIMEIException("Cannot access phone IMEI or MAC address. Please start your Wi-Fi.");
			}
		}
	}
	
	@Override
	boolean ValidateHash(int hash) {
		CacheImeiHash();
		// Compares a 12-bit hash, such as one unpacked by MSSNKeyFunctions.checkKey, with this
		// device's cached hash.
		return hash == _imeiHash;
	}

	// Generate key
	public synchronized void generateKey() {
		// Packs the inherited product, site, version and device-type fields together with the
		// device hash into a new key, then hands it to CheckKey.
		MSSNKeyFunctions.Key key = new MSSNKeyFunctions.Key();
		CacheImeiHash();
		MSSNKeyFunctions.generateKey(productId, siteId, version, deviceType, _imeiHash, key);
		CheckKey(key);
	}

	public synchronized void updateContext (Context context)
	{
		// Later file and preference access uses this context, since all storage goes through
		// _appContext.
		_appContext = context;
	}

    /**
     * Removes both stored copies; the keys and ID already in memory are left untouched.
     */
    public void delete() {
        try {
            // Delete file
            File sdF = getSdKeysFile();
            sdF.delete();
            _appContext.deleteFile(SN_DB_NAME);

        } catch (Throwable t) {
            // Do nothing
        }
    }
}
