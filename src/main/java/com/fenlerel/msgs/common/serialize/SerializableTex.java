/*
 * Holds a bitmap texture under an id, which is the file name when the bitmap is loaded from a
 * file. A nested RepeatType enum maps repeat and mirror to Shader.TileMode values.
 */
package com.fenlerel.msgs.common.serialize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;

import java.io.File;

public class SerializableTex implements SerializableResource {

    private String id;
    private Bitmap image;

    public SerializableTex(String id, Bitmap image) {
        this.id = id;
        this.image = image;
    }

    public SerializableTex(File file) {
        id = file.getName();
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and in that case
        // image is left null.
        image = BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void dismiss() {

    }

    public Bitmap getImage() {
        return image;
    }

    public static enum RepeatType {
        repeat(Shader.TileMode.REPEAT),
        mirror(Shader.TileMode.MIRROR);

        Shader.TileMode tileMode;

        RepeatType(Shader.TileMode tileMode) {
            this.tileMode = tileMode;
        }
    }

}
