package com.fenlerel.msgs.healer;

/**
 * Parameters for the healing filter that repairs the area around one point from its own
 * surroundings. The native filter reads the fields unchecked.
 */
public class PointHealParameters {
    private int X;
    private int Y;
    /**
     * Defaults are radius 50, full noise strength and a hard edge.
     */
    private float radius = 50;
    private float noiseStrength = 1;
    /**
     * 1 is the hard edge that getHardness describes.
     */
    private float hardness = 1;

    /**
     * @param x the X position of the healed point
     * @param y the Y position of the healed point
     */
    public PointHealParameters(int x, int y) {
        // The point is fixed at construction; only radius, noise strength and hardness can change
        // later.
        X = x;
        Y = y;
    }

    /**
     * The X position of the healing
     */
    public int getX() {
        return X;
    }

    /**
     * The Y position of the healing
     */
    public int getY() {
        return Y;
    }

    /**
     * The radius of the healing operation
     */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * The strength of the noise added to the process
     */
    public float getNoiseStrength() {
        return noiseStrength;
    }

    public void setNoiseStrength(float noiseStrength) {
        this.noiseStrength = noiseStrength;
    }

    /**
     * How sharply the healed area ends at the radius: 1 is a hard edge, lower values fade it out
     */
    public float getHardness() {
        return hardness;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }
}
