/*
 * Stand-in for the native library "zdvtokenclient" behind com.tf.sdk.checker.ZDVTokenClient, which
 * cannot be had. The real init prepares the vendor's native token client; the stand-in has no
 * native client to prepare, so loading succeeds and the token service is reached only through
 * the Java binding (bindTokenService).
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_tf_sdk_checker_ZDVTokenClient_initZDVTokenObject(JNIEnv *env, jobject self)
{
}
