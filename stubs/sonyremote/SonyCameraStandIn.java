/*
 * STAND-IN, not part of the app: a Sony Wi-Fi camera (Camera Remote API device) simulated on this
 * machine, for runs and tests of the camera screens. It listens on the loopback address only
 * (127.0.0.1, ports chosen by the system) and answers what the app's Sony code asks of a camera:
 *  - SSDP: an M-SEARCH datagram gets the unicast answer with the LOCATION of the device description;
 *  - GET /dd.xml: the UPnP device description with the Scalar Web API services ("guide", "camera");
 *  - POST /sony/camera: the JSON-RPC calls of SonyRemoteApi (see StandInCameraApi);
 *  - GET /liveview/liveviewstream: the liveview stream of JPEG frames;
 *  - GET /postview/pictN.jpg: the JPEGs it makes for actTakePicture (see StandInPictures).
 *
 * start() points the app at it: it sets SimpleSsdpClient's system property
 * "com.fenlerel.msgs.camera.ssdp" to getSsdpAddress(), so discovery goes to the stand-in instead of
 * 239.255.255.250:1900, and every later call follows the loopback URLs of its device description.
 * stop() leaves the property set, so a search after it (the app searches again when a remote camera
 * fails) still stays on this machine. getDeviceDescriptionUrl() is the URL CaptureActivity keeps
 * as "remoteCameraURL" and SonyRemoteCameraManager.connectToUDN fetches.
 */
package sonyremote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stand-in camera: its SSDP socket and HTTP server on 127.0.0.1.
 */
public class SonyCameraStandIn {
    public static final String FRIENDLY_NAME = "Stand-in Sony camera";
    /**
     * SimpleSsdpClient.SSDP_ADDRESS_PROPERTY: where the app sends its SSDP search.
     */
    public static final String SSDP_ADDRESS_PROPERTY = "com.fenlerel.msgs.camera.ssdp";
    private static final String SSDP_ST = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    private static final String LIVEVIEW_PATH = "/liveview/liveviewstream";
    private static final String POSTVIEW_PATH = "/postview/";
    /**
     * Liveview frame interval in ms.
     */
    private static final int LIVEVIEW_FRAME_MS = 100;

    private final String udn = "uuid:" + UUID.randomUUID();
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private DatagramSocket ssdpSocket;
    private HttpServer httpServer;
    private ExecutorService executor;
    private StandInCameraApi api;
    private volatile boolean running;

