/*
 * libPSHealer: the native side of com.fenlerel.msgs.healer.HealerManager.
 * Pixels are read and written through Bitmap.getPixels/setPixels (ARGB ints), so the same code
 * runs on a device and on a desktop JVM. Progress goes to HealerProgressListener.onProgressChanged
 * as a percentage, 0 to 100.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define CH(p, s) ((int) (((unsigned int) (p) >> (s)) & 255))
#define ARGB(a, r, g, b) ((jint) (((unsigned int) (a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

static int clamp255(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static void progress(JNIEnv *env, jobject listener, float percent) {
    jclass c = (*env)->GetObjectClass(env, listener);
    (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, c, "onProgressChanged", "(F)V"), percent);
    (*env)->DeleteLocalRef(env, c);
}

static int int_field(JNIEnv *env, jobject o, const char *name) {
    jclass c = (*env)->GetObjectClass(env, o);
    int v = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

static float float_field(JNIEnv *env, jobject o, const char *name) {
    jclass c = (*env)->GetObjectClass(env, o);
    float v = (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, name, "F"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

/* A copy of the bitmap's pixels (row after row), its size in *w and *h; NULL if Java threw. */
static jint *get_pixels(JNIEnv *env, jobject bmp, int *w, int *h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
            arr, 0, *w, 0, 0, *w, *h);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint *pix = malloc(sizeof(jint) * *w * *h);
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, pix);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, c);
    return pix;
}

static void set_pixels(JNIEnv *env, jobject bmp, const jint *pix, int w, int h) {
    jclass c = (*env)->GetObjectClass(env, bmp);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, pix);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
            arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, c);
}

/*
 * Fills the pixels in [x0,x1]x[y0,y1] whose known flag is 0, inward from their rim: each pass gives
 * every unknown pixel that touches known ones the average of those, then counts it as known.
 */
static void fill_inward(JNIEnv *env, jobject listener, jint *pix, unsigned char *known, int w, int h,
        int x0, int y0, int x1, int y1) {
    int filled = 1, pass = 0;
    while (filled) {
        filled = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (known[y * w + x]) {
                    continue;
                }
                int n = 0, a = 0, r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx, ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < w && ny < h && known[ny * w + nx] == 1) {
                            jint p = pix[ny * w + nx];
                            a += CH(p, 24); r += CH(p, 16); g += CH(p, 8); b += CH(p, 0);
                            n++;
                        }
                    }
                }
                if (n > 0) {
                    pix[y * w + x] = ARGB(a / n, r / n, g / n, b / n);
                    known[y * w + x] = 2;
                    filled++;
                }
            }
        }
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (known[y * w + x] == 2) {
                    known[y * w + x] = 1;
                }
            }
        }
        progress(env, listener, 90.0f * (1 - 1.0f / (2 + pass++)));
    }
}

JNIEXPORT void JNICALL Java_com_fenlerel_msgs_healer_HealerManager__1runHealerFloodFill(JNIEnv *env, jclass cls,
        jobject src, jobject dst, jobject params, jobject listener) {
    int w, h, dw, dh;
    jint *in = get_pixels(env, src, &w, &h);
    if (in == NULL) {
        return;
    }
    /* Only the filled pixels of dst change: ToolFloodFill passes a transparent dst as its mask. */
    jint *out = get_pixels(env, dst, &dw, &dh);
    if (out == NULL) {
        free(in);
        return;
    }
    int sx = int_field(env, params, "X"), sy = int_field(env, params, "Y");
    jint color = int_field(env, params, "color");
    float tolerance = float_field(env, params, "tolerance"), k = float_field(env, params, "intensity");
    progress(env, listener, 0);
    if (sx >= 0 && sy >= 0 && sx < w && sy < h && dw == w && dh == h) {
        /* A pixel belongs to the area when its squared ARGB distance to the start pixel is within tolerance. */
        jint start = in[sy * w + sx];
        unsigned char *seen = calloc(w * h, 1);
        int *stack = malloc(sizeof(int) * (w * h + 1));
        int top = 0;
        stack[top++] = sy * w + sx;
        seen[sy * w + sx] = 1;
        while (top > 0) {
            int i = stack[--top], x = i % w, y = i / w;
            jint p = in[i];
            float d = 0;
            for (int s = 0; s < 32; s += 8) {
                float c = CH(p, s) - CH(start, s);
                d += c * c;
            }
            if (d > tolerance) {
                continue;
            }
            out[i] = ARGB(clamp255(CH(p, 24) + (CH(color, 24) - CH(p, 24)) * k),
                    clamp255(CH(p, 16) + (CH(color, 16) - CH(p, 16)) * k),
                    clamp255(CH(p, 8) + (CH(color, 8) - CH(p, 8)) * k),
                    clamp255(CH(p, 0) + (CH(color, 0) - CH(p, 0)) * k));
            int next[4] = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n = 0; n < 4; n++) {
                if (next[n] >= 0 && !seen[next[n]]) {
                    seen[next[n]] = 1;
                    stack[top++] = next[n];
                }
            }
        }
        free(stack);
        free(seen);
    }
    progress(env, listener, 90);
    set_pixels(env, dst, out, dw, dh);
    progress(env, listener, 100);
    free(out);
    free(in);
}

