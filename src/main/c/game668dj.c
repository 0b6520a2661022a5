/*
 * libgame668dj: the native part of JniObject. getStatisticSign signs a Statistic as the MD5 hex
 * digest of "gameid=..&uid=..&suid=..&deviceId=..&version=..&package_name=..&is_first=..".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char *FIELDS[] = {"gameid", "uid", "suid", "deviceId", "version", "package_name", "is_first"};
static const char *GETTERS[] = {"getGameid", "getUid", "getSuid", "getDeviceId", "getVersion",
                                "getPackage_name", "getIs_first"};

JNIEXPORT jstring JNICALL
Java_com_a602_game602sdk_jsbridge_JniObject_getStatisticSign(JNIEnv *env, jclass clazz, jobject statistic) {
    jclass statClass = (*env)->GetObjectClass(env, statistic);
    jclass sbClass = (*env)->FindClass(env, "java/lang/StringBuilder");
    jobject sb = (*env)->NewObject(env, sbClass, (*env)->GetMethodID(env, sbClass, "<init>", "()V"));
    jmethodID append = (*env)->GetMethodID(env, sbClass, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    int count = sizeof(FIELDS) / sizeof(FIELDS[0]);
    for (int i = 0; i < count; i++) {
        char prefix[64];
        snprintf(prefix, sizeof(prefix), "%s%s=", i == 0 ? "" : "&", FIELDS[i]);
        jstring key = (*env)->NewStringUTF(env, prefix);
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, key));
        jmethodID getter = (*env)->GetMethodID(env, statClass, GETTERS[i], "()Ljava/lang/String;");
        jobject value = (*env)->CallObjectMethod(env, statistic, getter);
        if (value != NULL) {
            (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, sb, append, value));
        }
        (*env)->DeleteLocalRef(env, key);
    }
    jstring text = (jstring) (*env)->CallObjectMethod(env, sb,
            (*env)->GetMethodID(env, sbClass, "toString", "()Ljava/lang/String;"));

    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass,
            (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jclass strClass = (*env)->FindClass(env, "java/lang/String");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, text,
            (*env)->GetMethodID(env, strClass, "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    jbyteArray digest = (jbyteArray) (*env)->CallObjectMethod(env, md,
            (*env)->GetMethodID(env, mdClass, "digest", "([B)[B"), bytes);

    jbyte raw[16];
    (*env)->GetByteArrayRegion(env, digest, 0, 16, raw);
    char hex[33];
    for (int i = 0; i < 16; i++) {
        snprintf(hex + i * 2, 3, "%02x", (unsigned char) raw[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL
Java_com_a602_game602sdk_jsbridge_JniObject_stringFromJNI(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "game668dj");
}
