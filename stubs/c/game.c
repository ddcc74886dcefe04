/* Stand-in for the game's native library (libgame), which is not here: each native method of
   cn.norbetia.tfsanguo writes one line through android.util.Log with tag "game", naming the
   method and the arguments that it got. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *method, int count, jstring *args) {
    char line[2048];
    int length = snprintf(line, sizeof line, "%s(", method);
    for (int i = 0; i < count; i++) {
        const char *arg = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : NULL;
        length += snprintf(line + length, sizeof line - length, "%s%s", i ? "," : "", arg ? arg : "null");
        if (arg) (*env)->ReleaseStringUTFChars(env, args[i], arg);
    }
    snprintf(line + length, sizeof line - length, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_cn_norbetia_tfsanguo_onPlatformLoginSuccess(JNIEnv *env, jobject self,
        jstring openId, jstring accessToken, jstring pfkey, jstring payToken) {
    jstring args[] = {openId, accessToken, pfkey, payToken};
    say(env, "onPlatformLoginSuccess", 4, args);
}

JNIEXPORT void JNICALL Java_cn_norbetia_tfsanguo_onPlatformLoginFail(JNIEnv *env, jobject self) {
    say(env, "onPlatformLoginFail", 0, NULL);
}

JNIEXPORT void JNICALL Java_cn_norbetia_tfsanguo_onPlatformLoginCancel(JNIEnv *env, jobject self) {
    say(env, "onPlatformLoginCancel", 0, NULL);
}

JNIEXPORT void JNICALL Java_cn_norbetia_tfsanguo_onBuyGoldSucc(JNIEnv *env, jobject self, jstring res) {
    say(env, "onBuyGoldSucc", 1, &res);
}

JNIEXPORT void JNICALL Java_cn_norbetia_tfsanguo_onBuyGoldFail(JNIEnv *env, jobject self) {
    say(env, "onBuyGoldFail", 0, NULL);
}
