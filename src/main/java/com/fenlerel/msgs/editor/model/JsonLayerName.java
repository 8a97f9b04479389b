/*
 * Four layer kind names; each constant's name() gives its lowercase string.
 */
package com.fenlerel.msgs.editor.model;

public enum JsonLayerName {

	image,
	text,
	shape,
	group
	
}
