/*
 * Describes where a text layer's text sits, either as a single anchor point (TextAnchor) or as a
 * box between two corners (TextBox), and turns text plus a TextPaint into an outline path, a
 * baseline path and data bounds. TextAnchor has no width of its own, so for paths it builds a
 * temporary TextBox around the anchor with buildAlternative and delegates to it;
 * convertToExactTextBox instead measures the unwrapped text to get a box that fits it. TextBox
 * wraps the text with a StaticLayout at the box width and offsets every line by its top-left
 * corner. createCopy copies the points, so a copy can be moved without moving the original.
 */
package com.fenlerel.msgs.editor.layers;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fenlerel.msgs.common.geometry.GeometryUtils;
import com.fenlerel.msgs.common.geometry.MatrixUtils;

public abstract class TextBounds {
	/**
	 * The two forms correspond to the TextAnchor and TextBox subclasses below.
	 */
	public enum Type {
		anchor, 
		box
	}
	
	public abstract Path getTextPath(String text, TextPaint paint);
	public abstract Path getBaselinePath(String text, TextPaint paint);
	public abstract RectF getDataBounds(String text, TextPaint paint);
	public abstract TextBounds createCopy();
	
	/**
	 * Returns null rather than throwing when this is not a box, so callers must null-check;
	 * getAsTextAnchor works the same way.
	 */
	public TextBox getAsTextBox() { return this instanceof TextBox ? (TextBox)this : null; }
	public TextAnchor getAsTextAnchor() { return this instanceof TextAnchor ? (TextAnchor)this : null; }
	
	public static class TextAnchor extends TextBounds {
		// MEMBERS
		private PointF anchor;

		// CONSTRUCTORS
		public TextAnchor(PointF anchor) {
			// The given PointF is stored itself, so later changes to that object move the anchor.
			this.anchor = anchor;
		}
		
		// METHODS
		public PointF getAnchor() { return anchor; }
		public void setAnchor(PointF anchor) { this.anchor = anchor; }
		
		@Override
		public Path getTextPath(String text, TextPaint paint) {
			Path path = null;
			
			// Null or empty text gives an empty Path instead of null, so callers can always add or
			// transform the result.
			if (text != null && !text.isEmpty()) {
				TextBox alternative = buildAlternative(text, paint);
				path = alternative.getTextPath(text, paint);
			} else
				path = new Path();
			
			return path;
		}
		
		@Override
		public RectF getDataBounds(String text, TextPaint paint) {
			// The bounds come from the outline laid out in the temporary box, so they follow the
			// glyphs, not the anchor alone.
			return GeometryUtils.getBounds(getTextPath(text, paint));
		}
		
		@Override
		public TextBounds createCopy() {
			return new TextAnchor(new PointF(anchor.x, anchor.y));
		}
		
		@Override
		public Path getBaselinePath(String text, TextPaint paint) {
			Path path = null;
			
			if (text != null && !text.isEmpty()) {
				TextBox alternative = buildAlternative(text, paint);
				path = alternative.getBaselinePath(text, paint);
			} else
				path = new Path();
			
			return path;
		}
		
