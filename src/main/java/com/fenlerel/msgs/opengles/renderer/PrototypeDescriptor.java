/*
 * Holds a single program prototype together with int label, image and parameter-label values and
 * an optional primary parameter name. The shorter constructors chain to the five-argument one and
 * use 0 or null for whatever they omit.
 */
package com.fenlerel.msgs.opengles.renderer;

public class PrototypeDescriptor {
	private int prototypeImage;
	private int prototypeLabel;
	private int paramLabel;
	private String primaryParam;
	private ProgramPrototype prototype;

	public PrototypeDescriptor(int prototypeLabel, int prototypeImage, ProgramPrototype prototype){
		this(prototypeLabel, prototypeImage, 0, null, prototype);
	}

	public PrototypeDescriptor(int prototypeLabel, ProgramPrototype prototype){
		this(prototypeLabel, 0, prototype);
	}

	public PrototypeDescriptor(int prototypeLabel, int paramLabel, String primaryParam, ProgramPrototype prototype){
		this(prototypeLabel, 0, paramLabel, primaryParam, prototype);
	}

	public PrototypeDescriptor(int prototypeLabel, int prototypeImage, int paramLabel, String primaryParam, ProgramPrototype prototype){
		this.prototypeImage = prototypeImage;
		this.prototypeLabel = prototypeLabel;
		this.paramLabel = paramLabel;
		this.primaryParam = primaryParam;
		this.prototype = prototype;
	}

	public int getPrototypeImage() {
		return prototypeImage;
	}

	public ProgramPrototype getPrototype() {
		return prototype;
	}

	/**
	 * Wraps the single prototype in a new one-element array on each call, matching the shape of
	 * PrototypesDescriptor.getPrototypes.
	 */
	public ProgramPrototype[] getPrototypes() {
		return new ProgramPrototype[]{prototype};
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

    /**
     * True when the prototype has no parameter prototypes.
     */
    public boolean applyAsap(){
        return prototype.getParamPrototypes().isEmpty();
    }
}
