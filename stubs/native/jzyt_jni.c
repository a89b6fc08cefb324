/*
 * Stand-in for the native library "Jzyt-jni" behind com.meltera.enterprisetwo.utils.JzytJin, which
 * cannot be had. The real library holds the app's embedded keys; the stand-in holds none. Both
 * answers come from Java system properties:
 *   keyFromJNI()            -> "jzyt.app.key"
 *   getValueData(authKey)   -> "jzyt.value.<authKey>"
 * and are null when the property is not set (so nothing decrypts without that setting).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jstring system_property(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    if (key == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
}

JNIEXPORT jstring JNICALL
Java_com_meltera_enterprisetwo_utils_JzytJin_keyFromJNI(JNIEnv *env, jobject self)
{
    return system_property(env, "jzyt.app.key");
}

JNIEXPORT jstring JNICALL
Java_com_meltera_enterprisetwo_utils_JzytJin_getValueData(JNIEnv *env, jobject self, jstring data)
{
    char name[256];
    const char *chars;
    jstring value;

    if (data == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, data, NULL);
    if (chars == NULL) {
        return NULL;
    }
    snprintf(name, sizeof name, "jzyt.value.%s", chars);
    (*env)->ReleaseStringUTFChars(env, data, chars);
    value = system_property(env, name);
    return value;
}
