/*
 * Background thread that sends a device id and a license key to a licensing server over HTTP and
 * reports the answer to a listener. run wraps doRun so that any exception becomes
 * licenseCheckError, and cancel sets a volatile flag that suppresses callbacks but does not stop a
 * request in progress.
 */
package com.fenlerel.msgs.utils.registration;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckLicenseWorker extends Thread {
    
    /**
     * Receives either the result code read from the response or an error; both callbacks run on
     * the worker thread, not the caller's.
     */
    public interface CheckLicenseListener {
        public static final int LICENSE_VALID = 0;
        public static final int LICENSE_USED  = 2;
        
        public void licenseChecked(int result);
        public void licenseCheckError(Throwable e);
    }

    private Context _context;
    private CheckLicenseListener _listener;
    
    private String _deviceId;
    private String _key;
    
    private boolean _error;
    /**
     * Volatile because cancel is called from another thread while run reads the flag.
     */
    private volatile boolean _canceled;
    
    public CheckLicenseWorker(Context _context,
            CheckLicenseListener _listener,
            String _key,
            String _deviceId) {
        this._context = _context;
        this._listener = _listener;
        this._key = _key;
        this._deviceId = _deviceId;
    }

    @Override
    public void run() {
        // Both flags are reset at the start of each run, so a cancel made before the thread starts
        // has no effect.
        _canceled = false;
        _error = false;
        try {
            doRun();
        } catch (Throwable t) {
            if (!_canceled)
                if (_listener != null)
                    _listener.licenseCheckError(t);
        }
    }
    
    private void doRun() throws IOException {
        String url = String.format(
          "https://vendor.example/officesuitepro_keys2.php?imei=%1$s" +
          "&key=%2$s" +
          "&platform=16" +
          "&pid=1176",
          _deviceId, _key);
        // Extra parameters from RegistrationDialog.formatUpdatesUrl are joined to the fixed query
        // with an ampersand.
        String params = RegistrationDialog.formatUpdatesUrl(_context,
          "device=%3$s" +
          "&manufacturer=%4$s&",
          "");
        url = url + "&" + params;
        HttpGet httpRequest = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        // Failure is assumed until a 2xx response with a body is read, e.g. a 404 or a missing
        // entity leaves _error set and reports an activation error.
        _error = true;
        if (httpResponse.getStatusLine().getStatusCode() / 100 == 2) {
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream stream = entity.getContent();
                // Only the first byte of the body is used; an empty body gives -1, which is passed
                // on unchanged, and a body starting with '2' yields LICENSE_USED.
                int result = stream.read();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                _error = false;
                // a digit character is turned into its numeric value
                if (result >= '0' && result <= '9')
                  result -= '0';
                if (!_canceled)
                    handleResult(result);
            }
        }
        if (_error)
            if (!_canceled)
                if (_listener != null) {
                    _listener.licenseCheckError(
                        new NetworkErrorException("Activation failed."));
                }
    }
    
    private void handleResult(final int result) {
        if (_listener != null)
            _listener.licenseChecked(result);
    }
    
    /**
     * Only stops callbacks; the thread keeps running until the request completes.
     */
    public void cancel() {
        _canceled = true;
    }

}
