package com.fenlerel.msgs.iap;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Constructor;

/**
 * Picks the handler implementation by class name, so implementations need no compile-time link to
 * this class.
 */
public class InAppHandlerFactory 
{ 
    public static final String DEFAULT_HANDLER_CLASS_NAME = 
            "com.fenlerel.msgs.iap.google.InAppHandlerGoogle";
    
    public static final String HANDLER_CLASS_NAME = 
            "com.fenlerel.msgs.iap.InAppHandlerEmpty";
    
    private static final String TAG = InAppHandlerFactory.class.getSimpleName();
    
    /**
     * Creates the in app handler through reflection, falling back to the
     * default handler class when the configured one cannot be built.
     * 
     * @param activity The activity for which the in app handler should be used
     * @param listener Listener for general billing events
     * @return The built handler, or null if no handler could be created
     */
    public static InAppHandler build(Activity activity, 
            InAppGeneralListener listener) 
    {
        InAppHandler inAppHandler = null;
        try {
            // The inner try covers loading the configured class; any failure there, including a
            // missing class or constructor, falls through to the default.
            try {
                Class<?> handlerClass = Class.forName(HANDLER_CLASS_NAME);
                // Every handler must expose a public constructor taking (Activity,
                // InAppGeneralListener), as InAppHandlerEmpty does.
                Constructor<?> handlerConstructor = handlerClass.getConstructor(
                        Activity.class, InAppGeneralListener.class);
                inAppHandler = (InAppHandler)handlerConstructor.newInstance(
                        activity, listener);
            } catch (Throwable e) {
                Log.w(TAG, "No InAppHandler class name in factory, using default.");

                // If the default class also cannot be built, the outer catch logs the error and
                // build returns null, so callers must handle null.
                Class<?> handlerClass = Class.forName(DEFAULT_HANDLER_CLASS_NAME);
                Constructor<?> handlerConstructor = handlerClass.getConstructor(
                        Activity.class, InAppGeneralListener.class);
                inAppHandler = (InAppHandler)handlerConstructor.newInstance(
                        activity, listener);
            }
        } catch (Throwable t) {
            // getMessage may be null.
            Log.e(TAG, t.getMessage());
        }
        
        return inAppHandler;
    }    
}
