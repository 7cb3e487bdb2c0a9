/* Stand-in for the native engine (libgameplay.so): each native method of GamePlayNativeActivity
   logs what it received through android.util.Log under the tag TrivOne. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *message) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "TrivOne"), (*env)->NewStringUTF(env, message));
}

static void sayString(JNIEnv *env, const char *name, jstring value) {
	const char *text = (*env)->GetStringUTFChars(env, value, NULL);
	char message[512];
	snprintf(message, sizeof message, "%s %s", name, text);
	(*env)->ReleaseStringUTFChars(env, value, text);
	say(env, message);
}

static void sayInt(JNIEnv *env, const char *name, jint value) {
	char message[64];
	snprintf(message, sizeof message, "%s %d", name, value);
	say(env, message);
}

JNIEXPORT void JNICALL Java_org_talterel_GamePlayNativeActivity_loadMethods(JNIEnv *env, jobject activity) {
	say(env, "loadMethods");
}

JNIEXPORT void JNICALL Java_org_talterel_GamePlayNativeActivity_reportGamesState(JNIEnv *env, jobject activity, jint state) {
	sayInt(env, "reportGamesState", state);
}

JNIEXPORT void JNICALL Java_org_talterel_GamePlayNativeActivity_screenOrientationChanged(JNIEnv *env, jclass type, jint rotation) {
	sayInt(env, "screenOrientationChanged", rotation);
}

JNIEXPORT void JNICALL Java_org_talterel_GamePlayNativeActivity_activateIAP(JNIEnv *env, jobject activity, jstring prodId) {
	sayString(env, "activateIAP", prodId);
}

JNIEXPORT void JNICALL Java_org_talterel_GamePlayNativeActivity_rejectedIAP(JNIEnv *env, jobject activity, jstring prodId) {
	sayString(env, "rejectedIAP", prodId);
}

/* Logs "receivedIAPInfo title|price|index|amount|sku". */
JNIEXPORT void JNICALL Java_org_talterel_GamePlayNativeActivity_receivedIAPInfo(JNIEnv *env, jobject activity,
		jstring title, jstring price, jint index, jint amount, jstring sku) {
	const char *t = (*env)->GetStringUTFChars(env, title, NULL);
	const char *p = (*env)->GetStringUTFChars(env, price, NULL);
	const char *s = (*env)->GetStringUTFChars(env, sku, NULL);
	char message[512];
	snprintf(message, sizeof message, "receivedIAPInfo %s|%s|%d|%d|%s", t, p, index, amount, s);
	(*env)->ReleaseStringUTFChars(env, title, t);
	(*env)->ReleaseStringUTFChars(env, price, p);
	(*env)->ReleaseStringUTFChars(env, sku, s);
	say(env, message);
}
