/* Stand-in for the game engine library libcgame: it implements every native method the Java
 * side declares, logs each call it receives (android.util.Log.i, tag "cgame", message
 * "name(arg,arg)"), keeps the state its answers need and calls Java back only where the
 * engine does (GL version, loading done, social queue). */
#include <jni.h>
#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FN(cls, name) JNICALL Java_net_evrabex_artemis_##cls##_##name

static char *text;		/* the engine's text field, modified UTF-8 */
static size_t textLen;
static char filesDir[PATH_MAX];
static jobject renderView;

static void putString(JNIEnv *env, FILE *f, jstring s)
{
	if (!s) { fputs("null", f); return; }
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	fputs(c, f);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* Logs name(args); types has one letter per argument: i int, l long, f float, b boolean,
 * s String, a String[], o any other object. */
static void logCall(JNIEnv *env, const char *name, const char *types, ...)
{
	char *msg;
	size_t size;
	FILE *f = open_memstream(&msg, &size);
	va_list ap;
	va_start(ap, types);
	fprintf(f, "%s(", name);
	for (const char *t = types; *t; t++) {
		if (t != types) fputc(',', f);
		switch (*t) {
		case 'i': fprintf(f, "%d", va_arg(ap, int)); break;
		case 'l': fprintf(f, "%lld", (long long)va_arg(ap, jlong)); break;
		case 'f': fprintf(f, "%g", va_arg(ap, double)); break;
		case 'b': fputs(va_arg(ap, int) ? "true" : "false", f); break;
		case 's': putString(env, f, va_arg(ap, jstring)); break;
		case 'a': {
			jobjectArray a = va_arg(ap, jobjectArray);
			if (!a) { fputs("null", f); break; }
			fputc('[', f);
			for (jsize i = 0; i < (*env)->GetArrayLength(env, a); i++) {
				jstring e = (*env)->GetObjectArrayElement(env, a, i);
				if (i) fputc(',', f);
				putString(env, f, e);
				(*env)->DeleteLocalRef(env, e);
			}
			fputc(']', f);
			break;
		}
		default: fputs(va_arg(ap, jobject) ? "obj" : "null", f);
		}
	}
	va_end(ap);
	fputc(')', f);
	fclose(f);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "cgame"), jmsg = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, jmsg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, jmsg);
	(*env)->DeleteLocalRef(env, log);
	free(msg);
}

static void callStatic(JNIEnv *env, const char *cls, const char *name, const char *sig, ...)
{
	jclass c = (*env)->FindClass(env, cls);
	va_list ap;
	va_start(ap, sig);
	(*env)->CallStaticVoidMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), ap);
	va_end(ap);
	(*env)->DeleteLocalRef(env, c);
}

/* The void calls that only log. */
#define LOG0(cls, name) \
	void FN(cls, name)(JNIEnv *env, jclass c) { logCall(env, #name, ""); }

/* MobiActivity */
LOG0(MobiActivity, nativeExit)
LOG0(MobiActivity, nativeOnButton1Pressed)
LOG0(MobiActivity, nativeOnButton2Pressed)
LOG0(MobiActivity, nativeOnButton3Pressed)

void FN(MobiActivity, nativeSetFilesDir)(JNIEnv *env, jclass c, jstring dir)
{
	logCall(env, "nativeSetFilesDir", "s", dir);
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(filesDir, sizeof filesDir, "%s", d);
	(*env)->ReleaseStringUTFChars(env, dir, d);
}

void FN(MobiActivity, nativeMakeFilesDirIfNeeded)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeMakeFilesDirIfNeeded", "");
	char path[PATH_MAX];
	strcpy(path, filesDir);
	for (char *p = path + 1; *p; p++)
		if (*p == '/') { *p = 0; mkdir(path, 0777); *p = '/'; }
	mkdir(path, 0777);
}

void FN(MobiActivity, nativeSetExternalFilesDir)(JNIEnv *env, jclass c, jstring dir)
{ logCall(env, "nativeSetExternalFilesDir", "s", dir); }

jboolean FN(MobiActivity, nativeOnBackPressed)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeOnBackPressed", "");
	return JNI_FALSE;	/* the stand-in game never handles back itself */
}

void FN(MobiActivity, nativeSetAcceleration)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ logCall(env, "nativeSetAcceleration", "fff", x, y, z); }

void FN(MobiActivity, nativePressedEvent)(JNIEnv *env, jclass c, jint dev, jint button, jboolean down)
{ logCall(env, "nativePressedEvent", "iib", dev, button, down); }

void FN(MobiActivity, nativeDraggedEvent)(JNIEnv *env, jclass c, jint dev, jint axis, jfloat x, jfloat y)
{ logCall(env, "nativeDraggedEvent", "iiff", dev, axis, x, y); }

void FN(MobiActivity, nativeSetDisplayDpi)(JNIEnv *env, jclass c, jint dpi)
{ logCall(env, "nativeSetDisplayDpi", "i", dpi); }

