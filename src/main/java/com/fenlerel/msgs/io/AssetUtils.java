/*
 * Reads a whole Android asset into one string through the Context's AssetManager. It returns null
 * when the asset cannot be opened or when reading fails partway.
 */
package com.fenlerel.msgs.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
	private Context context;

	public AssetUtils(Context context) {
		this.context = context;
	}

	public String read(String path) {
		String result = null;
		try {
			AssetManager assets = context.getAssets();
			InputStream open = assets.open(path);
			if (open != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] bytes = new byte[1000];
				try {
					while (true) {
						int read = open.read(bytes);
						if (read < 0) {
							break;
						}
						// Chunks are collected as bytes and decoded together with the platform
						// charset once the whole asset has been read.
						out.write(bytes, 0, read);
					}
				} catch (IOException ignore) {
					// A read error partway through yields null, and the finally block still closes
					// the stream.
					return result;
				} finally {
					open.close();
				}
				// Windows line breaks are folded, so "a\r\nb" comes back as "a\nb".
				result = new String(out.toByteArray()).replace("\r\n", "\n");
			}
		} catch (IOException ignore) {
		}

		return result;
	}
}
