/*
 * Stand-in for the native library "zdvtokenclient" behind com.tf.sdk.checker.ZDVTokenClient, which
 * cannot be had. Its init marks the client as supported, as a loaded token client does, so that
 * queryState goes on to bind the token service (bindTokenService) and answers by that bind.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_tf_sdk_checker_ZDVTokenClient_initZDVTokenObject(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID supported = (*env)->GetFieldID(env, cls, "supported", "Z");
    if (supported != NULL) {
        (*env)->SetBooleanField(env, self, supported, JNI_TRUE);
    }
}