void FN(MobiActivity, nativeSetSafeAreaInsets)(JNIEnv *env, jclass c, jint top, jint right, jint bottom, jint left)
{ logCall(env, "nativeSetSafeAreaInsets", "iiii", top, right, bottom, left); }

/* GameGLSurfaceView */
void FN(GameGLSurfaceView, setTouchCount)(JNIEnv *env, jclass c, jint count)
{ logCall(env, "setTouchCount", "i", count); }

void FN(GameGLSurfaceView, nativeInsertText)(JNIEnv *env, jclass c, jstring s)
{
	logCall(env, "nativeInsertText", "s", s);
	const char *u = (*env)->GetStringUTFChars(env, s, NULL);
	size_t n = strlen(u);
	text = realloc(text, textLen + n + 1);
	memcpy(text + textLen, u, n + 1);
	textLen += n;
	(*env)->ReleaseStringUTFChars(env, s, u);
}

void FN(GameGLSurfaceView, nativeDeleteBackward)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeDeleteBackward", "");
	unsigned char *t = (unsigned char *)text;
	if (!textLen) return;
	do textLen--; while (textLen && (t[textLen] & 0xC0) == 0x80);
	/* JNI's modified UTF-8 writes a character above U+FFFF as two 3-byte surrogates */
	if (t[textLen] == 0xED && (t[textLen + 1] & 0xF0) == 0xB0 && textLen >= 3
			&& t[textLen - 3] == 0xED && (t[textLen - 2] & 0xF0) == 0xA0)
		textLen -= 3;
	text[textLen] = 0;
}

jstring FN(GameGLSurfaceView, nativeGetContentText)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeGetContentText", "");
	return (*env)->NewStringUTF(env, text ? text : "");
}

void FN(GameGLSurfaceView, nativeGetOpenGLVersion)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeGetOpenGLVersion", "");
	/* the engine prefers ES 3; the Java side falls back to 2 where the device lacks it */
	(*env)->CallStaticVoidMethod(env, c, (*env)->GetStaticMethodID(env, c, "setOpenGLVersion", "(I)V"), 3);
}

void FN(GameGLSurfaceView, nativeSetRequestRenderCallback)(JNIEnv *env, jclass c, jobject view)
{
	logCall(env, "nativeSetRequestRenderCallback", "o", view);
	if (renderView) (*env)->DeleteGlobalRef(env, renderView);
	renderView = view ? (*env)->NewGlobalRef(env, view) : NULL;
}

void FN(GameGLSurfaceView, nativeOnOrientationChanged)(JNIEnv *env, jclass c, jint rotation)
{ logCall(env, "nativeOnOrientationChanged", "i", rotation); }

LOG0(GameGLSurfaceView, nativePause)

/* GameViewRenderer */
void FN(GameViewRenderer, nativeInit)(JNIEnv *env, jclass c, jobject assets, jint w, jint h)
{
	logCall(env, "nativeInit", "oii", assets, w, h);
	callStatic(env, "net/evrabex/artemis/MobiActivity", "setNativeLoadingDone", "(Z)V", JNI_TRUE);
}

LOG0(GameViewRenderer, nativeDone)

void FN(GameViewRenderer, nativeRender)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeRender", "");
	callStatic(env, "net/evrabex/artemis/FacebookNetwork", "FBProcessQueueAsync", "()V");
}