JNIEXPORT void JNICALL Java_com_fenlerel_msgs_healer_HealerManager__1runHealerPointHeal(JNIEnv *env, jclass cls,
        jobject src, jobject dst, jobject params, jobject listener) {
    int w, h;
    jint *orig = get_pixels(env, src, &w, &h);
    if (orig == NULL) {
        return;
    }
    int cx = int_field(env, params, "X"), cy = int_field(env, params, "Y");
    float r = float_field(env, params, "radius"), noise = float_field(env, params, "noiseStrength");
    float hardness = float_field(env, params, "hardness");
    int ir = (int) ceilf(r) + 2;
    int x0 = cx - ir < 0 ? 0 : cx - ir, y0 = cy - ir < 0 ? 0 : cy - ir;
    int x1 = cx + ir >= w ? w - 1 : cx + ir, y1 = cy + ir >= h ? h - 1 : cy + ir;
    jint *pix = malloc(sizeof(jint) * w * h);
    memcpy(pix, orig, sizeof(jint) * w * h);
    unsigned char *known = malloc(w * h);
    memset(known, 1, w * h);
    /* The grain of the surroundings: each channel's spread over the ring just outside the circle. */
    double sum[4] = {0}, sq[4] = {0};
    int ring = 0;
    for (int y = y0; y <= y1; y++) {
        for (int x = x0; x <= x1; x++) {
            float d = sqrtf((float) ((x - cx) * (x - cx) + (y - cy) * (y - cy)));
            if (d <= r) {
                known[y * w + x] = 0;
            } else if (d <= r + 2) {
                for (int c = 0; c < 4; c++) {
                    int v = CH(orig[y * w + x], c * 8);
                    sum[c] += v;
                    sq[c] += v * v;
                }
                ring++;
            }
        }
    }
    progress(env, listener, 0);
    if (x0 <= x1 && y0 <= y1) {
        fill_inward(env, listener, pix, known, w, h, x0, y0, x1, y1);
    }
    unsigned int seed = 12345;
    for (int y = y0; y <= y1; y++) {
        for (int x = x0; x <= x1; x++) {
            float d = sqrtf((float) ((x - cx) * (x - cx) + (y - cy) * (y - cy)));
            if (d > r) {
                continue;
            }
            /* Full strength inside hardness * radius, fading to nothing at the radius. */
            float k = d <= hardness * r ? 1 : (r - d) / (r - hardness * r);
            int out[4];
            for (int c = 0; c < 4; c++) {
                float grain = 0;
                if (ring > 0 && c < 3) {
                    double mean = sum[c] / ring, var = sq[c] / ring - mean * mean;
                    seed = seed * 1103515245u + 12345u;
                    grain = noise * (float) sqrt(var > 0 ? var : 0) * ((seed >> 16) / 32768.0f - 1);
                }
                int o = CH(orig[y * w + x], c * 8);
                out[c] = clamp255(o + (CH(pix[y * w + x], c * 8) + grain - o) * k);
            }
            pix[y * w + x] = ARGB(out[3], out[2], out[1], out[0]);
        }
    }
    progress(env, listener, 95);
    set_pixels(env, dst, pix, w, h);
    progress(env, listener, 100);
    free(known);
    free(pix);
    free(orig);
}

