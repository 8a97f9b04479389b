/*
 * Mutable holder of float and int tuning values with no behaviour of its own.
 */
package com.fenlerel.msgs.healer;

public class GOptParameters {
    public float labelSize;
    public float labelLooseness;
    public float labelRange;
    public int passes;
    public float samplingStep;
    public float comparisonStep;
}
