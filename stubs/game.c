/*
 * Stand-in for libgame, the native game engine, which is not rebuilt here. It implements the ten
 * native methods of WrapperManager, and each only prints its name and its arguments as one line
 * on stderr.
 */
#include <jni.h>
#include <stdio.h>

#define CLASS(name) Java_com_daldavel_caligo_WrapperManager_##name

static void say(const char *line)
{
	fprintf(stderr, "%s\n", line);
	fflush(stderr);
}

JNIEXPORT void JNICALL CLASS(nativeRender)(JNIEnv *env, jclass cls, jint timerID)
{
	fprintf(stderr, "nativeRender %d\n", timerID);
	fflush(stderr);
}

JNIEXPORT void JNICALL CLASS(nativeEvent)(JNIEnv *env, jclass cls, jint type, jint param1, jint param2)
{
	fprintf(stderr, "nativeEvent %d %d %d\n", type, param1, param2);
	fflush(stderr);
}

JNIEXPORT void JNICALL CLASS(nativeInit)(JNIEnv *env, jclass cls, jlongArray systemTime, jintArray pixel, jfloatArray gyro)
{
	fprintf(stderr, "nativeInit systemTime[%d] pixel[%d] gyro[%d]\n",
		(*env)->GetArrayLength(env, systemTime), (*env)->GetArrayLength(env, pixel),
		(*env)->GetArrayLength(env, gyro));
	fflush(stderr);
}

JNIEXPORT void JNICALL CLASS(nativeDone)(JNIEnv *env, jclass cls)
{
	say("nativeDone");
}

JNIEXPORT void JNICALL CLASS(nativeReDraw)(JNIEnv *env, jclass cls)
{
	say("nativeReDraw");
}

JNIEXPORT void JNICALL CLASS(nativePause)(JNIEnv *env, jclass cls)
{
	say("nativePause");
}

JNIEXPORT void JNICALL CLASS(nativeResume)(JNIEnv *env, jclass cls)
{
	say("nativeResume");
}

JNIEXPORT void JNICALL CLASS(nativeUserInput)(JNIEnv *env, jclass cls, jint cb, jstring userString, jint length)
{
	const char *text = (*env)->GetStringUTFChars(env, userString, NULL);
	fprintf(stderr, "nativeUserInput %d %s %d\n", cb, text, length);
	fflush(stderr);
	(*env)->ReleaseStringUTFChars(env, userString, text);
}

JNIEXPORT void JNICALL CLASS(nativeDownloadProcess)(JNIEnv *env, jclass cls)
{
	say("nativeDownloadProcess");
}

JNIEXPORT void JNICALL CLASS(nativeForceStopDownload)(JNIEnv *env, jclass cls)
{
	say("nativeForceStopDownload");
}
