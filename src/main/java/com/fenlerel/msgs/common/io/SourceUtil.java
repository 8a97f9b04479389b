/*
 * Converts a Source to a one-line string of the form "<kind> <path>" and back. For example, "asset
 * brushes/round" becomes an Asset with the path brushes/round. FS sources store an absolute path,
 * and null maps to null in both directions.
 */
package com.fenlerel.msgs.common.io;

import java.io.File;

public class SourceUtil {
	public static String serialize(Source source) {
		String result;
		if(source == null) result = null;
		else if(source instanceof Source.FS) result = "file " + ((Source.FS)source).getFile().getAbsolutePath();
		else if(source instanceof Source.Asset) result = "asset " + ((Source.Asset)source).getPath();
		else throw new IllegalArgumentException();
		return result;
	}

	public static Source deserialize(String serial) {
		Source result;
		if(serial == null) result = null;
		else {
			// A string with no space makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			String typeCode = serial.substring(0, serial.indexOf(" "));
			if(typeCode.trim().equals("file")) result = new Source.FS(new File(serial.substring(serial.indexOf(" ")).trim()));
			else if(typeCode.trim().equals("asset")) result = new Source.Asset(serial.substring(serial.indexOf(" ")).trim());
			else throw new IllegalArgumentException();
		}
		return result;
	}
}
