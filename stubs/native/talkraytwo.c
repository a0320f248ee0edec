/*
 * Stand-in for the native audio library "talkraytwo" (libtalkraytwo.so) that NativeAudio,
 * IlbcCodec and EchoCancel bind, which cannot be had. It answers as a device would: the
 * microphone gives a generated 400 Hz sine, 160 samples of 8 kHz per 20 ms frame (reads block
 * until the next frame is due); played frames are decoded and counted (setMobileConfig with
 * getPlayed set, and close, answer the count).
 * Frames are coded by a simple block quantisation: one shift byte, then one signed byte per block
 * of samples, decoded by interpolation; 37 blocks make the 38-byte iLBC frame, 160 (one per
 * sample) the 161-byte opus frame. The echo canceller passes audio through.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <errno.h>
#include <time.h>
#include <pthread.h>

#define FRAME 160
#define ILBC_BYTES 38
#define OPUS_BYTES (FRAME + 1)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int opened;
static long phase, played;
static struct timespec due;

/* Codes ns samples into n+1 bytes: a shift, then each block's mean >> shift as a signed byte. */
static void code_frame(const jshort *pcm, int ns, jbyte *out, int n) {
    int mean[FRAME], shift = 0, peak = 0;
    for (int b = 0; b < n; b++) {
        int from = b * ns / n, to = (b + 1) * ns / n, sum = 0;
        for (int i = from; i < to; i++) sum += pcm[i];
        mean[b] = to > from ? sum / (to - from) : 0;
        if (abs(mean[b]) > peak) peak = abs(mean[b]);
    }
    while ((peak >> shift) > 127) shift++;
    out[0] = (jbyte) shift;
    for (int b = 0; b < n; b++) out[b + 1] = (jbyte) (mean[b] >> shift);
}

/* Interpolates linearly between the block means, taken at the blocks' centres (n >= 2). */
static void decode_frame(const jbyte *in, int n, jshort *pcm, int ns) {
    int shift = in[0] & 15;
    for (int i = 0; i < ns; i++) {
        double p = (i + 0.5) * n / ns - 0.5;
        int b = p < 0 ? 0 : p > n - 2 ? n - 2 : (int) p;
        double v = ((1 - (p - b)) * in[1 + b] + (p - b) * in[2 + b]) * (1 << shift);
        pcm[i] = (jshort) fmax(-32768, fmin(32767, lrint(v)));
    }
}

/* Blocks until the next microphone frame is due, then generates it. */
static int capture(jshort *pcm, int ns) {
    struct timespec now;
    pthread_mutex_lock(&lock);
    if (!opened) { pthread_mutex_unlock(&lock); return -1; }
    clock_gettime(CLOCK_MONOTONIC, &now);
    if (now.tv_sec > due.tv_sec + 1) due = now;   /* reader fell far behind: resync */
    due.tv_nsec += 20000000L;
    if (due.tv_nsec >= 1000000000L) { due.tv_sec++; due.tv_nsec -= 1000000000L; }
    struct timespec wake = due;
    long start = phase;
    phase += ns;
    pthread_mutex_unlock(&lock);
    while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &wake, NULL) == EINTR) {}
    for (int i = 0; i < ns; i++)
        pcm[i] = (jshort) (8000.0 * sin(2 * M_PI * 400.0 * (start + i) / 8000.0));
    return ns;
}

static int play(int ok) {
    pthread_mutex_lock(&lock);
    if (ok && opened) played++; else ok = 0;
    pthread_mutex_unlock(&lock);
    return ok;
}

