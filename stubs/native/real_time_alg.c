/*
 * Stand-in for the native libreal_time_alg.so behind com.lanrinex.typulse.alg.RealTimeAlg, which no
 * registry here serves. Built by the Maven build with gcc for the machine it runs on.
 * realTime50HzSoApi(data, FsAlg, RollLenAlg): resamples the raw samples to 50 Hz (FsAlg is their
 *   rate), smooths them with a moving average of RollLenAlg samples and returns the smoothed wave.
 * realTime50HzSoApi_test: the same, without smoothing (RollLenAlg ignored).
 * jniTest(data): returns data scaled to 0..1 by its own minimum and maximum.
 */
#include <jni.h>
#include <stdlib.h>

static jfloatArray resample(JNIEnv *env, jshortArray data, jint fs, jint roll) {
    jsize n = (*env)->GetArrayLength(env, data);
    jshort *in = (*env)->GetShortArrayElements(env, data, NULL);
    jsize out_n = fs > 0 ? (jsize) ((long) n * 50 / fs) : 0;
    float *out = malloc(sizeof(float) * (out_n > 0 ? out_n : 1));
    for (jsize i = 0; i < out_n; i++) {
        out[i] = in[(long) i * fs / 50];
    }
    if (roll > 1) {
        float *tmp = malloc(sizeof(float) * (out_n > 0 ? out_n : 1));
        float sum = 0;
        for (jsize i = 0; i < out_n; i++) {
            sum += out[i];
            if (i >= roll) sum -= out[i - roll];
            tmp[i] = sum / (i + 1 < roll ? i + 1 : roll);
        }
        free(out);
        out = tmp;
    }
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
    jfloatArray result = (*env)->NewFloatArray(env, out_n);
    (*env)->SetFloatArrayRegion(env, result, 0, out_n, out);
    free(out);
    return result;
}

JNIEXPORT jfloatArray JNICALL Java_com_lanrinex_typulse_alg_RealTimeAlg_realTime50HzSoApi(
        JNIEnv *env, jclass cls, jshortArray data, jint fs, jint roll) {
    return resample(env, data, fs, roll);
}

JNIEXPORT jfloatArray JNICALL Java_com_lanrinex_typulse_alg_RealTimeAlg_realTime50HzSoApi_1test(
        JNIEnv *env, jclass cls, jshortArray data, jint fs, jint roll) {
    return resample(env, data, fs, 1);
}

JNIEXPORT jfloatArray JNICALL Java_com_lanrinex_typulse_alg_RealTimeAlg_jniTest(
        JNIEnv *env, jclass cls, jfloatArray data) {
    jsize n = (*env)->GetArrayLength(env, data);
    jfloat *in = (*env)->GetFloatArrayElements(env, data, NULL);
    float min = n > 0 ? in[0] : 0, max = min;
    for (jsize i = 1; i < n; i++) {
        if (in[i] < min) min = in[i];
        if (in[i] > max) max = in[i];
    }
    jfloatArray result = (*env)->NewFloatArray(env, n);
    jfloat *out = (*env)->GetFloatArrayElements(env, result, NULL);
    for (jsize i = 0; i < n; i++) {
        out[i] = max > min ? (in[i] - min) / (max - min) : 0;
    }
    (*env)->ReleaseFloatArrayElements(env, result, out, 0);
    (*env)->ReleaseFloatArrayElements(env, data, in, JNI_ABORT);
    return result;
}
