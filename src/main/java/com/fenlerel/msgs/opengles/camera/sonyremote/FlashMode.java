/*
 * Flash modes in lowercase, so name() and valueOf use exactly these spellings.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public enum FlashMode {
    off, auto, on, slowSync, rearSync, wireless
}
