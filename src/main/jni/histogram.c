/*
 * libhistogram: the native side of com.fenlerel.msgs.filter.util.HistogramNative.
 */
#include <jni.h>

/*
 * Counts each 0-255 level of red, green, blue and luma over the ARGB pixels of buffer, and puts
 * the largest count of each into maxValues[0..3] (red, green, blue, luma). Pixel (x, y) is at
 * y * rowIncrement + x * pixelIncrement; 0 stands for a dense image (width and 1).
 */
JNIEXPORT void JNICALL Java_com_fenlerel_msgs_filter_util_HistogramNative_createRGBLHistogram(JNIEnv *env, jclass cls,
        jintArray buffer, jintArray histR, jintArray histG, jintArray histB, jintArray histL, jintArray maxValues,
        jint width, jint height, jint rowIncrement, jint pixelIncrement) {
    jint counts[4][256] = {{0}};
    jint max[4] = {0};
    int row = rowIncrement > 0 ? rowIncrement : width, step = pixelIncrement > 0 ? pixelIncrement : 1;
    jint *pix = (*env)->GetIntArrayElements(env, buffer, NULL);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            unsigned int p = (unsigned int) pix[y * row + x * step];
            int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
            counts[0][r]++;
            counts[1][g]++;
            counts[2][b]++;
            counts[3][(299 * r + 587 * g + 114 * b) / 1000]++;
        }
    }
    (*env)->ReleaseIntArrayElements(env, buffer, pix, JNI_ABORT);
    for (int c = 0; c < 4; c++) {
        for (int i = 0; i < 256; i++) {
            max[c] = counts[c][i] > max[c] ? counts[c][i] : max[c];
        }
    }
    (*env)->SetIntArrayRegion(env, histR, 0, 256, counts[0]);
    (*env)->SetIntArrayRegion(env, histG, 0, 256, counts[1]);
    (*env)->SetIntArrayRegion(env, histB, 0, 256, counts[2]);
    (*env)->SetIntArrayRegion(env, histL, 0, 256, counts[3]);
    (*env)->SetIntArrayRegion(env, maxValues, 0, 4, max);
}
