/*
 * Collects the images handed to the app by an incoming Intent and turns them into local files. The
 * constructor reads one or several URIs depending on the intent action. It keeps every raw URI and
 * resolves each one to a path string through ImportManager.getImagePathFromUri. loadRequestUris
 * must then be called to turn those paths into Files, downloading remote ones into auxxDir, before
 * getImageFiles returns anything. The static helpers apply the same plain file / file: URL /
 * downloadable URL classification to a single string.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenlerel.msgs.utils.IdGenerator;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageProjectRequest
{
	public static final MsgsLogger logger = MsgsLogger.get(ImageProjectRequest.class);
	/**
	 * Every URI the intent carried, including those whose path could not be resolved, so it can be
	 * longer than requestUris.
	 */
	private List<Uri> uris;
	private File auxxDir;
	private Context context;
	/**
	 * Resolved path strings in intent order. The constructor fills them and loadRequestUris
	 * consumes them.
	 */
	private List<String> requestUris = new ArrayList<String>();
	/**
	 * Filled only by loadImageFile, so it stays empty until loadRequestUris runs. Calling that
	 * method twice appends the same images again.
	 */
	private List<File> imageFiles = new ArrayList<File>();

	public ImageProjectRequest(Context context, Intent intent, File auxxDir)
	{
		uris = new ArrayList<Uri>();

		this.auxxDir = auxxDir;
		this.context = context;
		String action = intent.getAction();
		// EDIT carries its single image in the intent data.
		if (Intent.ACTION_EDIT.equals(action))
		{
			Uri uri = intent.getData();
			if (uri != null)
			{
				uris.add(uri);
				String path = ImportManager.getImagePathFromUri(context, uri, auxxDir);
				if (path != null)
				{
					requestUris.add(path);
				}
			}
		}
		else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action))
		{
			// SEND usually carries the image in EXTRA_STREAM and VIEW in the data, so the data is
			// the fallback when the extra is absent.
			Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (uri == null)
			{
				uri = intent.getData();
			}
			if (uri != null)
			{
				uris.add(uri);
				String path = ImportManager.getImagePathFromUri(context, uri, auxxDir);
				if (path != null)
				{
					requestUris.add(path);
				}
			}
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
		{
			// This local list shadows the field, which is why the loop writes through this.uris.
			ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null)
			{
				for (Uri uri : uris)
				{
					this.uris.add(uri);
					String path = ImportManager.getImagePathFromUri(context, uri, auxxDir);
					if (path != null)
					{
						requestUris.add(path);
					}
				}
			}
		}
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<File> getImageFiles()
	{
		return imageFiles;
	}

	public List<Uri> getUris()
	{
		return uris;
	}

	/**
	 * Entries that fail to load are logged and skipped, so imageFiles can end up shorter than
	 * requestUris.
	 */
	public void loadRequestUris()
	{
		for (String string : requestUris)
		{
			loadImageFile(string);
		}
	}

	/**
	 * Returns the ORIENTATION column of the single matching row, or -1 when the query yields null
	 * or anything other than exactly one row.
	 */
	public int getOrientation(Uri imageUri)
	{
		int orientation = -1;
		String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };

		Cursor cur = context.getContentResolver().query(imageUri, orientationColumn, null, null, null);
		if ((cur != null) && (cur.getCount() == 1))
		{
			cur.moveToFirst();
			orientation = cur.getInt(0);
		}
		return orientation;
	}

	public static String loadImageName(String uri)
	{
		String imageName = null;

		try
		{
			// Existing files are checked first so plain paths are never parsed as URLs. A string
			// that is neither a file nor a URL throws MalformedURLException, which is caught
			// below.
			File f = new File(uri);
			if (f.isFile())
			{
				// uri points to file on file system.
				imageName = f.getName();
			}

			else
			{
				URL url = new URL(uri);
				String protocol = url.getProtocol();
				if ("file".equals(protocol))
				{
					// uri points to file on file system. File:// protocol
					f = new File(url.getPath());
					imageName = f.getName();
				}
				else if (ImportManager.shouldDownload(protocol))
				{
					// uri points to distant resource; the name is the last path segment
					String[] segments = url.toString().split("/");
					imageName = segments[segments.length - 1];
				}
				else
				{
					throw new RuntimeException("Unknown protocol");
				}
			}
		}
		catch (Throwable e)
		{
			logger.error("Error loading image");
			logger.error(e);
			imageName = null;
		}

		return imageName;
	}

	/**
	 * Static form of loadImageFile that returns the File instead of collecting it. A remote URL is
	 * downloaded into a newly named file under auxxDir. Any failure returns null.
	 */
	public static File loadImageFileFromPath(String path, File auxxDir)
	{
		File imageFile = null;

		try
		{
			logger.debug("will load image from path", path);

			imageFile = new File(path);
			// An existing file is returned unchanged, with no copy made.
			if (imageFile.isFile())
			{
				// uri points to file on file system.
				logger.debug("image is on file system");
			}
			else
			{
				URL url = new URL(path);
				String protocol = url.getProtocol();
				if ("file".equals(protocol))
				{
					// uri points to file on file system. File:// protocol
					imageFile = new File(url.getPath());
				}
				else if (ImportManager.shouldDownload(protocol))
				{
					// Creates the directory before the download opens its output file inside it.
					auxxDir.mkdirs();
					// uri points to distant resource. Will download to aux_file
					imageFile = new File(auxxDir, IdGenerator.generateID());
					ImportManager.downloadUrl(url, imageFile);
				}
				else
				{
					throw new RuntimeException("Unknown protocol");
				}
			}
		}
		catch (Throwable e)
		{
			logger.error("Error loading image");
			logger.error(e);
			imageFile = null;
		}

		return imageFile;
	}

	/**
	 * Classifies uri as in loadImageName and appends the resulting File to imageFiles. Errors are
	 * only logged, so that entry is dropped.
	 */
	private void loadImageFile(String uri)
	{
		try
		{
			File f = new File(uri);
			if (f.isFile())
			{
				// uri points to file on file system.
				imageFiles.add(f);
			}

			else
			{
				URL url = new URL(uri);
				String protocol = url.getProtocol();
				if ("file".equals(protocol))
				{
					// uri points to file on file system. File:// protocol
					f = new File(url.getPath());
					imageFiles.add(f);
				}
				else if (ImportManager.shouldDownload(protocol))
				{
					// uri points to distant resource. Will download to aux_file
					File auxFile = new File(auxxDir, IdGenerator.generateID());
					// If the download throws, the add below is skipped.
					ImportManager.downloadUrl(url, auxFile);
					imageFiles.add(auxFile);
				}
				else
				{
					throw new RuntimeException("Unknown protocol");
				}
			}
		}
		catch (Throwable e)
		{
			logger.error(e);
		}
	}
}
