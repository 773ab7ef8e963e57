/*
 * Stand-in for the game's native engine, the library box2dtest: not the engine, only enough of
 * it for the Java side to run. ISystemCreate loads two textures and reads a data file through the
 * I* methods of the NativeInterfaceImpl it is given; ISetInput keeps the input; ISystemUpdate
 * draws a frame from it: a ground strip, the background, the bike at the touch and tilted by the
 * accelerometer, and the count of data bytes read.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>

static jint background, bike, bytesRead;
static jfloat tiltX, tiltY, touchX, touchY;
static jboolean touching;

static jmethodID method(JNIEnv *env, jobject self, const char *name, const char *signature) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, signature);
}

static jint loadTexture(JNIEnv *env, jobject self, const char *filename) {
    return (*env)->CallIntMethod(env, self, method(env, self, "ILoadTexture", "(Ljava/lang/String;)I"),
                                 (*env)->NewStringUTF(env, filename));
}

JNIEXPORT void JNICALL
Java_com_solleza_android_motoxmayhemnative_NativeInterfaceImpl_ISystemCreate(JNIEnv *env, jobject self) {
    background = loadTexture(env, self, "background.dds");
    bike = loadTexture(env, self, "bike.dds");
    bytesRead = 0;
    jint file = (*env)->CallIntMethod(env, self,
            method(env, self, "IFileOpen", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "res:info_1.dat"), (*env)->NewStringUTF(env, "rb"));
    jmethodID read = method(env, self, "IFileRead", "(II)I");
    while ((*env)->CallIntMethod(env, self, read, 64, file) > 0) {
    }
    (*env)->CallVoidMethod(env, self, method(env, self, "IFileClose", "(I)V"), file);
}

JNIEXPORT void JNICALL
Java_com_solleza_android_motoxmayhemnative_NativeInterfaceImpl_IFileReadResult(
        JNIEnv *env, jobject self, jbyteArray data, jint length) {
    bytesRead += length;
}

JNIEXPORT void JNICALL
Java_com_solleza_android_motoxmayhemnative_NativeInterfaceImpl_ISetInput(JNIEnv *env, jobject self,
        jlong id, jfloat x, jfloat y, jfloat z, jboolean dragging, jfloat dx, jfloat dy) {
    tiltX = x;
    tiltY = y;
    touching = dragging;
    touchX = dx;
    touchY = dy;
}

JNIEXPORT void JNICALL
Java_com_solleza_android_motoxmayhemnative_NativeInterfaceImpl_ISystemUpdate(JNIEnv *env, jobject self) {
    jmethodID texture = method(env, self, "IRenderTextureAtPoint", "(IFFFFF)V");
    char text[16];
    snprintf(text, sizeof text, "%d", bytesRead);
    (*env)->CallVoidMethod(env, self, method(env, self, "ISetBackgroundClear", "(I)V"), 1);
    (*env)->CallVoidMethod(env, self, method(env, self, "IRenderSolidRect", "(FFFF)V"),
                           0.0f, 440.0f, 320.0f, 40.0f);
    (*env)->CallVoidMethod(env, self, texture, background, 160.0f, 240.0f, 0.0f, 1.0f, 1.0f);
    (*env)->CallVoidMethod(env, self, texture, bike, touchX, touchY, atan2f(tiltX, tiltY), 1.0f,
                           touching ? 1.0f : 0.5f);
    (*env)->CallVoidMethod(env, self, method(env, self, "IRenderText", "(Ljava/lang/String;IIIFF)V"),
                           (*env)->NewStringUTF(env, text), 0, 10, 10, 0.0f, 1.0f);
}
