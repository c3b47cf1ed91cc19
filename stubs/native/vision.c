/* Stand-in for the game's native engine library (libVision): the engine is not part of this
 * project. It implements the callbacks that the Java side declares native, and each prints one
 * line naming the callback and its arguments through Java's System.out. */
#include <jni.h>
#include <stdio.h>

static void print(JNIEnv *env, const char *line)
{
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_calrivan_Vision_LorreRelPurchaseImpl_onSkuDetailListed(JNIEnv *env, jclass cls, jstring productId, jstring price)
{
	const char *id = (*env)->GetStringUTFChars(env, productId, NULL);
	const char *amount = (*env)->GetStringUTFChars(env, price, NULL);
	char line[512];
	snprintf(line, sizeof line, "onSkuDetailListed(%s, %s)", id, amount);
	(*env)->ReleaseStringUTFChars(env, productId, id);
	(*env)->ReleaseStringUTFChars(env, price, amount);
	print(env, line);
}

JNIEXPORT void JNICALL Java_com_calrivan_Vision_LorreRelLoginActivity_OnLorreRelExitClient(JNIEnv *env, jclass cls)
{
	print(env, "OnLorreRelExitClient()");
}
