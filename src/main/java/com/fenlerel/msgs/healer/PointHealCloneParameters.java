package com.fenlerel.msgs.healer;

/**
 * Parameters for the healing filter that takes the sample from a different
 * image (or the same one) and copies it raw to the destination image.
 */
public class PointHealCloneParameters {
    /**
     * The defaults place the sample 20 pixels right and 20 pixels down from the healed point at
     * the origin.
     */
    private int Ysample = 20;
    private int Xsample = 20;
    private int Y = 0;
    private int X = 0;
    /**
     * Together with radius and noiseStrength, these values are passed unchecked to the native
     * filter; no range is enforced here.
     */
    private int samplerRadius = 2;
    private float radius = 50;
    private float noiseStrength = 1;

    /**
     * The X offset of the sample from the destination's X offset
     * @return the Xsample
     */
    public int getXsample() {
        return Xsample;
    }

    /**
     * The X offset of the sample from the destination's X offset
     * @param xsample the Xsample to set
     */
    public void setXsample(int xsample) {
        Xsample = xsample;
    }

    /**
     * The Y offset of the sample from the destination's Y offset
     * @return the Ysample
     */
    public int getYsample() {
        return Ysample;
    }

    /**
     * The Y offset of the sample from the destination's Y offset
     * @param ysample the Ysample to set
     */
    public void setYsample(int ysample) {
        Ysample = ysample;
    }

    /**
     * The X offset of the healing
     * @return the X
     */
    public int getX() {
        return X;
    }

    /**
     * The X offset of the healing
     * @param x the x to set
     */
    public void setX(int x) {
        X = x;
    }

    /**
     * The Y offset of the healing
     * @return the y
     */
    public int getY() {
        return Y;
    }

    /**
     * The Y offset of the healing
     * @param y the y to set
     */
    public void setY(int y) {
        Y = y;
    }

    /**
     * The radius around the sample pixels that gets also sampled
     * @return the samplerRadius
     */
    public int getSamplerRadius() {
        return samplerRadius;
    }

    /**
     * The radius around the sample pixels that gets also sampled
     * @param samplerRadius the samplerRadius to set
     */
    public void setSamplerRadius(int samplerRadius) {
        this.samplerRadius = samplerRadius;
    }

    /**
     * The radius of the healing operation
     * @return the radius
     */
    public float getRadius() {
        return radius;
    }

    /**
     * The radius of the healing operation
     * @param radius the radius to set
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * The strength of the noise added to the process
     * @return the noiseStrength
     */
    public float getNoiseStrength() {
        return noiseStrength;
    }

    /**
     * The strength of the noise added to the process
     * @param noiseStrength the noiseStrength to set
     */
    public void setNoiseStrength(float noiseStrength) {
        this.noiseStrength = noiseStrength;
    }

}
