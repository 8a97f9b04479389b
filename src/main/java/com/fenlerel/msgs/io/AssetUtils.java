package com.fenlerel.msgs.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
	private Context context;

	public AssetUtils(Context context) {
		this.context = context;
	}

	/**
	 * Returns the asset text with CRLF turned into LF, or null if the asset cannot be opened or a
	 * read fails.
	 */
	public String read(String path) {
		String result = null;
		try {
			AssetManager assets = context.getAssets();
			InputStream open = assets.open(path);
			if (open != null) {
				StringBuilder out = new StringBuilder();
				byte[] bytes = new byte[1000];
				try {
					while (true) {
						int read = open.read(bytes);
						if (read < 0) {
							break;
						}
						// Each chunk is decoded on its own with the platform charset, so a
						// multi-byte character split across a 1000-byte boundary can be garbled.
						out.append(new String(bytes, 0, read));
					}
				} catch (IOException ignore) {
					return result;
				} finally {
					open.close();
				}
				result = out.toString().replace("\r\n", "\n");
			}
		} catch (IOException ignore) {
		}

		return result;
	}
}
