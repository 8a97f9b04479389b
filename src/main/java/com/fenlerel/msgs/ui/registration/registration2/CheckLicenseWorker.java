/*
 * Runs on a background thread, asks the activation server whether a key is valid for a device, and
 * reports the one-character answer to a listener. run resets the flags and delegates to doRun,
 * which does a blocking GET and reads a single byte. Any exception or non-2xx response turns into
 * licenseCheckError. cancel only suppresses later callbacks and does not interrupt the request.
 */
package com.fenlerel.msgs.ui.registration.registration2;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.fenlerel.msgs.ui.registration.registration.RegistrationDialog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckLicenseWorker extends Thread
{
  private Context _context;
  private String _deviceId;
  private boolean _error;
  private String _key;
  /**
   * Volatile because cancel is called from another thread while run is still executing.
   */
  private volatile boolean _canceled;
  private CheckLicenseListener _listener;

  public CheckLicenseWorker(Context context, CheckLicenseListener listener, String key, String deviceId)
  {
    this._context = context;
    this._listener = listener;
    this._key = key;
    this._deviceId = deviceId;
  }

  public void run()
  {
    this._canceled = false;
    this._error = false;
    try
    {
      doRun();
    }
    catch (Throwable t)
    {
      if ((!this._canceled) && (this._listener != null))
        this._listener.licenseCheckError(t);
    }
  }

  private void doRun()
    throws IOException
  {
    String url = String.format("https://activation.example/officesuitepro_keys2.php?imei=%1$s&key=%2$s&platform=16&pid=1176", new Object[] { this._deviceId, this._key });
    // Appends the device and manufacturer query parameters that RegistrationDialog builds for this
    // context.
    String params = RegistrationDialog.formatUpdatesUrl(this._context, "device=%3$s&manufacturer=%4$s&", "");
    url = url + "&" + params;
    HttpGet request = new HttpGet(url);
    HttpClient httpClient = new DefaultHttpClient();
    HttpResponse response = httpClient.execute(request);
    // Set before the response is inspected, so a non-2xx status or a missing entity falls through
    // to the network error report below.
    this._error = true;
    if (response.getStatusLine().getStatusCode() / 100 == 2)
    {
      HttpEntity entity = response.getEntity();
      if (entity != null)
      {
        InputStream stream = entity.getContent();
        // Only the first byte of the body counts; an empty body gives -1, which is passed on
        // unchanged.
        int result = stream.read();
        try
        {
          stream.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
        this._error = false;
        // The server answers with a single digit character
        if ((result >= 48) && (result <= 57))
          result -= 48;
        if (!this._canceled)
          handleResult(result);
      }
    }
    if ((this._error) && (!this._canceled) && (this._listener != null))
      this._listener.licenseCheckError(new NetworkErrorException("Activation failed."));
  }

  private void handleResult(int result)
  {
    if (this._listener != null)
      this._listener.licenseChecked(result);
  }

  public void cancel()
  {
    this._canceled = true;
  }

  public static abstract interface CheckLicenseListener
  {
    /**
     * These values match the digits the server returns after they have been converted in doRun.
     */
    public static final int LICENSE_VALID = 0;
    public static final int LICENSE_INVALID = 1;
    public static final int LICENSE_USED = 2;

    public abstract void licenseChecked(int result);

    public abstract void licenseCheckError(Throwable error);

    public abstract void licenseCheckCanceled();
  }
}
