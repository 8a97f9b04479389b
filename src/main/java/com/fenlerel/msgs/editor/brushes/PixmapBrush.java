/*
 * Stamps a bitmap tip over and over along a path, or once at a point, to draw a brush stroke. The
 * tip is bound to the paint as a clamped BitmapShader. Each stamp moves that shader with a local
 * matrix and fills an oval covering the tip, so the tip shows only inside the oval. draw walks the
 * path with PathMeasure and varies each stamp's size, angle, position, opacity and colour from
 * dynamics and jitter settings. drawMatrix, coord, tan and the paint are reused and overwritten
 * for every stamp and every call.
 */
package com.fenlerel.msgs.editor.brushes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.serialize.BrushTipName;
import com.fenlerel.msgs.common.serialize.SerializableBrushSettings;

import java.util.LinkedList;

public class PixmapBrush extends AdvancedBrush {
	/**
	 * Rebuilt from identity for each stamp; the same transform is given to the shader and to the
	 * oval so the bitmap and its fill shape line up.
	 */
	private Matrix drawMatrix = new Matrix();
	protected Bitmap pixmap;
	private PathMeasure mes = new PathMeasure();
	/**
	 * Receives the position from getPosTan; scatter then moves it in place before the stamp is
	 * placed.
	 */
	float[] coord = new float[2];
	float[] tan = new float[2];
	/**
	 * Grows by the bounds of every stamp drawn by draw; this class only unions into it and never
	 * clears it.
	 */
	private RectF exactBounds = new RectF();

