/*
 * Checks GeometryUtils' rounding to tile multiples and its null-tolerant rectangle union and
 * intersection, plus MatrixUtils' blending and its translation checks; Rect and Matrix need
 * Robolectric.
 */
package com.fenlerel.msgs.common.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {

    @Test
    public void roundsToTilesOnBothSidesOfZero() {
        // toMax rounds toward positive infinity: 5 becomes 8, 8 stays 8, and -5 becomes -4.
        assertEquals(8, GeometryUtils.toMax(5, 4));
        assertEquals(8, GeometryUtils.toMax(8, 4));
        assertEquals(-4, GeometryUtils.toMax(-5, 4));
        // toMin rounds toward negative infinity: 5 becomes 4 and -5 becomes -8.
        assertEquals(4, GeometryUtils.toMin(5, 4));
        assertEquals(-8, GeometryUtils.toMin(-5, 4));
    }

    @Test
    public void unionAndIntersectSkipNullAndEmptyRects() {
        Rect a = new Rect(0, 0, 10, 10);
        Rect b = new Rect(5, 5, 20, 20);
        // The null and the empty Rect are skipped, so only a and b span 0..20; a union of nulls
        // alone gives null.
        assertEquals(new Rect(0, 0, 20, 20), GeometryUtils.union(null, new Rect(), a, b));
        assertEquals(new Rect(5, 5, 10, 10), GeometryUtils.intersect(a, null, b));
        assertNull(GeometryUtils.union((Rect) null));
    }

    @Test
    public void mixesMatricesAndTellsTranslations() {
        Matrix move = new Matrix();
        move.setTranslate(10, 20);
        float[] point = { 0, 0 };
        // Halfway between identity and translate(10, 20), the origin maps to (5, 10).
        MatrixUtils.mix(new Matrix(), move, 0.5f).mapPoints(point);
        assertEquals(5f, point[0], 1e-4);
        assertEquals(10f, point[1], 1e-4);

        assertTrue(MatrixUtils.isTranslation(move));
        move.postScale(2, 2);
        assertFalse(MatrixUtils.isTranslation(move));
        // The translation is applied before the scale, so the origin maps to (20, 40), and the
        // distance is that vector's length.
        assertEquals(GeometryUtils.vectorSize(20, 40), MatrixUtils.measureZeroDistance(move), 1e-4);
    }
}
