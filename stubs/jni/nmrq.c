/*
 * Stand-in for the game's native library "nmrq" (the engine), which this repository does not hold.
 * It is not the engine: every native method of com.tencent.nmrq.lib.AnI2dActivity prints one line
 * "nmrq: <name> <args>" to standard output (System.out) and returns. nativeExitMessage gives one
 * exit line, and nativeInit runs a frame loop that drives the Java side the way the engine does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

#define FN(name) Java_com_tencent_nmrq_lib_AnI2dActivity_##name

/* Prints "nmrq: " and the formatted text as one line through System.out, and flushes it. */
static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024] = "nmrq: ";
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line + 6, sizeof(line) - 6, fmt, ap);
    va_end(ap);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V"), text);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStream, "flush", "()V"));
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/* A Java string as UTF-8 text for a line; release with releaseText. */
static const char *text(JNIEnv *env, jstring s)
{
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void releaseText(JNIEnv *env, jstring s, const char *chars)
{
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, s, chars);
}

static jint length(JNIEnv *env, jbyteArray a)
{
    return a == NULL ? -1 : (*env)->GetArrayLength(env, a);
}

static const char *boolText(jboolean b)
{
    return b ? "true" : "false";
}

/* A Java exception from a loop call is printed and cleared, and the loop goes on. */
static void reportException(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/*
 * The engine's frame loop, on the calling thread, about 60 passes a second until the process ends:
 * startLoop (which waits while paused or without a sized surface), on the first pass
 * createGLContext(1, true), then flipBuffers and endLoop.
 */
JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass cls)
{
    say(env, "nativeInit");
    jmethodID startLoop = (*env)->GetStaticMethodID(env, cls, "startLoop", "()I");
    jmethodID createGLContext = (*env)->GetStaticMethodID(env, cls, "createGLContext", "(IZ)V");
    jmethodID flipBuffers = (*env)->GetStaticMethodID(env, cls, "flipBuffers", "()V");
    jmethodID endLoop = (*env)->GetStaticMethodID(env, cls, "endLoop", "()I");
    struct timespec frame = { 0, 16666667 };
    for (int pass = 0;; pass++) {
        (*env)->CallStaticIntMethod(env, cls, startLoop);
        reportException(env);
        if (pass == 0) {
            (*env)->CallStaticVoidMethod(env, cls, createGLContext, 1, JNI_TRUE);
            reportException(env);
        }
        (*env)->CallStaticVoidMethod(env, cls, flipBuffers);
        reportException(env);
        (*env)->CallStaticIntMethod(env, cls, endLoop);
        reportException(env);
        nanosleep(&frame, NULL);
    }
}

JNIEXPORT void JNICALL FN(onNativeKeyDown)(JNIEnv *env, jclass cls, jint keycode)
{
    say(env, "onNativeKeyDown %d", keycode);
}

JNIEXPORT void JNICALL FN(onNativeKeyUp)(JNIEnv *env, jclass cls, jint keycode)
{
    say(env, "onNativeKeyUp %d", keycode);
}

JNIEXPORT void JNICALL FN(onNativeTouch)(JNIEnv *env, jclass cls, jint action, jint pid, jfloat x, jfloat y, jfloat p)
{
    say(env, "onNativeTouch %d %d %.2f %.2f %.2f", action, pid, x, y, p);
}

JNIEXPORT void JNICALL FN(onNativeAccel)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    say(env, "onNativeAccel %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT void JNICALL FN(onNativeResize)(JNIEnv *env, jclass cls, jint w, jint h, jfloat densityScale, jfloat scaledDensity)
{
    say(env, "onNativeResize %d %d %.2f %.2f", w, h, densityScale, scaledDensity);
}

JNIEXPORT void JNICALL FN(nativeOnFocusEditor)(JNIEnv *env, jclass cls, jint widgetId, jboolean isEnable)
{
    say(env, "nativeOnFocusEditor %d %s", widgetId, boolText(isEnable));
}

JNIEXPORT void JNICALL FN(nativeOnKeyboardDone)(JNIEnv *env, jclass cls, jint widgetId)
{
    say(env, "nativeOnKeyboardDone %d", widgetId);
}

JNIEXPORT void JNICALL FN(nativeOnKeyPressed)(JNIEnv *env, jclass cls, jint widgetId)
{
    say(env, "nativeOnKeyPressed %d", widgetId);
}

/* Arrays are shown by their length in bytes. */
JNIEXPORT void JNICALL FN(nativeWtloginCallback)(JNIEnv *env, jclass cls, jbyteArray vkey, jbyteArray skey)
{
    say(env, "nativeWtloginCallback byte[%d] byte[%d]", length(env, vkey), length(env, skey));
}

JNIEXPORT void JNICALL FN(nativeQuit)(JNIEnv *env, jclass cls)
{
    say(env, "nativeQuit");
}

JNIEXPORT void JNICALL FN(nativePause)(JNIEnv *env, jclass cls)
{
    say(env, "nativePause");
}

JNIEXPORT void JNICALL FN(nativeResume)(JNIEnv *env, jclass cls)
{
    say(env, "nativeResume");
}

JNIEXPORT void JNICALL FN(nativeSendFocusEvent)(JNIEnv *env, jclass cls, jint widgetId)
{
    say(env, "nativeSendFocusEvent %d", widgetId);
}

JNIEXPORT void JNICALL FN(nativeSetMainAppPath)(JNIEnv *env, jclass cls, jstring mainPath, jstring savePath, jstring cachesPath)
{
    const char *main = text(env, mainPath), *save = text(env, savePath), *caches = text(env, cachesPath);
    say(env, "nativeSetMainAppPath [%s] [%s] [%s]", main, save, caches);
    releaseText(env, mainPath, main);
    releaseText(env, savePath, save);
    releaseText(env, cachesPath, caches);
}

JNIEXPORT void JNICALL FN(nativeSetShaderSupport)(JNIEnv *env, jclass cls, jboolean support)
{
    say(env, "nativeSetShaderSupport %s", boolText(support));
}

JNIEXPORT void JNICALL FN(nativeSetScreenSize)(JNIEnv *env, jclass cls, jint width, jint height)
{
    say(env, "nativeSetScreenSize %d %d", width, height);
}

/* The lines the exit dialog shows above its question. */
JNIEXPORT jobjectArray JNICALL FN(nativeExitMessage)(JNIEnv *env, jclass cls)
{
    say(env, "nativeExitMessage");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jobjectArray lines = (*env)->NewObjectArray(env, 1, string, NULL);
    (*env)->SetObjectArrayElement(env, lines, 0, (*env)->NewStringUTF(env, "nmrq stand-in: nothing to save"));
    return lines;
}

JNIEXPORT void JNICALL FN(nativeGamePostImage)(JNIEnv *env, jclass cls, jbyteArray data)
{
    say(env, "nativeGamePostImage byte[%d]", length(env, data));
}

JNIEXPORT void JNICALL FN(nativeSetLocation)(JNIEnv *env, jclass cls, jdouble longitude, jdouble latitude)
{
    say(env, "nativeSetLocation %.5f %.5f", longitude, latitude);
}

JNIEXPORT void JNICALL FN(nativeSetAssetManager)(JNIEnv *env, jclass cls, jobject assetManager)
{
    say(env, "nativeSetAssetManager %s", assetManager == NULL ? "null" : "set");
}
