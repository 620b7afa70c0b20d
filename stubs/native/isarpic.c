/*
 * Stand-in for the AR SDK's native picture library (libisarpic.so), which is not part of the
 * sources. Implements the natives of com.albeno.sdk.util.ISARNativePicUtil with Debian's
 * libstb-dev headers (stb_image / stb_image_write):
 *   combineBitmap(path0, path1, out)              path1 drawn over path0 (alpha blended,
 *                                                 stretched to path0's size)
 *   combineWeatherBitmap(path0, path1, out)       the same: overlay view.png over the camera frame
 *   combineWeatherBitmapAll(p0, p1, p2, p3, out)  p1, p2, p3 drawn over p0 in that order
 *   combineBottomBitmap(path0, path1, out)        path1 (scaled to path0's width) appended below
 *   rgb2gray(in, out)                             grey-scale copy
 * The int natives return 0 on success, -1 if a picture cannot be read, -2 if out cannot be
 * written. The output format follows out's extension: .png writes PNG, anything else JPEG.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libisarpic.so isarpic.c -lm
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define STB_IMAGE_IMPLEMENTATION
#include <stb/stb_image.h>
#define STB_IMAGE_WRITE_IMPLEMENTATION
#include <stb/stb_image_write.h>

#define JPEG_QUALITY 90

typedef struct {
    int w;
    int h;
    unsigned char *rgba;
} image_t;

static int load_image(const char *path, image_t *img)
{
    int channels;
    img->rgba = stbi_load(path, &img->w, &img->h, &channels, 4);
    return img->rgba != NULL;
}

static int write_image(const char *path, const image_t *img)
{
    const char *dot = strrchr(path, '.');
    if (dot != NULL && strcasecmp(dot, ".png") == 0) {
        return stbi_write_png(path, img->w, img->h, 4, img->rgba, img->w * 4);
    }
    return stbi_write_jpg(path, img->w, img->h, 4, img->rgba, JPEG_QUALITY);
}

/* Draws src over the rectangle (dx, dy, dw, dh) of dst, sampling src by nearest neighbour. */
static void blend_over(image_t *dst, const image_t *src, int dx, int dy, int dw, int dh)
{
    for (int y = 0; y < dh; y++) {
        int sy = (int) ((long) y * src->h / dh);
        unsigned char *d = dst->rgba + ((size_t) (dy + y) * dst->w + dx) * 4;
        for (int x = 0; x < dw; x++, d += 4) {
            int sx = (int) ((long) x * src->w / dw);
            const unsigned char *s = src->rgba + ((size_t) sy * src->w + sx) * 4;
            int a = s[3];
            for (int c = 0; c < 3; c++) {
                d[c] = (unsigned char) ((s[c] * a + d[c] * (255 - a) + 127) / 255);
            }
            d[3] = (unsigned char) (a + d[3] * (255 - a) / 255);
        }
    }
}

/* Loads paths[0] as the base, draws paths[1..count-1] over it and writes out. */
static int overlay_files(const char **paths, int count, const char *out)
{
    image_t base, top;
    int result = 0;

    if (!load_image(paths[0], &base)) {
        return -1;
    }
    for (int i = 1; i < count && result == 0; i++) {
        if (!load_image(paths[i], &top)) {
            result = -1;
            break;
        }
        blend_over(&base, &top, 0, 0, base.w, base.h);
        stbi_image_free(top.rgba);
    }
    if (result == 0 && !write_image(out, &base)) {
        result = -2;
    }
    stbi_image_free(base.rgba);
    return result;
}

static int append_bottom(const char *path0, const char *path1, const char *out)
{
    image_t top, bottom, merged;
    int result = 0;

    if (!load_image(path0, &top)) {
        return -1;
    }
    if (!load_image(path1, &bottom)) {
        stbi_image_free(top.rgba);
        return -1;
    }
    int bottom_h = (int) ((long) bottom.h * top.w / bottom.w);
    merged.w = top.w;
    merged.h = top.h + bottom_h;
    merged.rgba = calloc((size_t) merged.w * merged.h, 4);
    memcpy(merged.rgba, top.rgba, (size_t) top.w * top.h * 4);
    blend_over(&merged, &bottom, 0, top.h, merged.w, bottom_h);
    if (!write_image(out, &merged)) {
        result = -2;
    }
    free(merged.rgba);
    stbi_image_free(bottom.rgba);
    stbi_image_free(top.rgba);
    return result;
}

