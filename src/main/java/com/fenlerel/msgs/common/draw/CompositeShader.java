/*
 * Wraps Android's ComposeShader so the two source shaders and the blend mode it was built from can
 * still be read afterwards, and adds a factory that composes only when both inputs are present.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.ComposeShader;
import android.graphics.PorterDuff;
import android.graphics.Shader;

public class CompositeShader extends ComposeShader {
	
	private	Shader 			shaderA;
	private	Shader 			shaderB;
	private	PorterDuff.Mode mode;
	
	public CompositeShader(Shader dst, Shader src, PorterDuff.Mode mode) {
		super(dst, src, mode);
		this.shaderA 	= dst;
		this.shaderB 	= src;
		this.mode 		= mode;
	}

	/**
	 * @return the shaderA
	 */
	public Shader getShaderA() {
		return shaderA;
	}

	/**
	 * @return the shaderB
	 */
	public Shader getShaderB() {
		return shaderB;
	}

	/**
	 * @return the mode
	 */
	public PorterDuff.Mode getMode() {
		return mode;
	}
	
	/**
	 * Null-tolerant factory. Two nulls give null. One null returns the other shader unwrapped, and
	 * the mode is ignored. Only two non-null shaders produce a CompositeShader.
	 */
	public static Shader create(Shader dst, Shader src, PorterDuff.Mode mode){
		Shader result = null;
		
		if(dst == null && src == null){
			result = null;
		}
		else if(dst == null || src == null){
			result = dst != null ? dst : src;
		}
		else{
			result = new CompositeShader(dst, src, mode);
		}
		
		return result;
	}

}