void FN(GameViewRenderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{ logCall(env, "nativeResize", "ii", w, h); }

void FN(GameViewRenderer, nativeTouch)(JNIEnv *env, jclass c, jint action, jint index, jfloat x, jfloat y)
{ logCall(env, "nativeTouch", "iiff", action, index, x, y); }

LOG0(GameViewRenderer, nativeOnPause)
LOG0(GameViewRenderer, nativeOnResume)
LOG0(GameViewRenderer, nativeOnStop)

jfloat FN(GameViewRenderer, nativeGetDesiredFps)(JNIEnv *env, jclass c)
{
	logCall(env, "nativeGetDesiredFps", "");
	return 60;
}

jobject FN(GameViewRenderer, nativeAllocateByteBuffer)(JNIEnv *env, jclass c, jlong buffer, jint size)
{
	logCall(env, "nativeAllocateByteBuffer", "li", buffer, size);
	return (*env)->NewDirectByteBuffer(env, malloc(size), size);
}

/* FacebookNetwork */
LOG0(FacebookNetwork, nativeTellFacebookToAskPublishPermissionInUpdate)
LOG0(FacebookNetwork, nativeFacebookLoginDoneNotification)
LOG0(FacebookNetwork, nativeOnFacebookLogoutDoneNotification)
LOG0(FacebookNetwork, nativeSynchronizationDoneNotification)
LOG0(FacebookNetwork, nativeSynchronizationDoneWaitOneCycle)
LOG0(FacebookNetwork, nativeClearLists)
LOG0(FacebookNetwork, nativeLikeEvrabexNotification)
LOG0(FacebookNetwork, nativeClearInvitableFriendsList)
LOG0(FacebookNetwork, nativeFacebookGenericErrorNotification)
LOG0(FacebookNetwork, nativePhotoSentNotification)
LOG0(FacebookNetwork, nativeGotPublishPermissionNotification)
LOG0(FacebookNetwork, nativeSuggestAppToFriendsDoneNotification)
LOG0(FacebookNetwork, nativeFacebookNoInternetConnection)

void FN(FacebookNetwork, nativePushFriend)(JNIEnv *env, jclass c, jstring id, jstring name, jstring gender, jint score, jboolean ios, jboolean android)
{ logCall(env, "nativePushFriend", "sssibb", id, name, gender, score, ios, android); }

void FN(FacebookNetwork, nativeSetPlayer)(JNIEnv *env, jclass c, jstring id, jstring name, jstring gender, jint score, jboolean ios, jboolean android)
{ logCall(env, "nativeSetPlayer", "sssibb", id, name, gender, score, ios, android); }

void FN(FacebookNetwork, nativePushAppRequest)(JNIEnv *env, jclass c, jstring requestId, jstring fromId, jstring data)
{ logCall(env, "nativePushAppRequest", "sss", requestId, fromId, data); }

void FN(FacebookNetwork, nativeSendInviteDoneWithResult)(JNIEnv *env, jclass c, jobjectArray friends, jboolean error, jboolean cancelled)
{ logCall(env, "nativeSendInviteDoneWithResult", "abb", friends, error, cancelled); }

void FN(FacebookNetwork, nativeAppInviteDoneWithResult)(JNIEnv *env, jclass c, jboolean error, jboolean cancelled)
{ logCall(env, "nativeAppInviteDoneWithResult", "bb", error, cancelled); }

void FN(FacebookNetwork, nativeSendRequestCancelled)(JNIEnv *env, jclass c, jobjectArray friends, jstring data)
{ logCall(env, "nativeSendRequestCancelled", "as", friends, data); }

void FN(FacebookNetwork, nativeSendRequestDone)(JNIEnv *env, jclass c, jobjectArray friends, jstring data, jstring requestId)
{ logCall(env, "nativeSendRequestDone", "ass", friends, data, requestId); }

void FN(FacebookNetwork, nativeSendRequestDoneWithError)(JNIEnv *env, jclass c, jobjectArray friends, jstring data)
{ logCall(env, "nativeSendRequestDoneWithError", "as", friends, data); }

void FN(FacebookNetwork, nativeDeleteRequestDone)(JNIEnv *env, jclass c, jstring requestId)
{ logCall(env, "nativeDeleteRequestDone", "s", requestId); }

void FN(FacebookNetwork, nativeDeleteRequestDoneWithError)(JNIEnv *env, jclass c, jstring requestId)
{ logCall(env, "nativeDeleteRequestDoneWithError", "s", requestId); }

void FN(FacebookNetwork, nativeGotInvitableFriendsNotification)(JNIEnv *env, jclass c, jboolean success, jint gotGames)
{ logCall(env, "nativeGotInvitableFriendsNotification", "bi", success, gotGames); }

/* The stand-in app's social identity: plain fixed values, not a real app's. */
#define ANSWER(name, value) \
	jstring FN(FacebookNetwork, name)(JNIEnv *env, jclass c) \
	{ logCall(env, #name, ""); return (*env)->NewStringUTF(env, value); }
ANSWER(nativeGetFacebookAppID, "1234567890")
ANSWER(nativeGetFacebookAppName, "Game")
ANSWER(nativeGetFacebookAppGraphURL, "https://graph.facebook.com")
ANSWER(nativeGetFacebookAppNamespace, "game")

/* MobiMaxAdsMgr */
LOG0(MobiMaxAdsMgr, nativeOnRewardUserForAd)
LOG0(MobiMaxAdsMgr, nativeOnRewardedDidShow)
LOG0(MobiMaxAdsMgr, nativeOnRewardedDidHide)
LOG0(MobiMaxAdsMgr, nativeOnRewardedDidFailedToShow)
LOG0(MobiMaxAdsMgr, nativeOnInterstitialDidShow)
LOG0(MobiMaxAdsMgr, nativeOnInterstitialDidHide)
LOG0(MobiMaxAdsMgr, nativeOnInterstitialDidFailedToShown)

/* billing/MobiGooglePlayBilling */
#define LOGS(name) \
	void JNICALL Java_net_evrabex_artemis_billing_MobiGooglePlayBilling_##name(JNIEnv *env, jclass c, jstring s) \
	{ logCall(env, #name, "s", s); }
LOGS(nativeOnPurchaseFailed)
LOGS(nativeOnPurchaseSucceed)
LOGS(nativeOnPurchaseVerifiedForTracking)
LOGS(nativeOnRestorePurchase)
