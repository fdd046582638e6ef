/*
 * Stand-in for the app's missing native library libbaghstore (loaded by PdfViewerActivity).
 * nativeKey1() returns this stand-in's own key; the stand-in shop server encodes books with it.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_selveno_baghstore_PdfViewer_PdfViewerActivity_nativeKey1(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "baghstore-standin-key");
}
