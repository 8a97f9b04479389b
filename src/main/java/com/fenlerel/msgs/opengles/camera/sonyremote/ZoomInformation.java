/*
 * Holds zoom position and zoom box counters as plain ints, all zero by default, with a copy
 * constructor.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public class ZoomInformation {
	public ZoomInformation() {
		currentZoomBox = 0;
		zoomPositonCurrentBox = 0;
		zoomBoxNumber = 0;
		zoomPosition = 0;
	}
	
	public ZoomInformation(ZoomInformation src) {
		zoomPosition = src.zoomPosition;
		zoomPositonCurrentBox = src.zoomPositonCurrentBox;
		zoomBoxNumber = src.zoomBoxNumber;
		currentZoomBox = src.currentZoomBox;
	}
	
	public int currentZoomBox;
	public int zoomPositonCurrentBox;
	public int zoomBoxNumber;
	public int zoomPosition;
}