JNIEXPORT void JNICALL Java_com_fenlerel_msgs_healer_HealerManager__1runHealerPointHealClone(JNIEnv *env, jclass cls,
        jobject src, jobject dst, jobject sample, jobject params, jobject listener) {
    int w, h, sw, sh;
    jint *pix = get_pixels(env, src, &w, &h);
    if (pix == NULL) {
        return;
    }
    jint *smp = get_pixels(env, sample, &sw, &sh);
    if (smp == NULL) {
        free(pix);
        return;
    }
    int cx = int_field(env, params, "X"), cy = int_field(env, params, "Y");
    int ox = int_field(env, params, "Xsample"), oy = int_field(env, params, "Ysample");
    float r = float_field(env, params, "radius");
    progress(env, listener, 0);
    /* The sample at the offset is copied raw into the circle. */
    for (int y = cy - (int) r; y <= cy + (int) r; y++) {
        for (int x = cx - (int) r; x <= cx + (int) r; x++) {
            int sx = x + ox, sy = y + oy;
            if (x >= 0 && y >= 0 && x < w && y < h && sx >= 0 && sy >= 0 && sx < sw && sy < sh
                    && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                pix[y * w + x] = smp[sy * sw + sx];
            }
        }
    }
    progress(env, listener, 50);
    set_pixels(env, dst, pix, w, h);
    progress(env, listener, 100);
    free(smp);
    free(pix);
}

JNIEXPORT void JNICALL Java_com_fenlerel_msgs_healer_HealerManager__1runHealerGOpt(JNIEnv *env, jclass cls,
        jobject src, jobject dst, jobject mask, jobject params, jobject listener) {
    int w, h, mw, mh;
    jint *pix = get_pixels(env, src, &w, &h);
    if (pix == NULL) {
        return;
    }
    jint *m = get_pixels(env, mask, &mw, &mh);
    if (m == NULL) {
        free(pix);
        return;
    }
    /* Marked are the pixels that the mask leaves transparent (the caller passes the layer itself,
       so its erased holes are filled); the fill then smooths them over `passes` relaxation passes. */
    unsigned char *known = malloc(w * h);
    int x0 = w, y0 = h, x1 = -1, y1 = -1;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            known[y * w + x] = x >= mw || y >= mh || CH(m[y * mw + x], 24) != 0;
            if (!known[y * w + x]) {
                x0 = x < x0 ? x : x0; x1 = x > x1 ? x : x1;
                y0 = y < y0 ? y : y0; y1 = y > y1 ? y : y1;
            }
        }
    }
    progress(env, listener, 0);
    if (x1 >= 0) {
        fill_inward(env, listener, pix, known, w, h, x0, y0, x1, y1);
        int passes = int_field(env, params, "passes");
        for (int p = 0; p < passes; p++) {
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    if (x >= mw || y >= mh || CH(m[y * mw + x], 24) != 0) {
                        continue;
                    }
                    int n = 0, s[4] = {0};
                    int nx[4] = {x - 1, x + 1, x, x}, ny[4] = {y, y, y - 1, y + 1};
                    for (int k = 0; k < 4; k++) {
                        if (nx[k] >= 0 && ny[k] >= 0 && nx[k] < w && ny[k] < h && known[ny[k] * w + nx[k]]) {
                            for (int c = 0; c < 4; c++) {
                                s[c] += CH(pix[ny[k] * w + nx[k]], c * 8);
                            }
                            n++;
                        }
                    }
                    if (n > 0) {
                        pix[y * w + x] = ARGB(s[3] / n, s[2] / n, s[1] / n, s[0] / n);
                    }
                }
            }
        }
    }
    progress(env, listener, 95);
    set_pixels(env, dst, pix, w, h);
    progress(env, listener, 100);
    free(known);
    free(m);
    free(pix);
}
