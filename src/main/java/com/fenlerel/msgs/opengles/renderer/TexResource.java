package com.fenlerel.msgs.opengles.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.fenlerel.msgs.opengles.camera.CameraLoader;
import com.fenlerel.msgs.opengles.camera.CameraWrapper;
import com.fenlerel.msgs.opengles.camera.GPUImageNativeLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * The pixels behind a texture slot. The GL texture is created on the GL thread at the first push
 * and deleted by release; the next push after a release creates it again from the source.
 */
public abstract class TexResource {
    /**
     * -1 marks that no GL texture exists; create sets it and release resets it.
     */
    private int texId = -1;

    /**
     * Keeps the bitmap and uploads it at the first push; with recycle the bitmap is recycled right
     * after that upload, so the texture cannot be rebuilt after a release.
     */
    public static TexResource fromBitmap(Bitmap bitmap, boolean recycle) {
        return new BitmapResource(bitmap, recycle);
    }

    /**
     * Decodes an image from the assets, e.g. "textures/paper.jpg".
     */
    public static TexResource fromBitmap(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                return new BitmapResource(BitmapFactory.decodeStream(in), false);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A single pixel of the color, e.g. black to blank a preview.
     */
    public static TexResource fromBitmap(int color) {
        // Linear filtering of a 1 x 1 texture samples the same color everywhere, so it fills any
        // quad.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapResource(bitmap, false);
    }

    /**
     * RGBA bytes, row after row from the top, as Bitmap.copyPixelsToBuffer writes them for
     * ARGB_8888.
     */
    public static TexResource fromBuffer(int width, int height, Buffer buffer) {
        return new BufferResource(width, height, buffer);
    }

    /**
     * The live preview of the loader's current camera: registers for its preview frames, starts
     * the preview and uploads the latest frame on every push.
     */
    public static TexResource fromCamera(CameraLoader cameraLoader) {
        return new CameraResource(cameraLoader.getCameraInstance());
    }

    public abstract float width();

    public abstract float height();

    /**
     * Fills the bound texture with its first content.
     */
    protected abstract void upload();

    /**
     * Called on every push after the first, with the texture bound; sources that change refresh
     * the texture here.
     */
    protected void update() {
    }

    /**
     * Binds the texture on the slot's unit and points the slot's sampler at that unit.
     */
    public void push(DrawContext drawContext, TexPrototype texPrototype) {
        // Activated first, since the bind in create or below attaches the texture to the active
        // unit.
        GLES20.glActiveTexture(texPrototype.getGlTexture());
        // The first push creates and uploads; update runs only on later pushes.
        if (texId == -1) {
            create();
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            update();
        }
        // The sampler gets the unit number (0 or 1), not the texture id.
        GLES20.glUniform1i(drawContext.getUniform(texPrototype.getUnfNameTexture()), texPrototype.getIndex());
    }

    /**
     * Generates and binds the texture, then uploads the source into it.
     */
    protected void create() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        // No mipmaps are built, so the min filter must not need them; together with CLAMP_TO_EDGE
        // this keeps non-power-of-two textures complete in ES 2.0, where they would otherwise
        // sample black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        upload();
    }

    protected int getTexId() {
        return texId;
    }

    /**
     * Deletes the GL texture; must run on the GL thread. A second call does nothing.
     */
    public void release() {
        if (texId != -1) {
            GLES20.glDeleteTextures(1, new int[]{texId}, 0);
            // Reset so the next push creates the texture again.
            texId = -1;
        }
    }

    private static class BitmapResource extends TexResource {
        private Bitmap bitmap;
        private boolean recycle;
        private int width;
        private int height;

        BitmapResource(Bitmap bitmap, boolean recycle) {
            this.bitmap = bitmap;
            this.recycle = recycle;
            // The size is taken now, so width and height still answer after a recycle.
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }

        @Override
        public float width() {
            return width;
        }

        @Override
        public float height() {
            return height;
        }

