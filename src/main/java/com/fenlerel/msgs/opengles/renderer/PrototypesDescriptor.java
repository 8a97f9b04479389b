/*
 * Holds several program prototypes with label and parameter-label ints and an optional primary
 * parameter name, with no image. The single-prototype constructor uses 0 and null for the
 * parameter fields.
 */
package com.fenlerel.msgs.opengles.renderer;

public class PrototypesDescriptor {
	private int prototypeLabel;
	private int paramLabel;
	private String primaryParam;
	private ProgramPrototype[] prototypes;

	public PrototypesDescriptor(int prototypeLabel, ProgramPrototype prototype){
		this(prototypeLabel, 0, null, prototype);
	}

	public PrototypesDescriptor(int prototypeLabel, int paramLabel, String primaryParam, ProgramPrototype... prototypes){
		this.prototypeLabel = prototypeLabel;
		this.paramLabel = paramLabel;
		this.primaryParam = primaryParam;
		// The array is kept as given, so getPrototypes returns that same array.
		this.prototypes = prototypes;
	}

	public ProgramPrototype[] getPrototypes() {
		return prototypes;
	}

	public int getPrototypeLabel() {
		return prototypeLabel;
	}

	public String getPrimaryParam() {
		return primaryParam;
	}

	public int getParamLabel() {
		return paramLabel;
	}
}
