/*
 * Serializable camera identifier pairing a numeric id with an external flag. toString and
 * fromString round-trip it as "id external", so CameraId(2, true) becomes "2 true" and parses
 * back.
 */
package com.fenlerel.msgs.opengles.camera;

import java.io.Serializable;

public class CameraId implements Serializable {
	public int id;
	public boolean external = false;
	public CameraId() {
		id = 0;
	}

	public CameraId(int id) {
		this.id = id;
	}

	public CameraId(int id, boolean ext) {
		this.external = ext;
		this.id = id;

	}

	/**
	 * Overloads rather than overrides Object.equals, so equals(Object) still compares identity.
	 */
	public boolean equals (CameraId other) {
		return id == other.id && external == other.external;
	}

	public String toString() {
		return String.valueOf(id) + " " + String.valueOf(external);
	}

	public static CameraId fromString(String serialized) {
		CameraId ret = new CameraId();
		// Without a space, spacepos is -1 and substring throws; Boolean.valueOf gives false for
		// anything but "true", ignoring case.
		int spacepos = serialized.indexOf(' ');
		ret.id = Integer.valueOf(serialized.substring(0, spacepos));
		ret.external = Boolean.valueOf(serialized.substring(spacepos+1, serialized.length()));

		return ret;
	}
}