		/**
		 * The temporary box is deliberately oversized. Its width is the measured text width plus
		 * the larger of 100 dp and that width, e.g. 80 px of text where 100 dp is 200 px gives 80
		 * + 200 = 280. Its height assumes one line per character, so a 5-character string with a
		 * 40 px line height gets 200 px. Callers must pass non-null text.
		 */
		public TextBox buildAlternative(String text, final TextPaint paint) {
			TextBox alternative = null;
			
			Rect r = new Rect();
			paint.getTextBounds(text, 0, text.length(), r);
			final float altWidthCand = r.width();
			float altWidth = altWidthCand + (Math.max(GeometryUtils.dpToPx(100f), altWidthCand));
			
			final float altHeightCand = (float)text.length() * (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
			float altHeight = altHeightCand;
			
			// for each text align determine the bounds of the box
			
			float aPivotX = getAnchor().x;
			// Ascent is negative, so the box top lies above the baseline: an anchor y of 500 with
			// ascent -30 gives a top of 470.
			float aPivotY = getAnchor().y + paint.getFontMetrics().ascent;
			
			// The text alignment decides which side of the anchor the box extends to; CENTER
			// extends the full width to both sides.
			switch (paint.getTextAlign()) {
			case LEFT:
				alternative = new TextBox(new PointF(aPivotX, aPivotY), new PointF(aPivotX + altWidth, aPivotY + altHeight));
				break;
			case RIGHT:
				alternative = new TextBox(new PointF(aPivotX - altWidth, aPivotY), new PointF(aPivotX, aPivotY + altHeight));
				break;
			case CENTER:
				alternative = new TextBox(new PointF(aPivotX - altWidth, aPivotY), new PointF(aPivotX + altWidth, aPivotY + altHeight));
				break;
			}
			
			return alternative;
		}
		
		/**
		 * Lays the text out at Integer.MAX_VALUE width, so lines break only at explicit newlines.
		 * The box width is the widest line rounded up, and its height is the bottom of the last
		 * line.
		 */
		public TextBox convertToExactTextBox(String text, TextPaint paint) {
			TextBox tb = null;
			
			StaticLayout layout = new StaticLayout(text, paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
			Point maxSize = new Point(0, 0);
			
			for (int i = 0; i < layout.getLineCount(); i++) {
				// Line widths of 120.3 and 95 leave x at 121.
				maxSize.x = (int)Math.ceil(Math.max(layout.getLineWidth(i), maxSize.x));
				// Line bottoms grow with the index, so after the loop y holds the last line's
				// bottom, which is the total height.
				maxSize.y = layout.getLineBottom(i);
			}
			
			float aPivotX = getAnchor().x;
			float aPivotY = getAnchor().y + paint.getFontMetrics().ascent;
			
			PointF alignPivot = new PointF(aPivotX, aPivotY);
			
			switch (paint.getTextAlign()) {
			case LEFT:
				tb = new TextBox(new PointF(alignPivot.x, alignPivot.y), new PointF(alignPivot.x + maxSize.x, alignPivot.y + maxSize.y));
				break;
			case CENTER:
				tb = new TextBox(new PointF(alignPivot.x - maxSize.x / 2, alignPivot.y), new PointF(alignPivot.x + maxSize.x / 2, alignPivot.y + maxSize.y));
				break;
			// RIGHT lands here, placing the box to the left of the anchor.
			default:
				tb = new TextBox(new PointF(alignPivot.x - maxSize.x, alignPivot.y), new PointF(alignPivot.x, alignPivot.y + maxSize.y));
				break;
			}
			
			return tb;
		}
	}
	
	/**
	 * The two-point constructor stores new min/max points, so a starts as the top-left and b as
	 * the bottom-right corner. setA and setB store the given object without reordering or copying.
	 */
	public static class TextBox extends TextBounds {
		// MEMBERS
		private PointF a;
		private PointF b;

		// CONSTRUCTORS
		public TextBox(RectF bounds) {
			// The pair's order does not matter, because the two-point constructor sorts whatever
			// it receives.
			this(GeometryUtils.getCorners(bounds)[0], GeometryUtils.getCorners(bounds)[2]);
		}
		
		public TextBox(PointF a, PointF b) {
			this.a = new PointF(Math.min(a.x, b.x), Math.min(a.y, b.y));
			this.b = new PointF(Math.max(a.x, b.x), Math.max(a.y, b.y));
		}
		
		public PointF getA() { return a; }
		public void setA(PointF a) { this.a = a; }
		
		public PointF getB() { return b; }
		public void setB(PointF b) { this.b = b; }
		
		public PointF[] getNormalizedCorners() {
			RectF r = GeometryUtils.rectF(getA(), getB());
			return GeometryUtils.getCorners(r);
		}
		
		/**
		 * The corners are listed starting at A and going around through (B.x, A.y), B and (A.x,
		 * B.y). If the setters put A and B out of order, this polygon differs from the normalized
		 * one.
		 */
		public PointF[] getOriginalCorners() {
			PointF[] c = new PointF[] {
					getA(), 
					new PointF(getB().x, getA().y), 
					getB(), 
					new PointF(getA().x, getB().y)								
				};
			
			return c;
		}
		
		@Override 
		public Path getTextPath(String text, TextPaint orig) {
			Path path = null;
			
			if (text != null && !text.isEmpty()) {
				
				// The paint's alignment is moved into the layout, and a copy of the paint is set
				// to LEFT. Each line's x then comes from getLineLeft; otherwise getTextPath would
				// treat that x as a center or right edge and shift the glyphs again. Copying
				// leaves the caller's paint unchanged.
				Paint.Align paintAlign = orig.getTextAlign();
				Layout.Alignment layoutAlign = null;
				
				if (paintAlign == Paint.Align.LEFT)
					layoutAlign = Layout.Alignment.ALIGN_NORMAL;
				else if (paintAlign == Paint.Align.RIGHT)
					layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
				else
					layoutAlign = Layout.Alignment.ALIGN_CENTER;
				
				TextPaint paint = new TextPaint(orig);
				paint.setTextAlign(Paint.Align.LEFT);
				
				PointF[] corners = getNormalizedCorners();
				PointF a = corners[0];
				
				RectF preparedBounds = GeometryUtils.rect(getA(), getB());
				
				// Lines wrap at the box width, truncated to whole pixels.
				int width = (int)preparedBounds.width();
				StaticLayout layout = new StaticLayout(text, paint, width, layoutAlign, 1f, 0f, false);
				
				path = new Path();
				
				for (int lineIndex = 0; lineIndex < layout.getLineCount(); lineIndex++) {
					Path linePath = new Path();
					
					int lineBaseline = layout.getLineBaseline(lineIndex);
					int lineStart = layout.getLineStart(lineIndex);
					int lineEnd = layout.getLineEnd(lineIndex);
					
					float hDist = layout.getLineLeft(lineIndex);
					float vDist = lineBaseline;
					
					// Each line is offset by the box's top-left corner: with corner (10, 20), a
					// line left of 5 and a baseline of 30, the glyphs start at (15, 50).
					paint.getTextPath(text, lineStart, lineEnd, hDist + a.x, vDist + a.y, linePath);
					path.addPath(linePath);
				}
				
				// The path was built in normalized coordinates and is now mapped from the
				// normalized corners onto the original corner polygon.
				Matrix m = MatrixUtils.poly2poly(getNormalizedCorners(), getOriginalCorners());
				path.transform(m);
			} else
				path = new Path();
			
			return path;
		}
		
		@Override
		public RectF getDataBounds(String text, TextPaint paint) {
			// Text and paint are ignored; the result is just the box, sorted into min/max.
			return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
		}
		
		@Override
		public TextBounds createCopy() {
			return new TextBox(new PointF(getA().x, getA().y), new PointF(getB().x, getB().y));
		}
		
		@Override
		public Path getBaselinePath(String text, TextPaint orig) {
			Path path = null;
			
			Paint.Align paintAlign = orig.getTextAlign();
			Layout.Alignment layoutAlign = null;
			
			if (paintAlign == Paint.Align.LEFT)
				layoutAlign = Layout.Alignment.ALIGN_NORMAL;
			else if (paintAlign == Paint.Align.RIGHT)
				layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
			else
				layoutAlign = Layout.Alignment.ALIGN_CENTER;
			
			TextPaint paint = new TextPaint(orig);
			paint.setTextAlign(Paint.Align.LEFT);
			
			int width = GeometryUtils.toOutRect(getDataBounds(text, paint)).width();
			StaticLayout layout = new StaticLayout(text, paint, width, layoutAlign, 1f, 0f, false);
			
			path = new Path();
			
			for (int lineIndex = 0; lineIndex < layout.getLineCount(); lineIndex++) {
				Path linePath = new Path();
				
				float lineBaselineF = layout.getLineBaseline(lineIndex);
				
				path.moveTo(layout.getLineLeft(lineIndex) + getA().x, getA().y + lineBaselineF);
				path.lineTo(layout.getLineRight(lineIndex) + getA().x, getA().y + lineBaselineF);
				path.addPath(linePath);
			}
			
			return path;
		}
	}
}