/* ---- NativeAudio ---- */

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_open(JNIEnv *e, jobject o,
        jint ec, jint ns, jint agc, jint useOpus) {
    pthread_mutex_lock(&lock);
    opened = 1; phase = 0; played = 0;
    clock_gettime(CLOCK_MONOTONIC, &due);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Returns the number of frames played since open. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_close(JNIEnv *e, jobject o, jint pad) {
    pthread_mutex_lock(&lock);
    int n = opened ? (int) played : -1;
    opened = 0;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_setMobileConfig(JNIEnv *e, jobject o,
        jshort m, jshort delay, jint getPlayed) {
    if (!getPlayed) return 0;   /* getPlayed asks for the frames played since open */
    pthread_mutex_lock(&lock);
    int n = (int) played;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_read(JNIEnv *e, jobject o,
        jshortArray out, jint n) {
    jshort pcm[FRAME];
    int len = (*e)->GetArrayLength(e, out);
    if (n > len) n = len;
    if (n > FRAME) n = FRAME;
    if (n < 0 || capture(pcm, n) < 0) return -1;
    (*e)->SetShortArrayRegion(e, out, 0, n, pcm);
    return n;
}

static int read_coded(JNIEnv *e, jbyteArray out, int blocks) {
    jshort pcm[FRAME];
    jbyte code[FRAME + 1];
    if ((*e)->GetArrayLength(e, out) < blocks + 1 || capture(pcm, FRAME) < 0) return -1;
    code_frame(pcm, FRAME, code, blocks);
    (*e)->SetByteArrayRegion(e, out, 0, blocks + 1, code);
    return blocks + 1;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_readIlbcFrame(JNIEnv *e, jobject o,
        jbyteArray out) {
    return read_coded(e, out, ILBC_BYTES - 1);
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_readOpusFrame(JNIEnv *e, jobject o,
        jbyteArray out) {
    return read_coded(e, out, OPUS_BYTES - 1);
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_write(JNIEnv *e, jobject o,
        jshortArray in, jint n) {
    int ok = n > 0 && n <= (*e)->GetArrayLength(e, in);
    return play(ok) ? n : -1;
}

/* The callers pass the frame's byte length as seq and the sequence number as auxData. */
static int write_coded(JNIEnv *e, jbyteArray in, int len, int blocks) {
    jbyte code[FRAME + 1];
    jshort pcm[FRAME];
    int ok = len == blocks + 1 && len <= (*e)->GetArrayLength(e, in);
    if (ok) {
        (*e)->GetByteArrayRegion(e, in, 0, len, code);
        decode_frame(code, blocks, pcm, FRAME);
    }
    return play(ok) ? len : -1;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_writeIlbcFrameWithSeq(JNIEnv *e,
        jobject o, jbyteArray in, jshort seq, jint aux) {
    return write_coded(e, in, seq, ILBC_BYTES - 1);
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_writeOpusFrameWithSeq(JNIEnv *e,
        jobject o, jbyteArray in, jshort seq, jint aux) {
    return write_coded(e, in, seq, OPUS_BYTES - 1);
}

/* The pass-through canceller measures no echo. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_getEchoMetric(JNIEnv *e, jobject o, jint ms) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_getEchoStatus(JNIEnv *e, jobject o, jint ms) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_setOpusBitrate(JNIEnv *e, jobject o, jint b) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_NativeAudio_setLatencyOffset(JNIEnv *e, jobject o, jshort ms) {
    return 0;
}

/* ---- IlbcCodec: 20 ms frames, 160 samples <-> 38 bytes; size and mode do not change that ---- */

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_IlbcCodec_open(JNIEnv *e, jclass c, jint comp) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_IlbcCodec_encode(JNIEnv *e, jclass c,
        jshortArray pcm, jint size, jbyteArray out, jint m) {
    jshort s[FRAME] = {0};
    jbyte code[ILBC_BYTES];
    int n = (*e)->GetArrayLength(e, pcm);
    if ((*e)->GetArrayLength(e, out) < ILBC_BYTES) return -1;
    (*e)->GetShortArrayRegion(e, pcm, 0, n < FRAME ? n : FRAME, s);
    code_frame(s, FRAME, code, ILBC_BYTES - 1);
    (*e)->SetByteArrayRegion(e, out, 0, ILBC_BYTES, code);
    return ILBC_BYTES;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_IlbcCodec_decode(JNIEnv *e, jclass c,
        jbyteArray in, jshortArray pcm, jint m) {
    jbyte code[ILBC_BYTES];
    jshort s[FRAME];
    int n = (*e)->GetArrayLength(e, pcm);
    if ((*e)->GetArrayLength(e, in) < ILBC_BYTES) return -1;
    (*e)->GetByteArrayRegion(e, in, 0, ILBC_BYTES, code);
    decode_frame(code, ILBC_BYTES - 1, s, FRAME);
    n = n < FRAME ? n : FRAME;
    (*e)->SetShortArrayRegion(e, pcm, 0, n, s);
    return n;
}

/* ---- EchoCancel: pass-through ---- */

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_open(JNIEnv *e, jobject o,
        jint ec, jint ns, jint agc) {
    return 0;
}

JNIEXPORT void JNICALL Java_mobi_normerio_lib_audio_EchoCancel_close(JNIEnv *e, jobject o) {
}

/* Copies the microphone audio unchanged; 0 means nothing was cancelled. */
JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_echoCancelOutgoingAudio(JNIEnv *e,
        jobject o, jshortArray out16, jshortArray in, jshort delay, jint shouldEcho) {
    int n = (*e)->GetArrayLength(e, in), m = (*e)->GetArrayLength(e, out16);
    jshort *s = (*e)->GetShortArrayElements(e, in, NULL);
    (*e)->SetShortArrayRegion(e, out16, 0, n < m ? n : m, s);
    (*e)->ReleaseShortArrayElements(e, in, s, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_setMobileConfig(JNIEnv *e, jobject o,
        jshort m, jshort delay) {
    return 0;
}

JNIEXPORT jint JNICALL Java_mobi_normerio_lib_audio_EchoCancel_setIncomingAudio(JNIEnv *e, jobject o,
        jshortArray in) {
    return 0;
}
