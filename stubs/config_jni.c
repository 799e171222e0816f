/*
 * Stand-in for libconfig_jni, the board's native layer over its drivers, which is part of the
 * device and can't be had here. It holds Config's four natives and keeps the board's state in
 * memory. It prints nothing: a native write to stdout corrupts surefire's channel to the forked JVM.
 */
#include <jni.h>

#define TARGET_BOARD_PLATFORM 0
#define TARGET_BUSINESS_PLATFORM 1
#define PLATFORM_DOLPHIN 3
#define PLATFORM_IPTV 11
#define PLATFORM_UNKNOWN 0xff

static jint mic_gain;
static jboolean distance_enabled = JNI_FALSE;

JNIEXPORT jint JNICALL
Java_com_meltelin_utils_Config_nativeGetTargetPlatform(JNIEnv *env, jclass clazz, jint plat_type)
{
    switch (plat_type) {
    case TARGET_BOARD_PLATFORM:
        return PLATFORM_DOLPHIN;
    case TARGET_BUSINESS_PLATFORM:
        return PLATFORM_IPTV;
    default:
        return PLATFORM_UNKNOWN;
    }
}

JNIEXPORT void JNICALL
Java_com_meltelin_utils_Config_nativeSetMicGain(JNIEnv *env, jclass clazz, jint value)
{
    mic_gain = value;
}

JNIEXPORT void JNICALL
Java_com_meltelin_utils_Config_nativeSetEnableDistance(JNIEnv *env, jclass clazz, jboolean enable)
{
    distance_enabled = enable;
}

JNIEXPORT jboolean JNICALL
Java_com_meltelin_utils_Config_nativeGetDistanceStatus(JNIEnv *env, jclass clazz)
{
    return distance_enabled;
}
