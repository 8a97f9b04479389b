/*
 * Names the drawing commands an Instruction line may start with; Shape turns them into path
 * operations or part flags.
 */
package com.fenlerel.msgs.common.shapes;

public
enum InstructionType {
	MOVETO,
	LINETO,
	CURVETO,
	CLOSE,
	END,
	RMOVETO,
	RLINETO,
	RCURVETO,
	NOFILL,
	NOSTROKE,
	ANGLEELLIPSETO,
	ANGLEELIIPSE,
	ARCTO,
	ARC,
	CLOCKWISEARCTO,
	CLOCKWISEARC,
	ELLEPTICALQUDRANT_X,
	ELLEPTICALQUDRANT_Y,
	QUADRATICBEZIER;
}
