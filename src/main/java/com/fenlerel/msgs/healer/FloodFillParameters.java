package com.fenlerel.msgs.healer;

/**
 * Parameters for the flood fill filter, which fills the area of similar colour around a start
 * point. The native filter reads the fields unchecked.
 */
public class FloodFillParameters {
    /**
     * The start point is fixed at construction, since there are no setters for X and Y.
     */
    private int X;
    private int Y;
    /**
     * Opaque black by default: alpha 0xFF with zero red, green and blue.
     */
    private int color = 0xFF000000;
    /**
     * Zero by default, so only pixels of exactly the start colour are filled until a tolerance is
     * set.
     */
    private float tolerance;
    /**
     * Full strength by default.
     */
    private float intensity = 1;

    /**
     * @param x the X position the fill starts from
     * @param y the Y position the fill starts from
     */
    public FloodFillParameters(int x, int y) {
        X = x;
        Y = y;
    }

    /**
     * The X position the fill starts from
     */
    public int getX() {
        return X;
    }

    /**
     * The Y position the fill starts from
     */
    public int getY() {
        return Y;
    }

    /**
     * The ARGB color written into the filled pixels
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * How far a pixel's colour may differ from the start pixel's and still be filled
     */
    public float getTolerance() {
        return tolerance;
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    /**
     * The strength of the fill over the filled pixels
     */
    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
