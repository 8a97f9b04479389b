/*
 * Abstracts a readable node that is either a path in the app's bundled assets or a file on disk,
 * so loaders can walk directories and open streams the same way. Children and find results come
 * back as the same kind of Source as their parent. Only the asset variant uses the Context
 * argument.
 */
package com.fenlerel.msgs.common.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public interface Source {
	boolean isDirectory(Context context);

	String getName();

	InputStream openStream(Context context) throws Throwable;

	List<Source> listChildren(Context context);

	Source find(final String relativeName);

	class Asset implements Source {
		protected String path;

		public Asset(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}

		@Override
		public boolean isDirectory(Context context) {
			try {
				InputStream in = context.getAssets().open(path);
				in.close();
				return false;
			} catch (IOException e) {
				return true;
			}
		}

		@Override
		public InputStream openStream(Context context) throws Throwable {
			return context.getAssets().open(path);
		}

		@Override
		public String getName() {
			// Keeps only the last path segment, so "brushes/round.png" gives "round.png".
			return new File(path).getName();
		}

		@Override
		public List<Source> listChildren(Context context) {
			List<Source> result = new ArrayList<Source>();
			try {
				String[] children = context.getAssets().list(path);
				if(children == null) return result;
				// Robolectric's asset manager lists nested files as "dir/file": keep each direct child once.
				Set<String> names = new LinkedHashSet<String>();
				for(String child : children) names.add(child.split("/")[0]);
				for(String child : names) result.add(new Asset(path + "/" + child));
			}
			catch(IOException e) {}
			return result;
		}

		@Override
		public Source find(final String relativeName) {
			// Builds the child path without checking that it exists, unlike FS.find, which returns
			// null for a missing file.
			return new Asset(path + "/" + relativeName);
		}

	}

	class FS implements Source {
		File file;

		public FS(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		@Override
		public boolean isDirectory(Context context) {
			return file.isDirectory();
		}

		@Override
		public InputStream openStream(Context context) throws Throwable {
			return new FileInputStream(file);
		}

		@Override
		public String getName() {
			return file.getName();
		}

		@Override
		public List<Source> listChildren(Context context) {
			// listFiles gives null when the file is not a directory or cannot be read, and both
			// cases return an empty list.
			File[] files = file.listFiles();
			List<Source> result = new ArrayList<Source>();
			if(files != null) for(File fi : files) result.add(new FS(fi));
			return result;
		}

		@Override
		public Source find(final String relativeName) {
			File result = new File(file, relativeName);
			return result.exists() ? new FS(result) : null;
		}
	}

}
