/*
 * Parses a URL-style campaign referrer query into decoded key/value pairs and keeps the raw query
 * in two private preference files. store writes it to both. sendIfPresent reports the query from
 * the first file as an analytics event, then clears that file, while the permanent copy stays for
 * loadPermanent. load and loadPermanent parse the stored query again and return null when nothing
 * is stored.
 */
package com.fenlerel.msgs.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CampaignReferrer {

    public static final String utm_campaign = "utm_campaign";
    public static final String utm_source = "utm_source";
    public static final String utm_medium = "utm_medium";
    public static final String utm_term = "utm_term";
    public static final String utm_content = "utm_content";
    public static final String gclid = "gclid";

    private static final String REFERRER = "referrer";
    private static final String REFERRER_PERMANENT = "_permanent";
    private static final String CHARSET_NAME = "UTF-8";

    private String query;
    private Map<String, String> params = new HashMap<String, String>();

    public CampaignReferrer(String query) {
        try {
            this.query = query;
            params = new HashMap<String, String>();
            // Example: "utm_source=abc&utm_term=a%20b" maps utm_source to abc and utm_term to "a
            // b"; a later duplicate key overwrites an earlier one.
            for (String keyEqualValue : query.split("&")) {
                int equalsPos = keyEqualValue.indexOf("=");
                // A pair without '=' makes indexOf return -1 and substring throw, which the catch
                // turns into a RuntimeException; even an empty query fails this way, as does a
                // null one.
                String key = keyEqualValue.substring(0, equalsPos);
                // Everything after the first '=' is the value, so "k=a=b" stores "a=b" under k.
                String value = keyEqualValue.substring(equalsPos + 1);
                params.put(key, URLDecoder.decode(value, CHARSET_NAME));
            }

        } catch (Throwable t) {
            throw new RuntimeException();
        }
    }

    /**
     * Each getter returns null when the query lacked that key.
     */
    public String getUtmCampaign() {
        return params.get(utm_campaign);
    }

    public String getUtmSource() {
        return params.get(utm_source);
    }

    public String getUtmMedium() {
        return params.get(utm_medium);
    }

    public String getUtmTerm() {
        return params.get(utm_term);
    }

    public String getUtmContent() {
        return params.get(utm_content);
    }

    public String getGclid() {
        return params.get(gclid);
    }

    public String getQuery() {
        return query;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(CampaignReferrer.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferencesPermanent(Context context) {
        return context.getSharedPreferences(CampaignReferrer.class.getSimpleName() + REFERRER_PERMANENT, Context.MODE_PRIVATE);
    }

    public static void store(Context context, CampaignReferrer campaignReferrer) {
        // commit writes synchronously, and after store both files hold the same query.
        getPreferences(context).edit().putString(REFERRER, campaignReferrer.getQuery()).commit();
        getPreferencesPermanent(context).edit().putString(REFERRER, campaignReferrer.getQuery()).commit();
    }

    public static CampaignReferrer load(Context context) {
        String query = getPreferences(context).getString(REFERRER, null);
        return (query != null) ? new CampaignReferrer(query) : null;
    }

    public static CampaignReferrer loadPermanent(Context context) {
        String query = getPreferencesPermanent(context).getString(REFERRER, null);
        return (query != null) ? new CampaignReferrer(query) : null;
    }

    public static void sendIfPresent(Context context, AnalyticsHandler analyticsHandler) {
        CampaignReferrer ref = load(context);
        if (ref != null) {
            // Category "referrer", action the utm_source (null if absent), label the whole raw
            // query.
            analyticsHandler.sendEvent(REFERRER, ref.getUtmSource(), ref.getQuery());
            // Clearing only the first file makes the event fire once per stored referrer, while
            // loadPermanent can still read it.
            getPreferences(context).edit().clear().commit();
        }
    }

}
