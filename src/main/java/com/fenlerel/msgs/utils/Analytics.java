/*
 * Groups fixed event names into enums, one each for insert, camera, output, launcher and
 * user-interface actions.
 */
package com.fenlerel.msgs.utils;

public class Analytics {

	public enum Insert {
		newempty,
		capture,
		gallery
    	}

	public enum Camera {
		effect,
		save,
		changeCamera
	}

	public enum Output {
		save,
		saveAs,
		export,
		share
	}

	public enum Launcher {
		restore,
		newempty,
		reopen,
		mspp,
		insert,
		getcontent,
		fromfile
	}

	public enum UserInterface {
		layersTable,
		effects, effect,
		adjustments, adjustment,
		fill,
		resize,
		tool
	}
}
