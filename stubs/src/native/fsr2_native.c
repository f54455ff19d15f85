/* Stand-in for the native library that wraps AMD's FSR 2.0, which no registry serves: it only records sizes and counts dispatches. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jint max_width;
    jint max_height;
    jint render_width;
    jint render_height;
    jint display_width;
    jint display_height;
    jlong dispatch_count;
} Fsr2Context;

JNIEXPORT jlong JNICALL Java_com_example_examplemod_render_fsr2_Fsr2Native_nCreateContext(
        JNIEnv *env, jobject self, jint max_width, jint max_height) {
    if (max_width <= 0 || max_height <= 0) {
        return 0;
    }
    Fsr2Context *context = calloc(1, sizeof(Fsr2Context));
    if (context == NULL) {
        return 0;
    }
    context->max_width = max_width;
    context->max_height = max_height;
    return (jlong) (intptr_t) context;
}

JNIEXPORT void JNICALL Java_com_example_examplemod_render_fsr2_Fsr2Native_nDestroyContext(
        JNIEnv *env, jobject self, jlong handle) {
    free((Fsr2Context *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_example_examplemod_render_fsr2_Fsr2Native_nResize(
        JNIEnv *env, jobject self, jlong handle, jint render_width, jint render_height,
        jint display_width, jint display_height) {
    Fsr2Context *context = (Fsr2Context *) (intptr_t) handle;
    if (context == NULL) {
        return;
    }
    context->render_width = render_width;
    context->render_height = render_height;
    context->display_width = display_width;
    context->display_height = display_height;
}

JNIEXPORT void JNICALL Java_com_example_examplemod_render_fsr2_Fsr2Native_nDispatch(
        JNIEnv *env, jobject self, jlong handle, jint color, jint depth, jint velocity,
        jint output, jfloat sharpness, jint frame_index) {
    Fsr2Context *context = (Fsr2Context *) (intptr_t) handle;
    if (context == NULL) {
        return;
    }
    context->dispatch_count++;
}
