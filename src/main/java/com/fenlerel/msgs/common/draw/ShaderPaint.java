/*
 * Paint preset with a shader. A bitmap is wrapped in a clamp-mode BitmapShader, and an optional
 * Porter-Duff mode is set as the transfer mode.
 */
package com.fenlerel.msgs.common.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class ShaderPaint extends Paint {
	public ShaderPaint(Bitmap bitmap){
		this(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}
	
	public ShaderPaint(Shader shader){
		setShader(shader);
	}

	public ShaderPaint(Shader mask, PorterDuff.Mode mode) {
		this(mask);
		setXfermode(new PorterDuffXfermode(mode));
	}
}
