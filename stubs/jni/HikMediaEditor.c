/* Stand-in for the native library HikMediaEditor (com.hikvision.mediaedit.HikMediaEditor.StartEdit): no editor can be
 * had, so it writes the requested span of the source file to the output as plain bytes and reports through
 * MediaEditFinishCB(output, result). The span comes in the video label as "startMs,durationMs,totalMs" (the clip
 * screen's form); the bytes taken are the same share of the file as the span is of the total. Result 0 = written,
 * -1 = source unreadable, -2 = output not writable, -3 = label not understood. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, jobject self, jstring out, int result) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID cb = (*env)->GetMethodID(env, cls, "MediaEditFinishCB", "(Ljava/lang/String;I)V");
    if (cb != NULL) {
        (*env)->CallVoidMethod(env, self, cb, out, result);
    }
}

static int clip(const char *src, const char *dst, const char *label) {
    long long start = 0, duration = 0, total = 0;
    if (label == NULL || sscanf(label, "%lld,%lld,%lld", &start, &duration, &total) != 3 || total <= 0
        || start < 0 || duration <= 0) {
        return -3;
    }
    FILE *in = fopen(src, "rb");
    if (in == NULL) {
        return -1;
    }
    fseek(in, 0, SEEK_END);
    long long size = ftell(in);
    long long from = size * start / total;
    long long to = size * (start + duration > total ? total : start + duration) / total;
    FILE *out = fopen(dst, "wb");
    if (out == NULL) {
        fclose(in);
        return -2;
    }
    fseek(in, (long) from, SEEK_SET);
    char buf[65536];
    long long left = to - from;
    while (left > 0) {
        size_t n = fread(buf, 1, left < (long long) sizeof buf ? (size_t) left : sizeof buf, in);
        if (n == 0) {
            break;
        }
        fwrite(buf, 1, n, out);
        left -= (long long) n;
    }
    fclose(out);
    fclose(in);
    return 0;
}

JNIEXPORT void JNICALL Java_com_hikvision_mediaedit_HikMediaEditor_StartEdit(JNIEnv *env, jobject self, jstring src,
        jstring dst, jstring label, jint audioCut, jint audioChannelId, jint audioFreq, jint videoResolution) {
    const char *s = src ? (*env)->GetStringUTFChars(env, src, NULL) : NULL;
    const char *d = dst ? (*env)->GetStringUTFChars(env, dst, NULL) : NULL;
    const char *l = label ? (*env)->GetStringUTFChars(env, label, NULL) : NULL;
    int result = (s == NULL) ? -1 : (d == NULL) ? -2 : clip(s, d, l);
    if (s) (*env)->ReleaseStringUTFChars(env, src, s);
    if (d) (*env)->ReleaseStringUTFChars(env, dst, d);
    if (l) (*env)->ReleaseStringUTFChars(env, label, l);
    report(env, self, dst, result);
}
