package com.fenlerel.msgs.opengles.camera.sonyremote;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds Sony cameras by SSDP: sends an M-SEARCH for the Scalar Web API, fetches the device
 * description of every camera that answers and reports it, on a thread of its own.
 * <p>
 * The search goes to the SSDP multicast group 239.255.255.250:1900. The system property
 * {@link #SSDP_ADDRESS_PROPERTY} ("host:port") sends it to another address instead, such as a
 * camera stand-in on this machine.
 */
public class SimpleSsdpClient {
    /**
     * Used as the log tag for every message of this class.
     */
    private static final String TAG = SimpleSsdpClient.class.getSimpleName();

    /**
     * System property with the "host:port" the M-SEARCH goes to instead of the multicast group.
     */
    public static final String SSDP_ADDRESS_PROPERTY = "com.fenlerel.msgs.camera.ssdp";

    private static final String SSDP_ADDR = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    /**
     * MX is the most seconds a device may wait before it answers, so all answers should arrive
     * well inside the 10 s search time.
     */
    private static final int SSDP_MX = 1;
    private static final String SSDP_ST = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    private static final String CAMERA_SERVICE = "camera";
    /**
     * How long answers are collected, in ms.
     */
    private static final int SSDP_RECEIVE_TIMEOUT = 10000;
    /**
     * Answers longer than this are cut to 1024 bytes, and headers past the cut are not found.
     */
    private static final int PACKET_BUFFER_SIZE = 1024;

    public interface SearchResultHandler {
        /**
         * A camera answered; called once for each.
         */
        void onDeviceFound(ServerDevice device);

        /**
         * The search time is over.
         */
        void onFinished();

        /**
         * @param isTimeout true when no camera answered in the search time, false when the search
         *                  could not be sent
         */
        void onErrorFinished(boolean isTimeout);
    }

    /**
     * Volatile because the search thread writes it and other threads read it through isSearching.
     */
    private volatile boolean searching = false;

    public boolean isSearching() {
        return searching;
    }

    /**
     * Starts a search; the handler is called from the search thread.
     */
    public void search(final SearchResultHandler handler) {
        // Set before the thread starts, so isSearching is already true when search returns.
        searching = true;
        final InetSocketAddress address = ssdpAddress();
        // The HOST header always names the multicast group, even when the property sends the
        // packet to another address.
        final byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + SSDP_ADDR + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + SSDP_MX + "\r\n"
                + "ST: " + SSDP_ST + "\r\n"
                + "\r\n").getBytes();

        new Thread() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    DatagramPacket packet = new DatagramPacket(request, request.length, address);
                    // Sent twice, as UDP may lose one.
                    socket.send(packet);
                    // The two copies are 100 ms apart, so they are less likely to be lost
                    // together.
                    Thread.sleep(100);
                    socket.send(packet);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot send the SSDP search: " + e.getMessage());
                    if (socket != null) {
                        socket.close();
                    }
                    searching = false;
                    handler.onErrorFinished(false);
                    return;
                } catch (InterruptedException e) {
                    // Only the second send is skipped.
                }

                // The search time is counted from after the sends.
                long startTime = System.currentTimeMillis();
                // Each camera may answer both copies of the search, so answers are told apart by
                // USN. All answers without a USN count as one device.
                List<String> foundUsns = new ArrayList<String>();
                boolean found = false;
                byte[] buffer = new byte[PACKET_BUFFER_SIZE];
                try {
                    while (searching) {
                        // The time left keeps the whole search at 10 s, however many answers
                        // arrive. For example, after an answer at 3200 ms the next receive waits
                        // 6800 ms.
                        long left = SSDP_RECEIVE_TIMEOUT - (System.currentTimeMillis() - startTime);
                        if (left <= 0) {
                            break;
                        }
                        // left is between 1 and 10000 here, so the cast to int keeps the value,
                        // and 0 (wait forever) is never set.
                        socket.setSoTimeout((int) left);
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(reply);
                        } catch (InterruptedIOException e) {
                            // Nobody else answered in the search time.
                            if (!found) {
                                // The return still runs the finally block, so the socket is closed
                                // and searching cleared, but onFinished is not called.
                                handler.onErrorFinished(true);
                                return;
                            }
                            break;
                        }
                        String message = new String(reply.getData(), 0, reply.getLength());
                        String usn = findParameterValue(message, "USN");
                        String location = findParameterValue(message, "LOCATION");
                        // An answer without LOCATION is skipped without recording its USN, so a
                        // later answer from that device is still handled.
                        if (location == null || foundUsns.contains(usn)) {
                            continue;
                        }
                        // The USN is recorded before the fetch, so a device whose description
                        // cannot be read is not tried again.
                        foundUsns.add(usn);
                        // This fetch happens inside the 10 s search time.
                        ServerDevice device = ServerDevice.fetch(location);
                        if (device != null && hasCameraService(device)) {
                            found = true;
                            handler.onDeviceFound(device);
                        }
                    }
                } catch (IOException e) {
                    // Once a camera has been reported, a failure here still ends with onFinished.
                    Log.e(TAG, "SSDP search failed: " + e.getMessage());
                    if (!found) {
                        handler.onErrorFinished(false);
                        return;
                    }
                } finally {
                    // Runs on every exit from the receive loop, including the returns.
                    socket.close();
                    searching = false;
                }
                handler.onFinished();
            }
        }.start();
    }

    private static InetSocketAddress ssdpAddress() {
        String hostPort = System.getProperty(SSDP_ADDRESS_PROPERTY);
        if (hostPort == null) {
            return new InetSocketAddress(SSDP_ADDR, SSDP_PORT);
        }
        int colon = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    /**
     * Devices that answer the search but offer no "camera" API service are not reported.
     */
    private static boolean hasCameraService(ServerDevice device) {
        for (ServerDevice.ApiService service : device.getApiServices()) {
            if (CAMERA_SERVICE.equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value of a header of an SSDP message, the name matched without regard to case; null when
     * absent.
     */
    private static String findParameterValue(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon != -1 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
