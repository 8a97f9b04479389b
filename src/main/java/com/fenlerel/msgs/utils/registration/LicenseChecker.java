/*
 * Determines a license level by querying content providers of other installed packages, and caches
 * the answer until a license-change broadcast or a reset. findOfficeLicenseProviders keeps
 * packages whose names start with one of two fixed prefixes and that export the activity named by
 * GO_PREMIUM_ACTIVITY_NAME, collecting their provider authorities ending in .license. getLicense
 * queries each authority and keeps the highest valid level. onActivityCreate registers the change
 * receiver and onActivityDestroy unregisters it, and startBuyPremium uses the resulting package
 * name to open that package's upgrade screen.
 */
package com.fenlerel.msgs.utils.registration;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class LicenseChecker
{
    private static String GO_PREMIUM_ACTIVITY_NAME = "com.fenlerel.office.GoPremium.GoPremium";
    
    /**
     * Levels are ordered so that a larger number wins when several packages answer.
     */
    public static final int LICENSE_FREE    = 0;
    public static final int LICENSE_PRO     = 1;
    public static final int LICENSE_PREMIUM = 2;

    /**
     * Marks the absence of a valid answer; it is below every real level, so any valid reply
     * replaces it.
     */
    private static final int LICENSE_UNKNOWN = -1;
    
    /**
     * Inclusive range of accepted provider values; anything outside it is treated as
     * LICENSE_UNKNOWN.
     */
    private static final int LICENSE_MIN = LICENSE_FREE;
    private static final int LICENSE_MAX = LICENSE_PREMIUM;
    
    public static final String LICENSE_CHANGE = 
            "com.fenlerel.office.license.change";

    /**
     * licenseType is one of the three public levels; packageName is the package that supplied it,
     * or null when none did.
     */
    public static class LicenseResult
    {
        public int licenseType;
        public String packageName;
    }

    /**
     * Cached result shared by getLicense and cleared by the receiver, resetCachedResult and
     * onActivityDestroy.
     */
    private LicenseResult result        = null;
    private Runnable      runOnLicenseChange = null;

    public LicenseChecker(Runnable runOnLicenseChange)
    {
        this.runOnLicenseChange = runOnLicenseChange;
    }
    
    public LicenseChecker()
    {
        this(null);
    }

    /**
     * The cache is cleared before the callback so that a getLicense call inside the callback
     * computes a fresh answer.
     */
    BroadcastReceiver licenseChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context cntxt, Intent intnt)
        {
            if (intnt.getAction().equals(LICENSE_CHANGE))
            {
                result = null;
                if (runOnLicenseChange != null)
                {
                    runOnLicenseChange.run();
                }
            }
        }
    };

    /**
     * Computes the license first and then listens for change broadcasts; the same receiver object
     * is registered, so each call must be balanced by onActivityDestroy.
     */
    public void onActivityCreate(final Context context)
    {
        getLicense(context);
        IntentFilter filter = new IntentFilter(LICENSE_CHANGE);
        context.registerReceiver(licenseChangeReceiver, filter);
    }

    public void onActivityDestroy(final Context context)
    {
        context.unregisterReceiver(licenseChangeReceiver);
        result = null;
    }

    public void resetCachedResult()
    {
        result = null;
    }

    /**
     * Returns the cached object when present; otherwise a new object is cached before it is
     * filled. The highest level wins and ties keep the first authority found; no valid answer
     * gives LICENSE_FREE with a null package name.
     */
    public LicenseResult getLicense(final Context context)
    {
        final LicenseResult result;
        if (this.result != null)
        {
            result = this.result;
        }
        else
        {
            result = new LicenseResult();
            this.result = result;
    
            int license = LICENSE_UNKNOWN;
            final ContentResolver cr = context.getContentResolver();
            final String authorities[] = findOfficeLicenseProviders(context);
            for (final String auth : authorities)
            {
                final int l = getLicenseForAuthority(cr, auth);
                if (l > license)
                {
                    license = l;
                    result.packageName = auth;
                }
            }
            if (license == LICENSE_UNKNOWN)
                license = LICENSE_FREE;
            result.licenseType = license;
            if (result.packageName != null  )
            {
                final String auth = result.packageName;
                try
                {
                    // Turns the authority into a package name by dropping the .license suffix,
                    // e.g. a.b.license becomes a.b.
                    result.packageName = auth.substring(0, auth.length() - ".license".length());
                }
                catch (Throwable t)
                {
                    result.packageName = null;
                }
            }
        }
        return result;
    }
    
    /**
     * Does nothing for premium results or when no package was found. It first tries an explicit
     * intent to the activity named by GO_PREMIUM_ACTIVITY_NAME in that package, and if that
     * throws, launches the package's main activity instead.
     */
    public static void startBuyPremium(final Context context, final LicenseChecker.LicenseResult lic)
    {
        if (lic.licenseType != LicenseChecker.LICENSE_PREMIUM && lic.packageName != null)
        {
            boolean started = false;
            try
            {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setClassName(lic.packageName, GO_PREMIUM_ACTIVITY_NAME);
                context.startActivity(it);
                started = true;
            }
            catch (Throwable t1)
            {
            }
            if (!started)
            {
                try
                {
                    Intent it = context.getPackageManager().getLaunchIntentForPackage(lic.packageName);
                    context.startActivity(it);
                }
                catch (Throwable t2)
                {
                    t2.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Adds every authority of the package that ends in .license, skipping null providers and null
     * authorities.
     */
    private static void findLicenseProvider(PackageInfo packageInfo,
            ArrayList<String> list)
    {
        if (packageInfo.providers != null)
        {
            for (final ProviderInfo providerInfo : packageInfo.providers)
            {
                if (providerInfo != null && providerInfo.authority != null)
                {
                    if (providerInfo.authority.endsWith(".license"))
                    {
                        list.add(providerInfo.authority);
                    }
                }
            }
        }
    }
    
    /**
     * Only an exported activity whose name equals the full class name exactly counts.
     */
    private static boolean hasGoPremiumActivity(PackageInfo packageInfo)
    {
        if (packageInfo.activities != null)
        {
            for (ActivityInfo ai : packageInfo.activities)
            {
                if (ai.exported && GO_PREMIUM_ACTIVITY_NAME.equals(ai.name)) return true;
            }
        }
        return false;
    }

    private static String[] findOfficeLicenseProviders(final Context context)
    {
        final ArrayList<String> authorities = new ArrayList<String>();
        
        final PackageManager pkgM = context.getPackageManager();
        
        // This listing carries no provider or activity details, so matching packages are fetched
        // again below with those flags.
        final List<PackageInfo> allPackages = pkgM.getInstalledPackages(0);
        
        if (allPackages != null)
        {
            for (PackageInfo packageInfo : allPackages) 
            {
                if (packageInfo != null &&
                    (packageInfo.packageName.startsWith("com.fenlerel.office") ||
                     packageInfo.packageName.startsWith("com.fenlerel.editor")))
                {
                    try
                    {
                        // A package removed between the listing and this lookup throws
                        // NameNotFoundException and is skipped.
                        packageInfo = pkgM.getPackageInfo(packageInfo.packageName, 
                                PackageManager.GET_PROVIDERS | PackageManager.GET_ACTIVITIES);
                        if (hasGoPremiumActivity(packageInfo))
                            findLicenseProvider(packageInfo, authorities);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                    }
                }
            }
        }
        
        final String[] result = new String[authorities.size()];
        return authorities.toArray(result);
    }
    
    private static int getLicenseForAuthority(ContentResolver cr, String auth)
    {
        Cursor c = null;
        try
        {
            int result         = LICENSE_UNKNOWN;
            Uri uri = Uri.parse("content://" + auth + "/");
            c = cr.query(uri, null, null, null, null);
            // The provider must return at least one row with exactly one column; the int in the
            // first row is taken as the level.
            if (c != null && c.moveToFirst() && c.getColumnCount() == 1)
            {
                result = c.getInt(0);
                if (result < LICENSE_MIN || result > LICENSE_MAX)
                {
                    result = LICENSE_UNKNOWN;
                }
            }
            return result;
        }
        catch (SecurityException s)
        {
            // Permission errors propagate to the caller of getLicense; every other failure counts
            // as no answer.
            throw s;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return LICENSE_UNKNOWN;
        }
        finally
        {
            // The cursor is closed on every path, including the rethrow.
            if (c != null)
            {
                c.close();
            }
        }
    }
}
