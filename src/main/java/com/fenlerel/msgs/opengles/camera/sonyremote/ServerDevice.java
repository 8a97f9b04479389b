package com.fenlerel.msgs.opengles.camera.sonyremote;

import android.util.Log;
import android.util.Xml;

import com.fenlerel.msgs.opengles.camera.sonyremote.utils.SimpleHttpClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A Sony camera on the network, read from its UPnP device description (the XML at the LOCATION
 * its SSDP answer gives): the friendly name, the UDN and the Scalar Web API services, each with the
 * action list URL that SonyRemoteApi posts its JSON-RPC calls under. Two devices are equal when
 * their UDNs are.
 */
public final class ServerDevice {
    private static final String TAG = ServerDevice.class.getSimpleName();

    /**
     * One service of the camera's web API, such as "camera" or "avContent".
     */
    public static final class ApiService {
        private final String name;
        private final String actionListUrl;

        ApiService(String name, String actionListUrl) {
            this.name = name;
            this.actionListUrl = actionListUrl;
        }

        public String getName() {
            return name;
        }

        /**
         * Calls of the service go to this URL + "/" + name.
         */
        public String getActionListUrl() {
            return actionListUrl;
        }
    }

    private String ddUrl;
    private String friendlyName;
    private String udn;
    private final List<ApiService> apiServices = new ArrayList<ApiService>();

    private ServerDevice(String ddUrl) {
        this.ddUrl = ddUrl;
    }

    /**
     * Downloads and reads the device description. Blocks; returns null when it cannot be
     * downloaded or read.
     *
     * @param ddUrl URL of the device description
     */
    public static ServerDevice fetch(String ddUrl) {
        try {
            String ddXml = SimpleHttpClient.httpGet(ddUrl);
            ServerDevice device = new ServerDevice(ddUrl);
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName gives the local name, so prefixed tags still match
            // below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(ddXml));
            // Reset at every start and end tag, so an end tag sees only the text right before it,
            // never a child's.
            String text = "";
            String serviceType = null;
            String actionListUrl = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    // The first friendlyName and UDN are the root device's; embedded devices follow
                    // it.
                    if ("friendlyName".equals(name) && device.friendlyName == null) {
                        device.friendlyName = text.trim();
                    } else if ("UDN".equals(name) && device.udn == null) {
                        device.udn = text.trim();
                    } else if ("X_ScalarWebAPI_ServiceType".equals(name)) {
                        serviceType = text.trim();
                    } else if ("X_ScalarWebAPI_ActionList_URL".equals(name)) {
                        actionListUrl = text.trim();
                    } else if ("X_ScalarWebAPI_Service".equals(name)) {
                        // Kept only when both type and URL were seen; both reset either way so
                        // values do not carry over to the next service.
                        if (serviceType != null && actionListUrl != null) {
                            device.apiServices.add(new ApiService(serviceType, actionListUrl));
                        }
                        serviceType = null;
                        actionListUrl = null;
                    }
                    text = "";
                }
            }
            // Without a UDN the device cannot be compared or hashed, since equals and hashCode
            // both use it, so it is dropped.
            if (device.udn == null) {
                Log.w(TAG, "No UDN in the device description at " + ddUrl);
                return null;
            }
            return device;
        } catch (IOException e) {
            Log.w(TAG, "Cannot fetch the device description at " + ddUrl + ": " + e.getMessage());
        } catch (XmlPullParserException e) {
            Log.w(TAG, "Cannot read the device description at " + ddUrl + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * The URL of the device description, with which fetch finds the camera again.
     */
    public String getDDUrl() {
        return ddUrl;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public List<ApiService> getApiServices() {
        // The list itself, not a copy, so changes by callers show in the device.
        return apiServices;
    }

    @Override
    public boolean equals(Object o) {
        // Only the UDN counts; the URL and the friendly name are not compared.
        return o instanceof ServerDevice && udn.equals(((ServerDevice) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }
}
