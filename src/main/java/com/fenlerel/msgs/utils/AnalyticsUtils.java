/*
 * Wraps the Google Analytics EasyTracker to send screen views, events and activity start and stop.
 * activityStart and activityStop bracket an activity's visible time for the tracker. startActivity
 * also turns the launching intent's data URI into campaign fields and sends them in an app view.
 * Events come either from explicit category, action, label and value arguments or from an
 * AnalyticsItem, and their category and action are sent as enum constant names.
 */
package com.fenlerel.msgs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class AnalyticsUtils
{
    public static final MsgsLogger logger = MsgsLogger.get(AnalyticsUtils.class);
    /**
     * If this query parameter is present, the URI is treated as carrying complete campaign tags.
     */
    private static final String CAMPAIGN_SOURCE_PARAM = "utm_source";

    public static void startScreen(Context context, String screenName)
    {
        // A null tracker skips the screen view without an error.
        Tracker t = EasyTracker.getInstance(context);
        if (t != null)
        {
            // Set screen name.
            t.set(Fields.SCREEN_NAME, screenName);

            // Send a screen view.
            t.send(MapBuilder.createAppView().build());
        }
    }

    public static void startActivity(Activity activity)
    {
        EasyTracker tracker = EasyTracker.getInstance(activity);

        Intent intent = activity.getIntent();
        // The launching intent's data URI serves as the referrer. An intent without data sends no
        // extra hit.
        Uri referrer = intent.getData();
        if (referrer != null)
        {
            // This campaign hit is sent before activityStart is reported for the activity.
            MapBuilder paramMap = MapBuilder.createAppView().setAll(getReferrerMapFromUri(referrer));
            tracker.send(paramMap.build());

            logger.debug("Analytics referrer used! " + referrer);
        }

        if (tracker != null)
            tracker.activityStart(activity);
    }

    public static void stopActivity(Activity activity)
    {
        EasyTracker tracker = EasyTracker.getInstance(activity);

        if (tracker != null)
            tracker.activityStop(activity);
    }

    public static void event(Context context, Category category, Action action, String label, Long value)
    {
        EasyTracker tracker = EasyTracker.getInstance(context);

        // A missing category or action drops the event silently. Label and value may be null.
        if (tracker == null || category == null || action == null)
            return;

        // Example: category UX, action SideMenu and a null label send the label "SideMenu", and
        // the value stays null.
        tracker.send(MapBuilder.createEvent(
                category.name(), /* Event category (required) */
                action.name(), /* Event action (required) */
                label == null ? action.name() : label, /* Event label */
                value /* Event value */
            ).build());
    }

    public static void event(Context context, AnalyticsItem analyticsItem)
    {
        // Passes null as the value, so events built from an AnalyticsItem carry no value.
        event(context, analyticsItem.getCategory(), analyticsItem.getAction(), analyticsItem.getLabel(), null);
    }

    /**
     * Builds campaign fields from a referrer URI. With tagged URIs the tags are used as they are.
     * With plain URIs the host becomes the source. Anything else gives an empty map.
     */
    private static Map<String, String> getReferrerMapFromUri(Uri referrer)
    {
        MapBuilder paramsMap = new MapBuilder();

        // If no referrer uri, short-circuit and return a map with no params.
        if (referrer == null)
        {
            return paramsMap.build();
        }

        String referrerString = referrer.toString();

        // Example: a URI whose query contains utm_source keeps all of its campaign tags and takes
        // the first branch, even if it also has an authority.
        if (referrer.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null)
        {
            // The uri carries campaign parameters, use them as they are.
            paramsMap.setCampaignParamsFromUrl(referrerString);
        }
        else if (referrer.getAuthority() != null)
        {
            // Create a custom campaign with campaign source set to referrer authority
            // and medium to "referral".
            paramsMap.set(Fields.CAMPAIGN_MEDIUM, "referral");
            paramsMap.set(Fields.CAMPAIGN_SOURCE, referrer.getAuthority());
        }

        // A URI with neither utm_source nor an authority reaches this line with nothing set and
        // returns an empty map.
        return paramsMap.build();
    }

    /**
     * Sent through name(), so renaming a constant changes the category string that is reported.
     */
    public enum Category
    {
        UX,
        Editing,
        Launch,
    }

    /**
     * Also sent through name(). The grouping comments only order the constants and are not checked
     * against Category.
     */
    public enum Action
    {
        // UX
        Generic,
        ButtonPressed,
        SideMenu,
        OverflowMenu,
        PerspectiveToolbar,
        LayerTable,

        // Editing
        Brush,
        Selection,
        TransformLayer,
        TransformMask,
        TransformText,
        TransformSelection,
        TextTool,
        Zoom,
        Erase,
        CropTransform,
        CropCreate,
        ColorPicker,
        Filtering,

        // Launch
        RestoreSession,
        GetContent,
        ViewContent,
        ShareToPS,
    }

    /**
     * event takes labels as plain strings, so these names are sent only when a caller passes their
     * name().
     */
    public enum Label
    {
        interaction,
        buttons,
        filters
    }
}
