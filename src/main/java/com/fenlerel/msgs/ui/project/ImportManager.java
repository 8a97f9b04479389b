/*
 * Converts Android URIs and URL strings into local files. getImagePathFromUri resolves content:
 * URIs through the MediaStore DATA column. When that yields nothing usable, it copies the provider
 * stream into auxxDir instead. file: URIs are used directly, but paths inside the app's data
 * directory are rejected, except those in auxxDir. downloadUrl, downloadStream and copyStream
 * write remote or stream content into a given file, and shouldDownload tells which URL protocols
 * take that route. All members are static and stateless.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImportManager
{
	private static final String SCHEME_CONTENT = "content";
	private static final String SCHEME_FILE = "file";

	public static final String URL_PROTOCOL_FILE = "file";
	private static final String URL_PROTOCOL_HTTP = "http";
	private static final String URL_PROTOCOL_HTTPS = "https";
	private static final String URL_PROTOCOL_FTP = "ftp";

	/**
	 * Both timeouts are 10 seconds, in milliseconds.
	 */
	private static final int URL_CONNECT_TIMEOUT = 10 * 1000;
	private static final int URL_READ_TIMEOUT = 10 * 1000;
	private static final int STREAM_BUFF_SIZE = 8 * 1024;
	public static final MsgsLogger logger = MsgsLogger.get(ImportManager.class);

	/**
	 * Returns an absolute path string or null. Schemes other than content and file always give
	 * null.
	 */
	public static String getImagePathFromUri(Context context, Uri uri, File auxxDir)
	{
		String result = null;
		if (uri.getScheme().equals(SCHEME_CONTENT))
		{
			String[] proj = { MediaStore.MediaColumns.DATA };
			try
			{
				Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						int column_index = cursor.getColumnIndex(proj[0]);
						result = cursor.getString(column_index);
					}
					cursor.close();
				}
				// A DATA value equal to the URI itself is not a usable path, so it is discarded
				// and the stream copy below is used instead.
				if (result != null && result.equals(uri.toString()))
				{
					result = null;
				}
				// A private path is discarded here, and the content is then copied through the
				// stream below rather than returned directly.
				if (result != null && isInPrivateDir(context, result, auxxDir))
				{
					result = null;
				}
			}
			catch (Exception e)
			{
				logger.debug("Oops, while getting media cursor:", e);

			}

			// A null or empty result copies the provider's stream into auxxDir under a generated
			// name and returns the path of that copy.
			if (result == null || result.equals(""))
			{
				try
				{
					InputStream is = context.getContentResolver().openInputStream(uri);

					File dest = new File(auxxDir, IdGenerator.generateID());
					downloadStream(dest, is);
					result = dest.getAbsolutePath();

				}
				catch (Throwable e)
				{
					logger.error(e);
					result = null;
				}
			}

		}
		else
		{
			// File paths are used directly without copying. A private path gives null, with no
			// stream fallback.
			if (uri.getScheme().equals(SCHEME_FILE))
			{
				result = uri.getPath();
				if (result != null && isInPrivateDir(context, result, auxxDir))
				{
					logger.error("Refusing to import file from application data directory");
					result = null;
				}
			}
		}

		return result;
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. auxxDir counts as not private
	 * even when it lies under dataDir. If resolution fails, the path is treated as private.
	 */
	private static boolean isInPrivateDir(Context context, String path, File auxxDir)
	{
		try
		{
			String canonical = new File(path).getCanonicalPath();
			if (auxxDir != null && isInside(canonical, auxxDir.getCanonicalPath()))
			{
				return false;
			}
			return isInside(canonical, new File(context.getApplicationInfo().dataDir).getCanonicalPath());
		}
		catch (IOException e)
		{
			return true;
		}
	}

	/**
	 * Appending the separator stops sibling prefixes from matching. With dir "/data/app",
	 * "/data/app/x" is inside but "/data/app2/x" is not.
	 */
	private static boolean isInside(String path, String dir)
	{
		return path.equals(dir) || path.startsWith(dir.endsWith(File.separator) ? dir : dir + File.separator);
	}

	/**
	 * "file" is excluded because callers handle it as a local path.
	 */
	public static boolean shouldDownload(String protocol)
	{
		return URL_PROTOCOL_FTP.equals(protocol) || URL_PROTOCOL_HTTP.equals(protocol)
				|| URL_PROTOCOL_HTTPS.equals(protocol);
	}

	public static void downloadUrl(URL aUrl, File result) throws IOException, InterruptedException
	{
		logger.debug("will download url", aUrl, "to file", result);
		URLConnection urlc = aUrl.openConnection();
		urlc.setConnectTimeout(URL_CONNECT_TIMEOUT);
		urlc.setReadTimeout(URL_READ_TIMEOUT);
		InputStream is = urlc.getInputStream();
		downloadStream(result, is);
	}

	/**
	 * Takes ownership of is and closes both streams even when the copy fails. Close errors are
	 * ignored.
	 */
	private static void downloadStream(File result, InputStream is) throws IOException, InterruptedException
	{
		OutputStream os = null;
		try
		{
			os = (OutputStream) new FileOutputStream(result);
			copyStream(is, os);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ioe)
				{
				}
			}
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}
	}

	/**
	 * Copies in 8 KiB chunks until read returns 0 or -1. Neither stream is closed here.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException, InterruptedException
	{
		byte[] buff = new byte[STREAM_BUFF_SIZE];
		while (true)
		{
			int num = is.read(buff);
			if (num <= 0)
			{
				return;
			}
			os.write(buff, 0, num);
		}
	}

}
