/*
 * Stand-in for the FixupJNI native library behind com.amazon.adapter.actionLog.jni.impl.ActionLogSDK,
 * which reads the action log an editing tool leaves beside a book. No such log is read here: every
 * book opens with the null handle, which ActionLogSDK.hasActionLog() reports as no log, so
 * FixupInfoWriter applies no fixups. Only the natives the project's code declares are here.
 */
#include <jni.h>

#define PKG(name) JNIEXPORT JNICALL Java_com_amazon_adapter_actionLog_jni_impl_ActionLogSDK_##name

jlong PKG(nativeGetInstance)(JNIEnv *env, jclass cls, jstring path) { return 0; }

void PKG(deleteNative)(JNIEnv *env, jobject self) { }

jobject PKG(nativeGetFixupInfo)(JNIEnv *env, jobject self, jint id, jint type) { return NULL; }
