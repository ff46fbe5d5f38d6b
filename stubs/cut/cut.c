/*
 * Stand-in for the native library "cut" (subject segmentation with two TensorFlow Lite models),
 * which can't be had here. It loads no model: nativeCut marks as subject every pixel whose colour
 * is far from the image's background colour, taken as the mean of the four corner pixels, and
 * writes that mask (opaque white on transparent) into the output bitmap.
 */
#include <jni.h>
#include <stdlib.h>

#define THRESHOLD 96

JNIEXPORT jlong JNICALL
Java_com_draveto_module_cut_Cut_nativeInitContext(JNIEnv *env, jobject self, jobject deeplabModel, jobject hairModel) {
    return 1;
}

JNIEXPORT void JNICALL
Java_com_draveto_module_cut_Cut_nativeCloseContext(JNIEnv *env, jobject self, jlong handle) {
}

static int channel(jint color, int shift) {
    return (color >> shift) & 0xff;
}

JNIEXPORT jint JNICALL
Java_com_draveto_module_cut_Cut_nativeCut(JNIEnv *env, jobject self, jlong handle, jobject colored, jobject mask,
                                          jint modelWidth, jint modelHeight) {
    jclass bitmapClass = (*env)->GetObjectClass(env, colored);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
    jint width = (*env)->CallIntMethod(env, colored, getWidth);
    jint height = (*env)->CallIntMethod(env, colored, getHeight);
    if (width <= 0 || height <= 0) return 1;

    jintArray pixels = (*env)->NewIntArray(env, width * height);
    if (pixels == NULL) return 1;
    (*env)->CallVoidMethod(env, colored, getPixels, pixels, 0, width, 0, 0, width, height);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);

    jint corners[4] = {p[0], p[width - 1], p[(height - 1) * width], p[height * width - 1]};
    int background[3] = {0, 0, 0};
    for (int i = 0; i < 4; i++) {
        background[0] += channel(corners[i], 16) / 4;
        background[1] += channel(corners[i], 8) / 4;
        background[2] += channel(corners[i], 0) / 4;
    }
    for (int i = 0; i < width * height; i++) {
        int distance = abs(channel(p[i], 16) - background[0]) + abs(channel(p[i], 8) - background[1])
                + abs(channel(p[i], 0) - background[2]);
        p[i] = distance > THRESHOLD ? (jint) 0xffffffff : 0;
    }

    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    (*env)->CallVoidMethod(env, mask, setPixels, pixels, 0, width, 0, 0, width, height);
    return 0;
}