        @Override
        protected void upload() {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    private static class BufferResource extends TexResource {
        private int width;
        private int height;
        private Buffer buffer;

        BufferResource(int width, int height, Buffer buffer) {
            this.width = width;
            this.height = height;
            this.buffer = buffer;
        }

        @Override
        public float width() {
            return width;
        }

        @Override
        public float height() {
            return height;
        }

        @Override
        protected void upload() {
            // Rewound so each upload, including one after a release, reads from the first pixel;
            // the buffer needs width * height * 4 bytes.
            buffer.position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        }
    }

    /**
     * Receives preview frames on the camera's callback thread and keeps the latest as RGBA pixels;
     * the GL thread uploads each new frame once. Internal cameras deliver NV21 frames, external (remote)
     * cameras deliver JPEG frames.
     */
    private static class CameraResource extends TexResource implements CameraWrapper.PreviewCallback {
        private int width;
        private int height;
        private int[] rgba;
        private boolean frameChanged;

        CameraResource(CameraWrapper camera) {
            CameraWrapper.Size size = camera.getPreviewSize();
            this.width = size.width;
            this.height = size.height;
            try {
                // Android cameras deliver preview frames only while they have a preview target; this
                // one is never shown.
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            camera.setPreviewCallback(this);
            // Frames arrive from here on, before any GL texture exists; the latest is held until
            // the first push.
            camera.startPreview();
        }

        /**
         * Converts under the lock, so the GL thread never uploads a half-written frame.
         */
        @Override
        public synchronized void onPreviewFrame(byte[] data, CameraWrapper camera) {
            if (camera.isExternalCamera()) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // rgba is reallocated only when the frame size changes; e.g. 640 x 480 gives
                // 307200 ints.
                setFrameSize(bitmap.getWidth(), bitmap.getHeight());
                // Native order keeps the R, G, B, A bytes in memory order inside the ints.
                ByteBuffer bytes = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
                bitmap.copyPixelsToBuffer(bytes);
                bitmap.recycle();
                bytes.position(0);
                bytes.asIntBuffer().get(rgba);
            } else {
                CameraWrapper.Size size = camera.getPreviewSize();
                setFrameSize(size.width, size.height);
                GPUImageNativeLibrary.YUVtoRBGA(data, width, height, rgba);
            }
            // Frames arriving between two pushes replace each other, so only the latest is
            // uploaded.
            frameChanged = true;
        }

        private void setFrameSize(int frameWidth, int frameHeight) {
            if (rgba == null || frameWidth != width || frameHeight != height) {
                width = frameWidth;
                height = frameHeight;
                rgba = new int[width * height];
            }
        }

        @Override
        public synchronized float width() {
            return width;
        }

        @Override
        public synchronized float height() {
            return height;
        }

        /**
         * Until the first frame arrives the texture stays without content and samples black.
         */
        @Override
        protected synchronized void upload() {
            if (rgba != null) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(rgba));
                frameChanged = false;
            }
        }

        @Override
        protected synchronized void update() {
            if (frameChanged) {
                upload();
            }
        }
    }

    /**
     * An empty texture of fixed size, drawn into through its own framebuffer.
     */
    static class FrameResource extends TexResource {
        private int width;
        private int height;
        private int frameId = -1;

        FrameResource(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public float width() {
            return width;
        }

        @Override
        public float height() {
            return height;
        }

        @Override
        protected void upload() {
            // Null data allocates the storage without content; drawing into the framebuffer fills
            // it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }

        /**
         * Makes this texture the render target, creating texture and framebuffer on first use.
         */
        void bindFrame() {
            if (frameId == -1) {
                // create binds and allocates the texture before the framebuffer attaches it.
                create();
                int[] ids = new int[1];
                GLES20.glGenFramebuffers(1, ids, 0);
                frameId = ids[0];
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameId);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, getTexId(), 0);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameId);
            }
        }

        @Override
        public void release() {
            super.release();
            // The framebuffer goes too, so the next bindFrame builds both again.
            if (frameId != -1) {
                GLES20.glDeleteFramebuffers(1, new int[]{frameId}, 0);
                frameId = -1;
            }
        }
    }
}
