/*
 * Keeps the app's trial and registration state as one process-wide instance: a hashed device id,
 * the day the trial began, a registered flag, an activation type and an activation code.
 * Construction derives a folder name and an AES key. It then loads the state from an app-private
 * file, or else from copies on external storage, or else migrates it from the older registration
 * store. If all of those fail, it creates a new device id and starts the trial today. Every change
 * is written back by save, which encrypts the same record into the private file and into a hidden
 * file under each external storage root. Days are counted as whole days since the epoch.
 */
package com.fenlerel.msgs.utils.registration;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.fenlerel.msgs.common.io.FileUtils;
import com.fenlerel.msgs.common.system.device.SdEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SerialNumberNew {

	private static final String TAG = "SerialNumber2";

	/**
	 * Name of the record file in app-private storage; the external copies use the path built by
	 * getSdKeysFile instead.
	 */
	private static final String SN_DB_NAME = ".mssnDatabase2";
	/**
	 * Trial length in days; only the first init call sets it.
	 */
	private int numTrialDays;

	/**
	 * Dot-prefixed hash of the package name, set by generateDbName and used as the folder name on
	 * each external storage root.
	 */
	private String dbFolderName;

	/**
	 * Epoch day the trial began; -1 marks a trial that daysLeft found used up, after which
	 * daysLeft returns 0 and trialDays returns numTrialDays + 1.
	 */
	private int firstDay;
	private boolean registered;
	/**
	 * One of the *_ACTIVATION values; for any value other than NO_ACTIVATION the record also
	 * carries activationMailCode.
	 */
	private int activationType;
	private String activationMailCode;

	/**
	 * Stays null if the cipher cannot be created, in which case loadFromFile and saveToFile use
	 * the plain stream.
	 */
	private Cipher cipher;
	private SecretKeySpec secretKeySpec;
	private String deviceId;


	private static final int NO_ACTIVATION = 0;
	private static final int EMAIL_ACTIVATION = 1;
	private static final int KEY_ACTIVATION = 2;
	private static final int OLD_REG_ACTIVATION = 3;
	private static final int PRELOAD_ACTIVATION = 5;

	/**
	 * Set only by the first init call; getInstance returns null before that.
	 */
	private static SerialNumberNew instance;
	/**
	 * The application context is held weakly; once it is gone, state changes are kept in memory
	 * but not saved.
	 */
	private WeakReference<Context> contextReference;

	public static SerialNumberNew getInstance() {
		return instance;
	}

	/**
	 * Later calls are ignored even with different arguments; the daysPart values are passed only
	 * to the older store during migration.
	 */
	public static void init(Context context, int numTrialDays,
			short daysPart1, short daysPart2, short daysPart3) {
		if (instance == null) {
			instance = new SerialNumberNew(context, numTrialDays, daysPart1, daysPart2, daysPart3);
		}
	}

	private SerialNumberNew(Context context, int numTrialDays, short daysPart1, short daysPart2, short daysPart3) {
		this.contextReference = new WeakReference<Context>(context.getApplicationContext());
		this.numTrialDays = numTrialDays;
		init(daysPart1, daysPart2, daysPart3);
	}

	public synchronized boolean isRegistered() {
		return registered;
	}

	/**
	 * Computes numTrialDays minus the days elapsed since firstDay, clamped at 0. For example, with
	 * 30 trial days and firstDay 19000, day 19010 gives 20, and day 19040 gives -10, which is
	 * clamped to 0. A clock set before firstDay also gives 0. The first time the result is 0,
	 * firstDay becomes -1 and is saved, so the trial stays over even if the clock later moves
	 * back.
	 */
	public synchronized int daysLeft() {
		int today = getCurrentDay();
		int leftDays;
		if (firstDay < 0 || today < firstDay) {
			leftDays = 0;
		}
		else {
			leftDays = numTrialDays - (today - firstDay);
		}
		if (leftDays < 0) {
			leftDays = 0;
		}
		if (leftDays == 0) {
			if (firstDay != -1) {
				firstDay = -1;
				Context context = contextReference.get();
				if (context != null) {
					save(context);
				}
			}
		}
		return leftDays;
	}
	public synchronized boolean isExpired() {
		return !isRegistered() && daysLeft() == 0;
	}
	public synchronized String getDeviceId() {
		return deviceId;
	}
	/**
	 * Returns the days elapsed since the trial began; when firstDay is -1 or the clock is before
	 * it, returns numTrialDays + 1 instead.
	 */
	public synchronized int trialDays() {
		int today = getCurrentDay();
		if (firstDay < 0 || today < firstDay) {
			return this.numTrialDays + 1;
		} else {
			return today - firstDay;
		}
	}

	/**
	 * True only for exactly 13 ASCII digits; a null argument throws because its length is read.
	 */
	public static boolean isCode(String snCode) {
		boolean retval = false;
		if (snCode.length() == 13) {
			for (int i = 0; i < 13; ++i) {
				char c = snCode.charAt(i);
				if (c < '0' || c > '9') {
					return false;
				}
			}
			retval = true;
		}
		return retval;
	}

	/**
	 * A 13-digit code is recorded as KEY_ACTIVATION and anything else as EMAIL_ACTIVATION; code
	 * must not be null, since isCode reads it.
	 */
	public synchronized void setRegistered(String code) {
		activationMailCode = code;
		if(isCode(code)){
			activationType = KEY_ACTIVATION;
		} else {
			activationType = EMAIL_ACTIVATION;
		}
		registered = true;
		Context context = contextReference.get();
		if (context != null) {
			save(context);
		}
	}

	public synchronized void setPreloadVersion() {
		setPreloadVersionWOSave();
		Context context = contextReference.get();
		if (context != null) {
			save(context);
		}
	}

	/*
	 * Private methods
	 */

	private synchronized void init(short daysPart1, short daysPart2, short daysPart3) {
		// Order matters: generateDbName must run first because load and save need the key, the
		// cipher and the folder name. Migration runs only when no record was loaded, and a new id
		// is made only when migration found none either. The final save runs even after a
		// successful load, so a record found only on external storage is copied back into private
		// storage.
		Context context = contextReference.get();
		if (context != null) {
			generateDbName(context);
			load(context);
			if (deviceId == null) {
				loadFromOldRegistration(context, daysPart1, daysPart2, daysPart3);
			}
			if (deviceId == null) {
				deviceId = generateDeviceId(context);
				firstDay = getCurrentDay();
				registered = false;
				activationType = 0;
				activationMailCode = null;
			}
			save(context);
		}
	}

	/**
	 * Besides the folder name, builds the AES key as the MD5 digest of a fixed passphrase, which
	 * gives 16 bytes and so AES-128. If the digest fails, the raw passphrase bytes are used as the
	 * key.
	 */
	private void generateDbName(Context context) {
		String packageName = context.getPackageName();
		String folder = calculateHash(packageName);
		folder = '.' + folder;
		dbFolderName = folder;
		byte[] bkey = "soif re0398u snf483sf".getBytes();

		try {
			// Use the MD5 digest of the passphrase as the AES key
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bkey);
			SecretKey skey = new javax.crypto.spec.SecretKeySpec(thedigest,
					"AES");
			bkey = skey.getEncoded();
		}
		catch (Throwable t) {
			Log.e(getClass().getSimpleName(), "error", t);
		}
		secretKeySpec = new SecretKeySpec(bkey, "AES");
		try {
			// The "AES" transformation uses the provider's default mode and padding; load and save
			// both use this one cipher, so files stay readable only while the transformation and
			// the key are unchanged.
			cipher = Cipher.getInstance("AES");
		}
		catch (NoSuchAlgorithmException e) {
			Log.e(getClass().getSimpleName(), "error", e);
		} catch (NoSuchPaddingException e) {
			Log.e(getClass().getSimpleName(), "error", e);
		}
	}

	/**
	 * If the older store has a device id, copies the id and first day from it, plus its key string
	 * as OLD_REG_ACTIVATION when it is registered, and then asks it to delete itself.
	 */
	private void loadFromOldRegistration(Context context,
			short daysPart1, short daysPart2, short daysPart3) {
		AndroidSerialNumber sn = new AndroidSerialNumber(context);
		sn.init(MSSNKeyFunctions.DEVICE_SYMBIAN, (short)numTrialDays);
		if (sn.hasDeviceId()) {
			sn.loadInstance(daysPart1, daysPart2, daysPart3);
			sn.checkRegistered();
			if (sn.isRegistered()) {
				MSSNKeyFunctions.Key key = sn.getKey();
				String strKey = MSSNKeyFunctions.keyToString(key);
				registered = true;
				activationType = OLD_REG_ACTIVATION;
				activationMailCode = strKey;
				deviceId = sn.getDeviceId();
				firstDay = sn.getFirstDay();
			} else {
				deviceId = sn.getDeviceId();
				firstDay = sn.getFirstDay();
				activationType = 0;
				activationMailCode = null;
				registered = false;
			}
			sn.delete();
		}
	}

	/**
	 * Takes the first non-null of the telephony id, the Wi-Fi MAC, the build serial and a random
	 * UUID, and returns only its hash.
	 */
	private String generateDeviceId(Context context) {
		String deviceId = getImei(context);
		if (deviceId == null) {
			deviceId = getMacAddress(context);
		}
		if (deviceId == null) {
			deviceId = getSerialNumber();
		}
		if (deviceId == null) {
			deviceId = generateRandomId();
		}
		Log.v(TAG, "Device Id is |" + deviceId + "|");
		return calculateHash(deviceId);
	}

	/**
	 * SHA-1 over the ASCII bytes, encoded in Base64 with flags 10, that is URL_SAFE (8) plus
	 * NO_WRAP (2): 20 digest bytes give 28 characters ending in one '=', using '-' and '_' so the
	 * result can be used as a folder name.
	 */
	private String calculateHash(String deviceId) {
		byte[] result;
		MessageDigest mdSha1;
		try {
			mdSha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e1) {
			Log.e("myapp", "Error initializing SHA1 message digest");
			throw new RuntimeException();
		}
		try {
			mdSha1.update(deviceId.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		result = mdSha1.digest();
		String retval = Base64.encodeToString(result, 10);
		return retval;
	}

	private String generateRandomId() {
		return UUID.randomUUID().toString();
	}

    /**
     * Build.SERIAL exists only from API level 9; older systems give null, so the random UUID is
     * used instead.
     */
    private String getSerialNumber() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
        		Build.SERIAL :
                        null;
    }

	/**
	 * Returns the Wi-Fi MAC address.
	 * @return  mac address or null if unavailable
	 */
	private String getMacAddress(Context context){
		String result = null;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			try {
				//get mac address
				Log.v(TAG, "Wifi manager found.");
				WifiInfo wi = wm.getConnectionInfo();
				if (wi != null) {
					result = wi.getMacAddress();
					Log.v(TAG, "Mac address is |" + result + "|");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * The id is asked for only when the device reports a phone type; otherwise null is returned.
	 */
	private String getImei(Context ctx) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			Log.v(TAG, "Device type is " + tm.getPhoneType());
			deviceId = tm.getDeviceId();
			Log.v(TAG, "Device id from phone is |" + deviceId + "|");
		}
		return deviceId;
	}

	/**
	 * deviceId doubles as the success flag: it is cleared here, and loadFromFile resets it to null
	 * on any read error, so the external copies are tried in order and the first readable one
	 * wins.
	 */
	private void load(Context context) {
		deviceId = null;
		try {
			FileInputStream file = context.openFileInput(SN_DB_NAME);
			loadFromFile(file);
		}
		catch (FileNotFoundException fnf) {
			//try other way
		}
		if (deviceId == null) {
			List<String> sdCards = SdEnvironment.enumExternalStorages(context);
			for (String sdCard : sdCards) {
				File sdF = getSdKeysFile(sdCard);
				if (sdF.exists()) {
					try {
						FileInputStream file = new FileInputStream(sdF);
						loadFromFile(file);
					} catch (FileNotFoundException e) {}
				}
				if (deviceId != null) {
					break;
				}
			}
		}
	}

	/**
	 * Builds <root>/<dbFolderName>/.nomedia, adding the slash when the root lacks one.
	 */
	private File getSdKeysFile(String sdCard) {
		if (!sdCard.endsWith("/")) {
			sdCard = sdCard + "/";
		}
		File sdF = new File(sdCard + dbFolderName + "/.nomedia");
		return sdF;
	}

	/**
	 * Reads the fields in exactly the order saveToFile writes them: device id, first day,
	 * registered flag, activation type, and then the code only for a nonzero type. On any error
	 * deviceId is set back to null, but fields read before the error keep their new values.
	 */
	private void loadFromFile(FileInputStream file) {
		InputStream currFileStream = file;
		DataInputStream d = null;
		try {
			if (cipher != null) {
				try {
					cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
					currFileStream = new CipherInputStream(file, cipher);
				}
				catch (Throwable t2) {}
			}
			d = new DataInputStream(currFileStream);
			deviceId = d.readUTF();
			firstDay = d.readInt();
			registered = d.readBoolean();
			activationType = d.readInt();
			if(activationType != NO_ACTIVATION) {
				activationMailCode = d.readUTF();
			}
		}
		catch (Throwable se) {
			deviceId = null;
		}
		finally {
			FileUtils.closeStream(d);
			// The cipher wrapper is closed separately only when one was created, and the raw file
			// stream is always closed.
			if (currFileStream != file) {
				FileUtils.closeStream(currFileStream);
			}
			FileUtils.closeStream(file);
		}
	}

	/**
	 * Does nothing without a device id. Otherwise writes the private copy and then one copy per
	 * external root; a failure on one target does not stop the others.
	 */
	private void save(Context context) {
		if (deviceId == null) {
			return;
		}
		try {
			FileOutputStream file = context.openFileOutput(SN_DB_NAME, Context.MODE_PRIVATE);
			saveToFile(file);
		}
		catch (FileNotFoundException fnfe) {
		}
		List<String> sdCards = SdEnvironment.enumExternalStorages(context);
		for (String sdCard : sdCards) {
			//Also save in external sdCard
			File sdF = getSdKeysFile(sdCard);
			// Creates the hidden folder and removes any old file before rewriting; the results are
			// only printed.
			boolean success = sdF.getParentFile().mkdirs();
			System.out.println(success);
			success = sdF.delete();
			System.out.println(success);
			try {
				FileOutputStream file = new FileOutputStream(sdF);
				saveToFile(file);
			}
			catch (FileNotFoundException fnfe) {
			}
		}
	}

	/**
	 * Closing d flushes the cipher's final block; on an error the stream is only closed, so the
	 * file may be left partly written.
	 */
	private void saveToFile(FileOutputStream file) {
		OutputStream currFileStream = file;
		DataOutputStream d = null;
		try {
			if (cipher != null) {
				try {
					cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
					currFileStream = new CipherOutputStream(file, cipher);
				}
				catch (Throwable t2) {}
			}
			d = new DataOutputStream(currFileStream);
			d.writeUTF(deviceId);
			d.writeInt(firstDay);
			d.writeBoolean(registered);
			d.writeInt(activationType);
			// writeUTF throws on null; preload mode stores an empty code so that this write
			// succeeds.
			if(activationType != NO_ACTIVATION) {
				d.writeUTF(activationMailCode);
			}
			d.close();
		}
		catch (Throwable se) {
			FileUtils.closeStream(d);
		}
	}

	private int getCurrentDay() {
		// Whole days since the epoch: 86,400,000 milliseconds per day.
		return (int)(System.currentTimeMillis() / (1000L * 60 * 60 * 24));
	}

	/**
	 * Changes the state without saving; setPreloadVersion saves afterwards.
	 */
	private void setPreloadVersionWOSave() {
		activationMailCode = "";
		activationType = PRELOAD_ACTIVATION;
		registered = true;
	}
}
