/*
 * Constants used as JSON keys via name(); renaming one changes the keys written.
 */
package com.fenlerel.msgs.json;

public enum Names {
	color,
	mode,
	strokeBlur,
	strokeWidth,
	style,
	textBlur,
	textSize,
	type,
	value,
	x,
	y,
	a,
	b,
	clip,
	region,
	rect,
	rx, ry,
	direction,
	r,
	left, right, top, bottom,
	op,
	path,
	paint,
	width,
	typeface,
}
