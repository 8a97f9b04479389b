/*
 * libgpuimage-library: the native side of com.fenlerel.msgs.opengles.camera.GPUImageNativeLibrary.
 * Converts an NV21 camera preview frame (the Y plane, then interleaved V and U for each 2x2 block)
 * to one int per pixel (BT.601, video range).
 */
#include <jni.h>

static int clamp255(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

static void convert(JNIEnv *env, jbyteArray data, jint width, jint height, jintArray output, int rgbaBytes) {
    jbyte *yuv = (*env)->GetByteArrayElements(env, data, NULL);
    jint *out = (*env)->GetIntArrayElements(env, output, NULL);
    const unsigned char *vu = (const unsigned char *) yuv + width * height;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            int i = y * width + x, uv = (y / 2) * width + (x & ~1);
            int c = ((const unsigned char *) yuv)[i] - 16, d = vu[uv + 1] - 128, e = vu[uv] - 128;
            int r = clamp255((298 * c + 409 * e + 128) >> 8);
            int g = clamp255((298 * c - 100 * d - 208 * e + 128) >> 8);
            int b = clamp255((298 * c + 516 * d + 128) >> 8);
            if (rgbaBytes) {
                /* R, G, B, A in memory order, as GL_RGBA uploads them, on either byte order. */
                unsigned char *o = (unsigned char *) &out[i];
                o[0] = r; o[1] = g; o[2] = b; o[3] = 255;
            } else {
                out[i] = (jint) (0xFF000000u | (r << 16) | (g << 8) | b);
            }
        }
    }
    (*env)->ReleaseIntArrayElements(env, output, out, 0);
    (*env)->ReleaseByteArrayElements(env, data, yuv, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_fenlerel_msgs_opengles_camera_GPUImageNativeLibrary_YUVtoRBGA(JNIEnv *env, jclass cls,
        jbyteArray data, jint width, jint height, jintArray output) {
    convert(env, data, width, height, output, 1);
}

JNIEXPORT void JNICALL Java_com_fenlerel_msgs_opengles_camera_GPUImageNativeLibrary_YUVtoARBG(JNIEnv *env, jclass cls,
        jbyteArray data, jint width, jint height, jintArray output) {
    convert(env, data, width, height, output, 0);
}
