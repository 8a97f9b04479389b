/*
 * Decides whether the app is paid for and whether an expired trial earns a one-time grace period
 * after an app update. Both methods create the SerialNumber2 singleton on demand with the same
 * arguments, so either may be called first. checkExtendedTrial keeps two preference values: the
 * version code last seen while the trial was still running, and the moment the extension began.
 */
package com.fenlerel.msgs.ui.registration.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.fenlerel.msgs.ui.registration.TargetConfig;
import com.fenlerel.msgs.ui.registration.registration2.SerialNumber2;

import java.util.Calendar;

public class TrialManager
{
  public static boolean isPurchased(Context context)
  {
    SerialNumber2 serialNumber = SerialNumber2.getInstance();
    if (serialNumber == null)
    {
      // init builds the instance only when none exists, so reading getInstance again afterwards
      // returns a usable object.
      SerialNumber2.init(context, TargetConfig.trialPeriod, (short)1176, (short)0, (short)2);
      serialNumber = SerialNumber2.getInstance();
    }
    return serialNumber.isRegistered();
  }

  public static boolean checkExtendedTrial(Context context)
  {
    boolean withinExtension = false;
    SerialNumber2 serialNumber = SerialNumber2.getInstance();
    if (serialNumber == null)
    {
      SerialNumber2.init(context, TargetConfig.trialPeriod, (short)1176, (short)0, (short)2);
      serialNumber = SerialNumber2.getInstance();
    }
    SharedPreferences prefs = context.getSharedPreferences(TrialManager.class.getName(), 0);
    boolean trialExtended;
    try
    {
      // isExpired goes through daysLeft, which may mark the stored record as permanently expired.
      if (serialNumber.isExpired())
      {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        // The extension is only granted once the app was updated after the trial ran out
        if (prefs.getInt(SharedPreferencesNames.lastOpenedVersion.name(), 0) < versionCode)
        {
          if (prefs.contains(SharedPreferencesNames.trialExtended.name()))
          {
            long extensionStart = prefs.getLong(SharedPreferencesNames.trialExtended.name(), 0L);
            long elapsed = Calendar.getInstance().getTimeInMillis() - extensionStart;
            // For example, with extendedTrialPeriod 7 the limit is 604800000 ms, so the extension
            // lapses 7 days after the stored start time.
            if (elapsed < TargetConfig.extendedTrialPeriod * 86400000L)
              withinExtension = true;
            trialExtended = withinExtension;
          }
          else
          {
            // This is the first expired launch on a newer version, so the extension starts now and
            // is granted.
            long now = Calendar.getInstance().getTimeInMillis();
            prefs.edit().putLong(SharedPreferencesNames.trialExtended.name(), now).apply();
            trialExtended = true;
          }
        }
        else
        {
          trialExtended = false;
        }
      }
      else
      {
        // While the trial is running, remember the current version so that a later update can be
        // detected once it expires.
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        prefs.edit().putInt(SharedPreferencesNames.lastOpenedVersion.name(), versionCode).apply();
        trialExtended = false;
      }
    }
    catch (PackageManager.NameNotFoundException ex)
    {
      // The app's own package should always resolve, so this failure is rethrown unchecked instead
      // of being declared.
      throw new RuntimeException(ex);
    }
    return trialExtended;
  }

  public static enum SharedPreferencesNames
  {
    lastOpenedVersion, trialExtended;
  }
}
