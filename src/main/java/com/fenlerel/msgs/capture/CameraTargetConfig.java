/*
 * Holds one mutable static flag, which starts out false.
 */
package com.fenlerel.msgs.capture;

public class CameraTargetConfig {
    public static boolean sonyRemoteCameraEnabled = false;
}
