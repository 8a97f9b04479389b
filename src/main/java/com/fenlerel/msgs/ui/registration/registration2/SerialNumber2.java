/*
 * Keeps the licensing record for one install: a hashed device id, the day the trial began, the
 * registered flag, the activation type and the activation code. The record is stored AES-encrypted
 * in app-private storage and in a hidden file on each external storage. init builds the singleton
 * once: it loads an existing record, else migrates one from the older activation or registration
 * classes, else starts a fresh trial, and then writes the result to every location. Public
 * accessors synchronize on the instance. daysLeft, setRegistered and setPreloadVersion save at
 * once when the context is still reachable.
 */
package com.fenlerel.msgs.ui.registration.registration2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.fenlerel.msgs.ui.registration.registration.ActivationManager;
import com.fenlerel.msgs.ui.registration.registration.AndroidSerialNumber;
import com.fenlerel.msgs.ui.registration.registration.MSSNKeyFunctions;
import com.fenlerel.msgs.ui.registration.util.SdEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SerialNumber2
{
  private static final String TAG = "SerialNumber2";
  /**
   * Activation kinds stored in the record; the code writes them as the literal ints 0 to 5, so
   * those numbers must stay in line with these names.
   */
  private static final int NO_ACTIVATION = 0;
  private static final int EMAIL_ACTIVATION = 1;
  private static final int KEY_ACTIVATION = 2;
  private static final int OLD_REG_ACTIVATION = 3;
  private static final int OLD_ACTIVATION = 4;
  private static final int PRELOAD_ACTIVATION = 5;
  static final String SN_DB_NAME = ".mssnDatabase2";
  private static SerialNumber2 _instance;
  /**
   * Weakly held application context; when it has been collected, later state changes stay in
   * memory only and are not saved.
   */
  private WeakReference<Context> _context;
  private int _numTrialDays;
  private String _deviceId;
  /**
   * Day number since the epoch on which the trial started, or -1 once daysLeft has found the trial
   * over.
   */
  private int _firstDay;
  private boolean _registered;
  private int _activationType;
  private String _activationMailCode;
  private SecretKeySpec _skeySpec;
  private String _dbFolderName;
  private Cipher _cipher;

  /**
   * Only the first call has any effect; arguments passed on later calls are ignored.
   */
  public static void init(Context context, int numTrialDays, short p, short s, short v)
  {
    if (_instance == null)
      _instance = new SerialNumber2(context.getApplicationContext(), numTrialDays, p, s, v);
  }

  public static SerialNumber2 getInstance()
  {
    return _instance;
  }

  private SerialNumber2(Context context, int numTrialDays, short p, short s, short v)
  {
    this._context = new WeakReference(context);
    this._numTrialDays = numTrialDays;
    init(p, s, v);
  }

  /**
   * The record is always saved after loading, so a copy found only on external storage is written
   * back to private storage and to every card. Migration is tried only when no stored record
   * yielded a device id.
   */
  private synchronized void init(short p, short s, short v)
  {
    Context context = (Context)this._context.get();
    if (context != null)
    {
      generateDbName(context);
      load(context);
      if (this._deviceId == null)
        loadFromOldActivation(context);
      if (this._deviceId == null)
        loadFromOldRegistration(context, p, s, v);
      if (this._deviceId == null)
      {
        this._deviceId = generateDeviceId(context);
        this._firstDay = getCurrentDay();
        this._registered = false;
        this._activationType = 0;
        this._activationMailCode = null;
      }
      save(context);
    }
  }

  /**
   * The folder is "." plus the hash of the package name, so each package gets its own hidden
   * folder. The AES key is the MD5 digest of fixed bytes, or the raw bytes if MD5 is unavailable.
   * When no AES cipher can be obtained, _cipher stays null and records are read and written
   * unencrypted.
   */
  private void generateDbName(Context context)
  {
    String packageName = context.getPackageName();
    String folder = calculateHash(packageName);
    folder = "." + folder;
    this._dbFolderName = folder;
    byte[] key = "PLACEHOLDER_DB_KEY".getBytes();
    try
    {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] md5Bytes = md5.digest(key);
      SecretKey secretKey = new SecretKeySpec(md5Bytes, "AES");
      key = secretKey.getEncoded();
    }
    catch (Throwable e)
    {
    }
    this._skeySpec = new SecretKeySpec(key, "AES");
    try
    {
      this._cipher = Cipher.getInstance("AES");
    }
    catch (NoSuchAlgorithmException e)
    {
    }
    catch (NoSuchPaddingException e)
    {
    }
  }

  /**
   * Registers the install as type 4 with an empty code when the older activation flag is set and
   * the old serial class still knows a device id.
   */
  private void loadFromOldActivation(Context context)
  {
    if (ActivationManager.isActivated(context))
    {
      AndroidSerialNumber serialNumber = new AndroidSerialNumber(context);
      serialNumber.Init(MSSNKeyFunctions.DEVICE_SYMBIAN, (short)this._numTrialDays);
      if (serialNumber.hasDeviceId())
      {
        this._registered = true;
        this._activationType = 4;
        this._activationMailCode = "";
        this._deviceId = serialNumber.GetDeviceId();
      }
    }
  }

  /**
   * Copies the registered or unregistered state from the older serial store. It then deletes that
   * store so the migration runs only once.
   */
  private void loadFromOldRegistration(Context context, short p, short s, short v)
  {
    AndroidSerialNumber serialNumber = new AndroidSerialNumber(context);
    serialNumber.Init(MSSNKeyFunctions.DEVICE_SYMBIAN, (short)this._numTrialDays);
    if (serialNumber.hasDeviceId())
    {
      serialNumber.LoadInstance(p, s, v);
      serialNumber.CheckRegistered();
      if (serialNumber.IsRegistered())
      {
        MSSNKeyFunctions.Key key = serialNumber.getKey();
        String keyString = MSSNKeyFunctions.keyToString(key);
        this._registered = true;
        this._activationType = 3;
        this._activationMailCode = keyString;
        this._deviceId = serialNumber.GetDeviceId();
        this._firstDay = serialNumber.getFirstDay();
      }
      else
      {
        this._deviceId = serialNumber.GetDeviceId();
        this._firstDay = serialNumber.getFirstDay();
        this._activationType = 0;
        this._activationMailCode = null;
        this._registered = false;
      }
      serialNumber.delete();
    }
  }

  /**
   * Tries IMEI, then Wi-Fi MAC, then the build serial, then a random UUID, and stores only the
   * hash. With the UUID fallback, the id changes whenever the saved record is lost.
   */
  private String generateDeviceId(Context context)
  {
    String deviceId = getImei(context);
    if (deviceId == null)
      deviceId = getMacAddress(context);
    if (deviceId == null)
      deviceId = getSerialNumber(context);
    if (deviceId == null)
      deviceId = generateRandomId(context);
    Log.v("SerialNumber2", "Device Id is |" + deviceId + "|");
    return calculateHash(deviceId);
  }

  /**
   * SHA-1 gives 20 bytes, which encode to 28 URL-safe Base64 characters including one padding '='.
   */
  private String calculateHash(String value)
  {
    MessageDigest sha1 = null;
    try
    {
      sha1 = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e)
    {
      Log.e("myapp", "Error initializing SHA1 message digest");
    }
    try
    {
      sha1.update(value.getBytes("ASCII"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    // 10 = Base64.URL_SAFE | Base64.NO_WRAP
    return Base64.encodeToString(sha1.digest(), 10);
  }

  private String generateRandomId(Context context)
  {
    return UUID.randomUUID().toString();
  }

  private String getSerialNumber(Context context)
  {
    String serial = null;
    // Build.SERIAL exists only from API level 9, so older devices fall through to the random id.
    if (Build.VERSION.SDK_INT >= 9)
      serial = Build.SERIAL;
    return serial;
  }

  private String getMacAddress(Context context)
  {
    String result = null;
    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
    if (wifiManager != null)
    {
      try
      {
        Log.v("SerialNumber2", "Wifi manager found.");
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null)
        {
          result = wifiInfo.getMacAddress();
          Log.v("SerialNumber2", "Mac address is |" + result + "|");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }

  private String getImei(Context context)
  {
    String deviceId = null;
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
    // Phone type 0 is PHONE_TYPE_NONE, so devices without telephony skip the IMEI lookup.
    if ((telephonyManager != null) && (telephonyManager.getPhoneType() != 0))
    {
      Log.v("SerialNumber2", "Device type is " + telephonyManager.getPhoneType());
      deviceId = telephonyManager.getDeviceId();
      Log.v("SerialNumber2", "Device id from phone is |" + deviceId + "|");
    }
    return deviceId;
  }

  /**
   * Reads the private file first, then each external copy in turn until one yields a device id. A
   * null _deviceId on return means no readable record exists.
   */
  private void load(Context context)
  {
    this._deviceId = null;
    try
    {
      FileInputStream in = context.openFileInput(".mssnDatabase2");
      loadFromFile(in);
    }
    catch (FileNotFoundException e)
    {
    }
    if (this._deviceId == null)
    {
      // Fall back to the copies kept on external storage
      ArrayList sdCards = SdEnvironment.enumExternalStorages(context, false);
      Iterator iterator = sdCards.iterator();
      do
      {
        if (!iterator.hasNext())
          break;
        String card = (String)iterator.next();
        File sdFile = getSdKeysFile(context, card);
        if (sdFile.exists())
          try
          {
            FileInputStream sdIn = new FileInputStream(sdFile);
            loadFromFile(sdIn);
          }
          catch (FileNotFoundException e)
          {
          }
      }
      while (this._deviceId == null);
    }
  }

  private final File getSdKeysFile(Context context, String card)
  {
    String path = card;
    if (!path.endsWith("/"))
      path = path + "/";
    // The record file is named .nomedia inside the hidden per-package folder.
    File file = new File(path + this._dbFolderName + "/" + ".nomedia");
    return file;
  }

  /**
   * The layout must match saveToFile exactly: UTF device id, int first day, boolean registered,
   * int type, then the UTF code only when the type is non-zero. Any read error clears _deviceId,
   * so a truncated or undecryptable file counts as absent.
   */
  private void loadFromFile(FileInputStream fileStream)
  {
    InputStream in = null;
    DataInputStream data = null;
    try
    {
      in = fileStream;
      if (this._cipher != null)
        try
        {
          // Mode 2 is Cipher.DECRYPT_MODE. If init fails, the file is read as plain data.
          this._cipher.init(2, this._skeySpec);
          in = new CipherInputStream(in, this._cipher);
        }
        catch (Throwable e)
        {
        }
      data = new DataInputStream(in);
      this._deviceId = data.readUTF();
      this._firstDay = data.readInt();
      this._registered = data.readBoolean();
      this._activationType = data.readInt();
      if (this._activationType != 0)
        this._activationMailCode = data.readUTF();
    }
    catch (Throwable e)
    {
      this._deviceId = null;
    }
    finally
    {
      if (data != null)
        try
        {
          data.close();
        }
        catch (IOException e)
        {
        }
      // Closes the decrypting wrapper and the raw stream separately in case the data stream was
      // never created.
      if ((in != fileStream) && (in != null))
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
      if (fileStream != null)
        try
        {
          fileStream.close();
        }
        catch (IOException e)
        {
        }
    }
  }

  /**
   * Does nothing without a device id. Each external copy is deleted and recreated after its folder
   * is made, so a stale file never remains.
   */
  private void save(Context context)
  {
    if (this._deviceId != null)
    {
      try
      {
        FileOutputStream out = context.openFileOutput(".mssnDatabase2", 0);
        saveToFile(out);
      }
      catch (FileNotFoundException e)
      {
      }
      ArrayList sdCards = SdEnvironment.enumExternalStorages(context, false);
      Iterator iterator = sdCards.iterator();
      while (iterator.hasNext())
      {
        String card = (String)iterator.next();
        File sdFile = getSdKeysFile(context, card);
        sdFile.getParentFile().mkdirs();
        sdFile.delete();
        try
        {
          FileOutputStream sdOut = new FileOutputStream(sdFile);
          saveToFile(sdOut);
        }
        catch (FileNotFoundException e)
        {
        }
      }
    }
  }

  private void saveToFile(FileOutputStream fileStream)
  {
    OutputStream out = null;
    DataOutputStream data = null;
    try
    {
      out = fileStream;
      if (this._cipher != null)
        try
        {
          // Mode 1 is Cipher.ENCRYPT_MODE.
          this._cipher.init(1, this._skeySpec);
          out = new CipherOutputStream(out, this._cipher);
        }
        catch (Throwable e)
        {
        }
      data = new DataOutputStream(out);
      data.writeUTF(this._deviceId);
      data.writeInt(this._firstDay);
      data.writeBoolean(this._registered);
      data.writeInt(this._activationType);
      if (this._activationType != 0)
        data.writeUTF(this._activationMailCode);
      // Closing is needed to flush the cipher's final block; without it the file could not be
      // decrypted.
      data.close();
    }
    catch (Throwable e)
    {
      if (data != null)
        try
        {
          data.close();
        }
        catch (IOException e1)
        {
        }
    }
  }

  private int getCurrentDay()
  {
    // Whole UTC days since the epoch; for example, 1.5 days in milliseconds truncates to 1.
    return (int)(System.currentTimeMillis() / 86400000L);
  }

  public synchronized boolean isRegistered()
  {
    return this._registered;
  }

  /**
   * For example, with 30 trial days, firstDay 100 and today 110, the result is 20. On day 130 it
   * is 0, so firstDay becomes -1 and is saved, and every later call returns 0. A clock set before
   * firstDay also yields 0 and triggers the same marking.
   */
  public synchronized int daysLeft()
  {
    int today = getCurrentDay();
    int daysLeft = 0;
    if ((this._firstDay >= 0) && (today >= this._firstDay))
      daysLeft = this._numTrialDays - (today - this._firstDay);
    if (daysLeft < 0)
      daysLeft = 0;
    // Once the trial is over, mark it permanently expired
    if ((daysLeft == 0) && (this._firstDay != -1))
    {
      this._firstDay = -1;
      Context context = (Context)this._context.get();
      if (context != null)
        save(context);
    }
    return daysLeft;
  }

  public synchronized boolean isExpired()
  {
    // Registered installs never expire; because of short-circuiting, daysLeft and its save run
    // only for unregistered ones.
    return (!this._registered) && (daysLeft() == 0);
  }

  public synchronized String getDeviceId()
  {
    return this._deviceId;
  }

  public synchronized int trialDays()
  {
    int today = getCurrentDay();
    if ((this._firstDay >= 0) && (today >= this._firstDay))
      return today - this._firstDay;
    // Reached once the trial is marked over or the clock is behind firstDay, so the result is
    // always larger than the trial length.
    return this._numTrialDays + 1;
  }

  /**
   * Accepts exactly 13 ASCII digits; any other length or character is rejected.
   */
  public static boolean isCode(String code)
  {
    if (code.length() == 13)
    {
      for (int i = 0; i < 13; i++)
      {
        char ch = code.charAt(i);
        if ((ch < '0') || (ch > '9'))
          return false;
      }
      return true;
    }
    return false;
  }

  /**
   * A 13-digit code is stored as key activation (2), anything else as email activation (1). The
   * new state is saved immediately.
   */
  public synchronized void setRegistered(String code)
  {
    this._activationMailCode = code;
    if (isCode(code))
      this._activationType = 2;
    else
      this._activationType = 1;
    this._registered = true;
    Context context = (Context)this._context.get();
    if (context != null)
      save(context);
  }

  private void setPreloadVersionWOSave()
  {
    this._activationMailCode = "";
    this._activationType = 5;
    this._registered = true;
  }

  public synchronized void setPreloadVersion()
  {
    setPreloadVersionWOSave();
    Context context = (Context)this._context.get();
    if (context != null)
      save(context);
  }

  /**
   * Reads the first 13 characters of the bundled key resource. It returns null when the resource
   * is missing, shorter than 13 characters or contains a non-digit among them. Anything after the
   * 13th character is ignored.
   */
  public String getPredefinedKey()
  {
    String key = null;
    InputStream in = null;
    try
    {
      in = getClass().getResourceAsStream("/Resources/" + "key");
      if (in != null)
      {
        StringBuilder result = new StringBuilder(13);
        int i = 0;
        while (i < 13)
        {
          int ch = in.read();
          if ((ch < 48) || (ch > 57))
            return key;
          result.append((char)ch);
          i++;
        }
        if (result.length() == 13)
          key = result.toString();
      }
    }
    catch (Throwable e)
    {
    }
    finally
    {
      if (in != null)
        try
        {
          in.close();
        }
        catch (Throwable e)
        {
        }
    }
    return key;
  }
}
