/*
 * Says whether a shape is filled, stroked or both.
 */
package com.fenlerel.msgs.common.serialize;

public enum FillStrokeType {
    fill, stroke, fillAndStroke;
    public boolean hasStroke(){return this == stroke || this == fillAndStroke;}
    public boolean hasFill(){return this == fill || this == fillAndStroke;}
    /**
     * A null fill paint yields stroke even when the stroke paint is null too; only two non-null
     * paints give fillAndStroke.
     */
    public static FillStrokeType getType(SerializablePaint fillPaint, SerializablePaint strokePaint){
        if(fillPaint == null) return stroke;
        if(strokePaint == null) return fill;
        return fillAndStroke;
    }
}