static int gray_file(const char *in, const char *out)
{
    image_t img;

    if (!load_image(in, &img)) {
        return -1;
    }
    for (size_t i = 0; i < (size_t) img.w * img.h; i++) {
        unsigned char *p = img.rgba + i * 4;
        unsigned char g = (unsigned char) ((p[0] * 299 + p[1] * 587 + p[2] * 114) / 1000);
        p[0] = p[1] = p[2] = g;
    }
    int result = write_image(out, &img) ? 0 : -2;
    stbi_image_free(img.rgba);
    return result;
}

JNIEXPORT void JNICALL
Java_com_albeno_sdk_util_ISARNativePicUtil_rgb2gray(JNIEnv *env, jclass clazz,
                                                     jstring pathIn, jstring pathOut)
{
    const char *in = (*env)->GetStringUTFChars(env, pathIn, NULL);
    const char *out = (*env)->GetStringUTFChars(env, pathOut, NULL);
    gray_file(in, out);
    (*env)->ReleaseStringUTFChars(env, pathOut, out);
    (*env)->ReleaseStringUTFChars(env, pathIn, in);
}

static jint overlay_jstrings(JNIEnv *env, jstring *jpaths, int count, jstring joutpath)
{
    const char *paths[4];
    for (int i = 0; i < count; i++) {
        paths[i] = (*env)->GetStringUTFChars(env, jpaths[i], NULL);
    }
    const char *out = (*env)->GetStringUTFChars(env, joutpath, NULL);
    int result = overlay_files(paths, count, out);
    (*env)->ReleaseStringUTFChars(env, joutpath, out);
    for (int i = 0; i < count; i++) {
        (*env)->ReleaseStringUTFChars(env, jpaths[i], paths[i]);
    }
    return result;
}

JNIEXPORT jint JNICALL
Java_com_albeno_sdk_util_ISARNativePicUtil_combineBitmap(JNIEnv *env, jclass clazz,
                                                         jstring path0, jstring path1,
                                                         jstring outpath)
{
    jstring paths[2] = { path0, path1 };
    return overlay_jstrings(env, paths, 2, outpath);
}

JNIEXPORT jint JNICALL
Java_com_albeno_sdk_util_ISARNativePicUtil_combineWeatherBitmap(JNIEnv *env, jclass clazz,
                                                                jstring path0, jstring path1,
                                                                jstring outpath)
{
    jstring paths[2] = { path0, path1 };
    return overlay_jstrings(env, paths, 2, outpath);
}

JNIEXPORT jint JNICALL
Java_com_albeno_sdk_util_ISARNativePicUtil_combineWeatherBitmapAll(JNIEnv *env, jclass clazz,
                                                                   jstring path0, jstring path1,
                                                                   jstring path2, jstring path3,
                                                                   jstring outpath)
{
    jstring paths[4] = { path0, path1, path2, path3 };
    return overlay_jstrings(env, paths, 4, outpath);
}

JNIEXPORT jint JNICALL
Java_com_albeno_sdk_util_ISARNativePicUtil_combineBottomBitmap(JNIEnv *env, jclass clazz,
                                                               jstring path0, jstring path1,
                                                               jstring outpath)
{
    const char *p0 = (*env)->GetStringUTFChars(env, path0, NULL);
    const char *p1 = (*env)->GetStringUTFChars(env, path1, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outpath, NULL);
    int result = append_bottom(p0, p1, out);
    (*env)->ReleaseStringUTFChars(env, outpath, out);
    (*env)->ReleaseStringUTFChars(env, path1, p1);
    (*env)->ReleaseStringUTFChars(env, path0, p0);
    return result;
}
