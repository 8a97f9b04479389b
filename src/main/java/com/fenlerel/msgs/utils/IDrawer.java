/*
 * Declares a drawer that paints onto a Canvas under a view Matrix and a visible RectF, plus a
 * motion-state hook, and supplies LinesDrawer, which paints a background grid. LinesDrawer caches
 * two grids built by pass, one at a big scale factor and one at half of it. It rebuilds them only
 * when the matrix or rectangle differs from the copies kept from the last rebuild. The two grids
 * get complementary alpha, so while zooming one fades in as the other fades out.
 */
package com.fenlerel.msgs.utils;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenlerel.msgs.geometry.MatrixUtils;
import com.fenlerel.msgs.serialize.SerializablePaint;

public interface IDrawer {

    public void setMotionState(boolean motionState);

    public void draw(Canvas canvas, Matrix position, RectF rectF);

    public static class LinesDrawer implements IDrawer {
        /**
         * When true, draw neither rebuilds nor paints anything; being static, the switch is shared
         * by every instance.
         */
        public static boolean test = false;
        /**
         * Copies of the last matrix and rectangle the grids were built for; null until the first
         * draw, which forces the first build.
         */
        private Matrix drawPosition = null;
        private RectF drawRect = null;
        private PaintsAndPaths smallGrid;
        private PaintsAndPaths bigGrid;
        /**
         * Stroke templates of width 0.5; pass copies them and sets alpha on the copies, so these
         * stay at full opacity.
         */
        private Paint paintBlack = SerializablePaint.stroke(0xFF000000, 0.5f).getPaint();
        private Paint paintGray = SerializablePaint.stroke(0xFF888888, 0.5f).getPaint();
        private Paint paintWhite = SerializablePaint.stroke(0xFFCCCCCC, 0.5f).getPaint();

        /**
         * One grid's lines sorted by weight, each path with its own paint; draw paints black, then
         * gray, then white, so lighter strokes land on top where lines cross.
         */
        private class PaintsAndPaths {
            private Path blackPath;
            private Paint blackPaint;
            private Path grayPath;
            private Paint grayPaint;
            private Path whitePath;
            private Paint whitePaint;

            private PaintsAndPaths(Path blackPath, Path grayPath, Path whitePath, Paint blackPaint, Paint grayPaint, Paint whitePaint) {
                this.blackPath = blackPath;
                this.grayPath = grayPath;
                this.whitePath = whitePath;
                this.blackPaint = blackPaint;
                this.grayPaint = grayPaint;
                this.whitePaint = whitePaint;
            }

            public void draw(Canvas canvas) {
                canvas.drawPath(blackPath, blackPaint);
                canvas.drawPath(grayPath, grayPaint);
                canvas.drawPath(whitePath, whitePaint);
            }
        }

        @Override
        public void draw(Canvas canvas, Matrix position, RectF rectF) {
            if (!test) {
                if (drawPosition == null || !drawPosition.equals(position) || rectF == null || !rectF.equals(drawRect)) {
                    // Copies are stored so later changes the caller makes to its own Matrix or
                    // RectF cannot alter the cache key; with no change, the grids from the
                    // previous call are painted again.
                    drawPosition = new Matrix(position);
                    drawRect = new RectF(rectF);

                    float scale = MatrixUtils.getScale(drawPosition);
                    float bigScaleCoef, smallScaleCoef;

                    bigScaleCoef = MatrixUtils.getFactor(scale, 2, 1);
                    smallScaleCoef = bigScaleCoef / 2;

                    float bigScale = scale * bigScaleCoef;

                    // The two grids cross-fade: what one loses in alpha the other gains
                    float bigScaleAlpha = 255 * (2 - bigScale);
                    // Example: bigScale 1.5 gives 127.5 for both, cast to 127 on the way into
                    // pass; bigScale 1 gives 255 and 0. Alpha stays within 0 to 255 only while
                    // bigScale lies between 1 and 2.
                    float smallScaleAlpha = 255 - bigScaleAlpha;

                    // Build one grid at the big scale and one at half of it
                    Matrix m;
                    m = MatrixUtils.preScale(drawPosition, bigScaleCoef, 0);
                    bigGrid = pass(m, drawRect, (int) bigScaleAlpha);
                    m = MatrixUtils.preScale(drawPosition, smallScaleCoef, 0);
                    smallGrid = pass(m, drawRect, (int) smallScaleAlpha);
                }
                bigGrid.draw(canvas);
                smallGrid.draw(canvas);
            }

        }

        @Override
        public void setMotionState(boolean motionState) {
        }

        /**
         * Works in the grid's own coordinates: the visible rectangle is mapped back through the
         * inverse of m, its bounds are snapped outward to multiples of 20, one line per 20 units
         * is laid across those bounds, and each line is mapped forward through m into canvas
         * coordinates.
         */
        public PaintsAndPaths pass(Matrix m, RectF r, int alpha) {
            Path p = new Path();

            p.addRect(r, Path.Direction.CW);
            p.transform(MatrixUtils.invert(m));
            RectF drawRect = new RectF();
            p.computeBounds(drawRect, true);

            int delta = 20;

            // round the bounds out to the 20 pixel grid
            drawRect.left = (float) Math.floor(drawRect.left / delta) * delta;
            drawRect.top = (float) Math.floor(drawRect.top / delta) * delta;
            drawRect.right = (float) Math.ceil(drawRect.right / delta) * delta;
            drawRect.bottom = (float) Math.ceil(drawRect.bottom / delta) * delta;

            Path blackAll = new Path();
            Path grayAll = new Path();
            Path whiteAll = new Path();

            // Example: left -35 and right 45 snap to -40 and 60, giving vertical lines for i from
            // -2 to 2, that is x from -40 to 40 in steps of 20.
            for (int i = (int) drawRect.left / delta; i < drawRect.right / delta; i++) {
                Path line = new Path();
                line.moveTo(i * delta, drawRect.top);
                line.lineTo(i * delta, drawRect.bottom);

                line.transform(m);

                // Every 16th index is black, every other 4th gray, the rest white; Java's
                // remainder is negative for negative i but still zero on multiples, so -16 and -4
                // sort like 16 and 4.
                if (i % 16 == 0) {
                    blackAll.addPath(line);
                } else if (i % 4 == 0) {
                    grayAll.addPath(line);
                } else {
                    whiteAll.addPath(line);
                }
            }
            // Horizontal lines use the same index rule and span the snapped left to right bounds.
            for (int i = (int) drawRect.top / delta; i < drawRect.bottom / delta; i++) {
                Path line = new Path();
                line.moveTo(drawRect.left, i * delta);
                line.lineTo(drawRect.right, i * delta);

                line.transform(m);

                if (i % 16 == 0) {
                    blackAll.addPath(line);
                } else if (i % 4 == 0) {
                    grayAll.addPath(line);
                } else {
                    whiteAll.addPath(line);
                }
            }

            // Each call to pass works on its own copies of the three Paint objects, so each grid
            // keeps its own alpha.
            Paint black = new Paint(paintBlack);
            Paint gray = new Paint(paintGray);
            Paint white = new Paint(paintWhite);
            black.setAlpha(alpha);
            gray.setAlpha(alpha);
            white.setAlpha(alpha);

            return new PaintsAndPaths(blackAll, grayAll, whiteAll, black, gray, white);
        }

    }

}