	public PixmapBrush(SerializableBrushSettings settings) {
		super(settings);
		pixmap = BrushTipManager.getTip(settings.getPixmapName());
		// The shader is made from the tip loaded here and remade when the tip changes; CLAMP
		// keeps the edge pixels from repeating outside the tip.
		paint.setShader(new BitmapShader(pixmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	/**
	 * A BitmapShader is tied to the bitmap it was built from, so changing the tip needs a new
	 * shader. The name is written back so the serialized settings describe the tip in use.
	 */
	public void setPixmap(BrushTipName name) {
		pixmap = BrushTipManager.getTip(name);
		paint.setShader(new BitmapShader(pixmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		serializableBrushSettings.setPixmapName(name);
	}

	@Override
	public void setSerializableBrushSettings(SerializableBrushSettings settings) {
		BrushTipName oldName = serializableBrushSettings.getPixmapName();
		super.setSerializableBrushSettings(settings);
		// The old tip name is read before super stores the new settings, so a changed tip name
		// reaches setPixmap.
		if (!oldName.equals(settings.getPixmapName())) {
			setPixmap(settings.getPixmapName());
		}
	}

	@Override
	protected Paint buildPaint() {
		// Opacity in 0..1 becomes alpha in 0..255; for example, 0.5 gives 127.
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setAlpha((int) (255 * serializableBrushSettings.getOpacity()));
		return p;
	}

	@Override
	protected float draw(Canvas canvas, float size, Path path, LinkedList<WidthEntry> widthEntries, float progress) {
		mes.setPath(path, false);
		float len = mes.getLength();

		int modhue;
		float modsize;
		// The step is spacing times the current stamp size, so spacing is a fraction of the size:
		// spacing 0.25 at size 20 puts the next stamp 5 px on.
		for (; progress < len; progress += serializableBrushSettings.getSpacing() * modsize) {
			mes.getPosTan(progress, coord, tan);
			float modangle = 0;
			modsize = size;
			float modopacity = serializableBrushSettings.getOpacity();
			if (serializableBrushSettings.getDynamics()) {
				// draw according to dynamics
				while (progress >= widthEntries.get(widthEntryProgress).progress)
					widthEntryProgress++;
				// The while loop above moves widthEntryProgress to the first entry whose progress
				// is past the current distance. This needs the entries in rising progress order,
				// with one before that index. The stamp then interpolates between that entry and
				// the one before it.
				float localLen = widthEntries.get(widthEntryProgress).progress - widthEntries.get(widthEntryProgress - 1).progress;
				float localProgress = progress - widthEntries.get(widthEntryProgress - 1).progress;
				// Linear blend: with entries at 10 (width 1) and 20 (width 0.5) and progress 14,
				// the fraction is 0.4, so w = 0.6·1 + 0.4·0.5 = 0.8.
				float w = (1 - localProgress / localLen) * widthEntries.get(widthEntryProgress - 1).width + widthEntries.get(widthEntryProgress).width * (localProgress / localLen);
				modsize *= w;
				float o = (1 - localProgress / localLen) * widthEntries.get(widthEntryProgress - 1).opacity + widthEntries.get(widthEntryProgress).opacity * (localProgress / localLen);
				modopacity *= o;
			}
			// Size varies by up to ±sizeJitter times the size; a jitter of 0.2 gives 0.8 to 1.2
			// times.
			if (serializableBrushSettings.getSizeJitter() > 0.001F)
				modsize *= 1 + (serializableBrushSettings.getSizeJitter() * (random.nextFloat() * 2 - 1));
			if (serializableBrushSettings.getAutoOrient())
				modangle = (float) Math.atan2(tan[1], tan[0]);
			if (serializableBrushSettings.getAngleJitter() > 0.001F)
				modangle = serializableBrushSettings.getAngleJitter() * (random.nextFloat() * 2 - 1);
			if (serializableBrushSettings.getScatter() > 0.001F) {
				// Each axis moves by up to ±scatter times the stamp size, so the spread grows with
				// the brush.
				coord[0] += serializableBrushSettings.getScatter() * (random.nextFloat() * 2 - 1) * modsize;
				coord[1] += serializableBrushSettings.getScatter() * (random.nextFloat() * 2 - 1) * modsize;
			}
			if (serializableBrushSettings.getOpacityJitter() != 0) {
				// The jitter is added to the opacity, not multiplied, and the result is then
				// clamped to 0..1.
				modopacity += serializableBrushSettings.getOpacityJitter() * (random.nextFloat() * 2 - 1);
				if (modopacity > 1)
					modopacity = 1;
				else if (modopacity < 0)
					modopacity = 0;
			}
			if (serializableBrushSettings.getHueJitter() > 0.001F) {
				// Each RGB channel of the paint colour moves by up to ±hueJitter levels and is
				// clamped to 0..255. SRC_ATOP then tints the tip's pixels with that colour and
				// keeps the tip's alpha. The filter does not change paint.getColor(), so every
				// stamp jitters around the same base colour.
				int color = paint.getColor();
				int red = (int) (Color.red(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
				if (red < 0)
					red = 0;
				else if (red > 255)
					red = 255;
				int green = (int) (Color.green(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
				if (green < 0)
					green = 0;
				else if (green > 255)
					green = 255;
				int blue = (int) (Color.blue(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
				if (blue < 0)
					blue = 0;
				else if (blue > 255)
					blue = 255;
				modhue = Color.rgb(red, green, blue);
				paint.setColorFilter(new PorterDuffColorFilter(modhue, PorterDuff.Mode.SRC_ATOP));
			}
			modangle += serializableBrushSettings.getAngle();
			// Float.MAX_VALUE means unlimited paint. Otherwise opacity fades linearly to zero at
			// paintAmount: with an amount of 100 and progress 25 it is multiplied by 0.75, and
			// past 100 it is 0.
			if (serializableBrushSettings.getPaintAmount() != Float.MAX_VALUE)
				if (progress > serializableBrushSettings.getPaintAmount())
					modopacity = 0;
				else
					modopacity *= (serializableBrushSettings.getPaintAmount() - progress) / serializableBrushSettings.getPaintAmount();
			paint.setAlpha((int) (255 * modopacity));
			// Sizes under one pixel are raised to 1.
			if (modsize < 1)
				modsize = 1;
			drawMatrix.reset();
			// Rotates about the tip centre, then scales both axes by modsize / width so the tip is
			// modsize wide. It then moves the top-left corner to the point minus modsize/2, which
			// centres a square tip on the point.
			drawMatrix.setTranslate(-pixmap.getWidth() / 2, -pixmap.getHeight() / 2);
			drawMatrix.postRotate((float) Math.toDegrees(modangle));
			drawMatrix.postTranslate(pixmap.getWidth() / 2, pixmap.getHeight() / 2);
			drawMatrix.postScale(modsize / pixmap.getWidth(), modsize / pixmap.getWidth());
			drawMatrix.postTranslate(coord[0] - modsize / 2, coord[1] - modsize / 2);
			paint.getShader().setLocalMatrix(drawMatrix);
			Path pp = new Path();
			// An oval inscribed in the tip's own bounds, so the tip's corners outside it are not
			// painted.
			pp.addOval(new RectF(0, 0, pixmap.getWidth(), pixmap.getHeight()), Path.Direction.CW);
			pp.transform(drawMatrix);
			canvas.drawPath(pp, paint);
			exactBounds.union(GeometryUtils.getBounds(pp));
		}
		return progress;
	}

	@Override
	public void drawPoint(final Canvas canvas, final float size, int pcolor, final PointF pointF) {
		int modhue;
		// The pcolor tint is always set here, and the hue-jitter branch below replaces it.
		paint.setColorFilter(new PorterDuffColorFilter(pcolor, PorterDuff.Mode.SRC_ATOP));
		float modangle = 0;
		float modsize = size;
		float modopacity = serializableBrushSettings.getOpacity();
		if (serializableBrushSettings.getAngleJitter() != 0)
			modangle = serializableBrushSettings.getAngleJitter() * (random.nextFloat() * 2 - 1);
		if (serializableBrushSettings.getOpacityJitter() != 0) {
			modopacity += serializableBrushSettings.getOpacityJitter() * (random.nextFloat() * 2 - 1);
			if (modopacity > 1)
				modopacity = 1;
			else if (modopacity < 0)
				modopacity = 0;
		}
		if (serializableBrushSettings.getHueJitter() != 0) {
			int color = pcolor;
			int red = (int) (Color.red(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
			if (red < 0)
				red = 0;
			else if (red > 255)
				red = 255;
			int green = (int) (Color.green(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
			if (green < 0)
				green = 0;
			else if (green > 255)
				green = 255;
			int blue = (int) (Color.blue(color) + serializableBrushSettings.getHueJitter() * (random.nextFloat() * 2 - 1));
			if (blue < 0)
				blue = 0;
			else if (blue > 255)
				blue = 255;
			modhue = Color.rgb(red, green, blue);
			paint.setColorFilter(new PorterDuffColorFilter(modhue, PorterDuff.Mode.SRC_ATOP));
		}
		modangle += serializableBrushSettings.getAngle();
		// Uses the inherited progress field, not a position along a path, for the paint-amount
		// fade.
		if (serializableBrushSettings.getPaintAmount() != Float.MAX_VALUE) {
			if (progress > serializableBrushSettings.getPaintAmount())
				modopacity = 0;
			else
				modopacity *= (serializableBrushSettings.getPaintAmount() - progress) / serializableBrushSettings.getPaintAmount();
		}
		paint.setAlpha((int) (255 * modopacity));
		if (modsize < 1)
			modsize = 1;
		drawMatrix.reset();
		drawMatrix.setTranslate(-pixmap.getWidth() / 2, -pixmap.getHeight() / 2);
		drawMatrix.postRotate((float) Math.toDegrees(modangle));
		drawMatrix.postTranslate(pixmap.getWidth() / 2, pixmap.getHeight() / 2);
		drawMatrix.postScale(modsize / pixmap.getWidth(), modsize / pixmap.getWidth());
		drawMatrix.postTranslate(pointF.x - modsize / 2, pointF.y - modsize / 2);
		paint.getShader().setLocalMatrix(drawMatrix);
		Path path = new Path();
		path.addOval(new RectF(0, 0, pixmap.getWidth(), pixmap.getHeight()), Path.Direction.CW);
		path.transform(drawMatrix);
		canvas.drawPath(path, paint);
	}

	@Override
	public RectF getExactBounds() {
		return exactBounds;
	}
}
