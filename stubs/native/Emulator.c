/*
 * Stand-in for the native game engine (libEmulator.so). It is not the engine: each native method
 * that the Java code calls records its call as the system property "Emulator.<method>", valued
 * with its arguments comma-joined, so that runs and tests can read what the engine received.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *method, const char *args)
{
	char key[64];
	snprintf(key, sizeof key, "Emulator.%s", method);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, key),
		(*env)->NewStringUTF(env, args));
}

static const char *flag(jboolean value)
{
	return value ? "true" : "false";
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_setDevice(JNIEnv *env, jobject self, jstring device)
{
	const char *name = (*env)->GetStringUTFChars(env, device, NULL);
	record(env, "setDevice", name);
	(*env)->ReleaseStringUTFChars(env, device, name);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_nativeSetSignIn(JNIEnv *env, jclass cls, jboolean in)
{
	record(env, "nativeSetSignIn", flag(in));
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_saveReplay(JNIEnv *env, jobject self)
{
	record(env, "saveReplay", "");
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_setScreenCategory(JNIEnv *env, jclass cls, jint category)
{
	char args[16];
	snprintf(args, sizeof args, "%d", (int) category);
	record(env, "setScreenCategory", args);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_EvsaVexActivity_setMogaInfos(JNIEnv *env, jclass cls, jboolean connected, jboolean pro)
{
	char args[16];
	snprintf(args, sizeof args, "%s,%s", flag(connected), flag(pro));
	record(env, "setMogaInfos", args);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_OuyaActivity_finishPayment(JNIEnv *env, jobject self, jint code)
{
	char args[16];
	snprintf(args, sizeof args, "%d", (int) code);
	record(env, "finishPayment", args);
}

JNIEXPORT void JNICALL Java_com_evsavex_android_SDCardHandler_nativeMount(JNIEnv *env, jclass cls)
{
	record(env, "nativeMount", "");
}

JNIEXPORT void JNICALL Java_com_evsavex_android_SDCardHandler_nativeUnmount(JNIEnv *env, jclass cls)
{
	record(env, "nativeUnmount", "");
}
