/*
 * liblamemp3: the natives of com.soltatra.hurecord.audiorecord.SimpleLame over libmp3lame.
 *
 * One encoder per process, as SimpleLame's static methods imply: init sets it up (closing any
 * earlier one), encode and flush write MP3 bytes into the caller's buffer and return their
 * count or a negative lame error, close releases it.
 */
#include <jni.h>
#include <stddef.h>
#include <lame/lame.h>

/* Returned while no encoder has been set up; lame uses the same code when its parameters were
 * never initialised. */
#define LAME_NOT_INITIALISED (-3)

static lame_global_flags *glf = NULL;

static void close_encoder(void)
{
    if (glf != NULL) {
        lame_close(glf);
        glf = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_soltatra_hurecord_audiorecord_SimpleLame_init(
        JNIEnv *env, jclass cls, jint inSampleRate, jint outChannel,
        jint outSampleRate, jint outBitrate, jint quality)
{
    int channels = outChannel;

    close_encoder();
    glf = lame_init();
    if (glf == NULL) {
        return;
    }
    lame_set_in_samplerate(glf, inSampleRate);
    lame_set_num_channels(glf, channels);
    lame_set_out_samplerate(glf, outSampleRate);
    lame_set_brate(glf, outBitrate);
    lame_set_quality(glf, quality);
    lame_set_mode(glf, channels == 1 ? MONO : JOINT_STEREO);
    /* The stream is handed back in memory, so the Xing/Info frame could never be filled in. */
    lame_set_bWriteVbrTag(glf, 0);
    if (lame_init_params(glf) < 0) {
        close_encoder();
    }
}

JNIEXPORT jint JNICALL Java_com_soltatra_hurecord_audiorecord_SimpleLame_encode(
        JNIEnv *env, jclass cls, jshortArray buffer_l, jshortArray buffer_r,
        jint samples, jbyteArray mp3buf)
{
    jshort *left;
    jshort *right = NULL;
    jbyte *out;
    jint result;

    if (glf == NULL) {
        return LAME_NOT_INITIALISED;
    }
    if (buffer_l == NULL || mp3buf == NULL || samples < 0
            || samples > (*env)->GetArrayLength(env, buffer_l)) {
        return -1;
    }
    /* For mono lame reads only the left buffer, so the right one is not needed then. */
    if (lame_get_num_channels(glf) > 1) {
        if (buffer_r == NULL || samples > (*env)->GetArrayLength(env, buffer_r)) {
            return -1;
        }
    }

    left = (*env)->GetShortArrayElements(env, buffer_l, NULL);
    if (left == NULL) {
        return -2;
    }
    if (lame_get_num_channels(glf) > 1) {
        right = (*env)->GetShortArrayElements(env, buffer_r, NULL);
        if (right == NULL) {
            (*env)->ReleaseShortArrayElements(env, buffer_l, left, JNI_ABORT);
            return -2;
        }
    }
    out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    if (out == NULL) {
        if (right != NULL) {
            (*env)->ReleaseShortArrayElements(env, buffer_r, right, JNI_ABORT);
        }
        (*env)->ReleaseShortArrayElements(env, buffer_l, left, JNI_ABORT);
        return -2;
    }

    result = lame_encode_buffer(glf, left, right, samples, (unsigned char *) out,
            (*env)->GetArrayLength(env, mp3buf));

    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    if (right != NULL) {
        (*env)->ReleaseShortArrayElements(env, buffer_r, right, JNI_ABORT);
    }
    (*env)->ReleaseShortArrayElements(env, buffer_l, left, JNI_ABORT);
    return result;
}

JNIEXPORT jint JNICALL Java_com_soltatra_hurecord_audiorecord_SimpleLame_flush(
        JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
    jbyte *out;
    jint result;

    if (glf == NULL) {
        return LAME_NOT_INITIALISED;
    }
    if (mp3buf == NULL) {
        return -1;
    }
    out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    if (out == NULL) {
        return -2;
    }
    result = lame_encode_flush(glf, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_soltatra_hurecord_audiorecord_SimpleLame_close(
        JNIEnv *env, jclass cls)
{
    close_encoder();
}
