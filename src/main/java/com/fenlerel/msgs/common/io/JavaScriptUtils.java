/*
 * Builds JavaScript call expressions from Java values and runs them in a WebView. a2js renders the
 * arguments as JSON-style literals, and call evaluates the result through a javascript: URL posted
 * to the view.
 */
package com.fenlerel.msgs.common.io;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScriptUtils {

    /**
     * Joins the namespace and function with a dot, so ns and f give ns.f(...).
     */
    public static String a2js(String namespace, String functionName, Object ... args) {
        return a2js(namespace + "." + functionName, args);
    }

    /**
     * Numbers and JSON values are inserted verbatim. Arguments of any other type are dropped,
     * together with the comma before them.
     */
    public static String a2js(String functionName, Object ... args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg: args) {
            int start = builder.length();
            builder.append(start == 0 ? "" : ", ");
            if (arg == null) {
                builder.append("null");
            } else if (isNumber(arg)) {
                builder.append(arg);
            } else if (arg instanceof String) {
                // quoted and escaped as a JS string literal
                builder.append(JSONObject.quote((String) arg));
            } else if (arg instanceof JSONObject || arg instanceof JSONArray) {
                builder.append(arg);
            } else {
                // Example: a2js("f", 1, true, "x") drops the Boolean and gives f(1, "x").
                builder.setLength(start);
            }
        }
        return functionName + "(" + builder + ")";
    }

    public static void call(final WebView webView, final String functionName, final Object ... args) {
        // Building and loading happen inside the posted Runnable, so call may be invoked from any
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                String js = a2js(functionName, args);
                webView.loadUrl("javascript:" + js);
            }
        });
    }

    private static boolean isNumber(Object arg) {
        // Matches exact classes only, so Short, Byte, BigDecimal and other Number types fall
        // through to the drop branch.
        for (Class clazz : new Class[]{Long.class, long.class, Integer.class, int.class, Float.class, float.class, Double.class, double.class}) {
            if (arg.getClass().equals(clazz)) return true;
        }
        return false;
    }
}