    /**
     * Opens the SSDP socket and the HTTP server on 127.0.0.1 and points the app's SSDP search at
     * them.
     */
    public synchronized void start() throws IOException {
        ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        api = new StandInCameraApi(getBaseUrl() + LIVEVIEW_PATH, getBaseUrl() + POSTVIEW_PATH);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "sony-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/dd.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "text/xml; charset=utf-8", deviceDescription().getBytes("UTF-8"));
            }
        });
        httpServer.createContext("/sony/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String service = exchange.getRequestURI().getPath().substring("/sony/".length());
                String answer = api.call(service, new String(readAll(exchange.getRequestBody()), "UTF-8"));
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
            }
        });
        httpServer.createContext(POSTVIEW_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] jpeg = api.getPicture(exchange.getRequestURI().getPath().substring(POSTVIEW_PATH.length()));
                if (jpeg == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/jpeg", jpeg);
                }
            }
        });
        httpServer.createContext(LIVEVIEW_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                streamLiveview(exchange);
            }
        });
        httpServer.start();
        running = true;
        System.setProperty(SSDP_ADDRESS_PROPERTY, getSsdpAddress());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                answerSsdp();
            }
        });
    }

    public synchronized void stop() {
        running = false;
        if (ssdpSocket != null) {
            ssdpSocket.close();
        }
        if (httpServer != null) {
            httpServer.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (api != null) {
            api.release();
        }
    }

    /**
     * "127.0.0.1:port" of the SSDP socket, the value for SimpleSsdpClient's system property.
     */
    public String getSsdpAddress() {
        return loopback.getHostAddress() + ":" + ssdpSocket.getLocalPort();
    }

    public String getDeviceDescriptionUrl() {
        return getBaseUrl() + "/dd.xml";
    }

    public String getUdn() {
        return udn;
    }

    /**
     * The JSON-RPC side: calls received, state, pictures taken.
     */
    public StandInCameraApi getApi() {
        return api;
    }

    private String getBaseUrl() {
        return "http://" + loopback.getHostAddress() + ":" + httpServer.getAddress().getPort();
    }

    /**
     * Answers every M-SEARCH for the Scalar Web API (or ssdp:all) to its sender.
     */
    private void answerSsdp() {
        byte[] buffer = new byte[2048];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdpSocket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                if (!message.startsWith("M-SEARCH")) {
                    continue;
                }
                String st = header(message, "ST");
                if (!SSDP_ST.equals(st) && !"ssdp:all".equals(st)) {
                    continue;
                }
                // The reply is sent at once and the MX header is never read, whereas a UPnP device
                // waits a random delay of up to MX seconds.
                byte[] reply = ("HTTP/1.1 200 OK\r\n"
                        + "CACHE-CONTROL: max-age=1800\r\n"
                        + "EXT:\r\n"
                        + "LOCATION: " + getDeviceDescriptionUrl() + "\r\n"
                        + "SERVER: Stand-in UPnP/1.0 SonyImagingDevice/1.0\r\n"
                        + "ST: " + SSDP_ST + "\r\n"
                        + "USN: " + udn + "::" + SSDP_ST + "\r\n"
                        + "X-AV-Physical-Unit-Info: pa=\"\"; pl=;\r\n"
                        + "X-AV-Server-Info: av=5.0; hn=\"\"; cn=\"Sony Corporation\"; mn=\"SonyImagingDevice\"; mv=\"2.0\";\r\n"
                        + "\r\n").getBytes("UTF-8");
                ssdpSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (SocketException e) {
                // Closed by stop().
                return;
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private String deviceDescription() {
        String actionListUrl = getBaseUrl() + "/sony";
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "  <device>\n"
                + "    <deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>\n"
                + "    <friendlyName>" + FRIENDLY_NAME + "</friendlyName>\n"
                + "    <manufacturer>Sony Corporation</manufacturer>\n"
                + "    <modelName>SonyImagingDevice</modelName>\n"
                + "    <UDN>" + udn + "</UDN>\n"
                + "    <av:X_ScalarWebAPI_DeviceInfo xmlns:av=\"urn:schemas-sony-com:av\">\n"
                + "      <av:X_ScalarWebAPI_Version>1.0</av:X_ScalarWebAPI_Version>\n"
                + "      <av:X_ScalarWebAPI_ServiceList>\n"
                + "        <av:X_ScalarWebAPI_Service>\n"
                + "          <av:X_ScalarWebAPI_ServiceType>guide</av:X_ScalarWebAPI_ServiceType>\n"
                + "          <av:X_ScalarWebAPI_ActionList_URL>" + actionListUrl + "</av:X_ScalarWebAPI_ActionList_URL>\n"
                + "          <av:X_ScalarWebAPI_AccessType />\n"
                + "        </av:X_ScalarWebAPI_Service>\n"
                + "        <av:X_ScalarWebAPI_Service>\n"
                + "          <av:X_ScalarWebAPI_ServiceType>camera</av:X_ScalarWebAPI_ServiceType>\n"
                + "          <av:X_ScalarWebAPI_ActionList_URL>" + actionListUrl + "</av:X_ScalarWebAPI_ActionList_URL>\n"
                + "          <av:X_ScalarWebAPI_AccessType />\n"
                + "        </av:X_ScalarWebAPI_Service>\n"
                + "      </av:X_ScalarWebAPI_ServiceList>\n"
                + "    </av:X_ScalarWebAPI_DeviceInfo>\n"
                + "  </device>\n"
                + "</root>\n";
    }

    /**
     * Sends a JPEG frame of the liveview every LIVEVIEW_FRAME_MS until the client goes away or the
     * camera stops its liveview.
     */
    private void streamLiveview(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        int sequence = 0;
        try {
            while (running && api.isLiveviewOn()) {
                byte[] jpeg = StandInPictures.liveviewFrame(sequence, api.getZoomPosition());
                out.write(StandInPictures.liveviewPacket(sequence, jpeg));
                out.flush();
                sequence++;
                Thread.sleep(LIVEVIEW_FRAME_MS);
            }
        } catch (IOException e) {
            // The client closed the stream.
        } catch (InterruptedException e) {
            // stop()
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // Gone already.
            }
            exchange.close();
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon != -1 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
