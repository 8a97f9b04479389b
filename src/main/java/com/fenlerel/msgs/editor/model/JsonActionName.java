/*
 * Four action kind names; each constant's name() gives its lowercase string.
 */
package com.fenlerel.msgs.editor.model;

public enum JsonActionName {
	shape,
	stroke,
	text,
	background
}
