/*
 * Encodes a SerializablePath and a SerializablePaint to JSON, turns the JSON into text, parses it
 * back and decodes it into fresh objects. Because of the text step, the copies are built only from
 * what the string form keeps.
 */
package com.fenlerel.msgs.common.serialize;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializeRoundTripTest {

    @Test
    public void pathKeepsItsShapeThroughJson() throws Throwable {
        SerializablePath path = new SerializablePath();
        path.moveTo(10, 10);
        path.lineTo(60, 10);
        path.lineTo(60, 40);
        path.close();
        path.addCircle(100, 100, 20, Direction.CW);

        SerializablePath copy = new SerializablePath();
        // Reparsing the toString output keeps the copy from sharing any JSON objects with the
        // original.
        copy.decode(new JSONArray(path.encode().toString()));

        // Triangle spans 10..60 by 10..40; circle at (100, 100) with radius 20 spans 80..120, so
        // the union is 10,10 to 120,120.
        assertEquals(new RectF(10, 10, 120, 120), copy.getBounds());
        assertEquals(path.getBounds(), copy.getBounds());
    }

    @Test
    public void paintKeepsItsSettingsThroughJson() throws Throwable {
        SerializablePaint paint = new SerializablePaint();
        paint.setColor(0x80FF0000);
        paint.setStrokeWidth(7);
        paint.setStyle(Paint.Style.STROKE);
        paint.setMode(PorterDuff.Mode.MULTIPLY);
        paint.setCap(Paint.Cap.SQUARE);

        SerializablePaint copy = new SerializablePaint();
        copy.decode(new JSONObject(paint.encode().toString()));

        // Relies on SerializablePaint's equality; the stroke cap is also read back from the
        // wrapped Paint.
        assertEquals(paint, copy);
        assertEquals(Paint.Cap.SQUARE, copy.getPaint().getStrokeCap());
    }
}
