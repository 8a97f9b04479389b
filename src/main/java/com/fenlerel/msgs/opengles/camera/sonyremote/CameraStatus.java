/*
 * Lists camera states as constants with no attached text, so Enum.valueOf needs the exact declared
 * spelling, such as "IDLE" in capitals.
 */
package com.fenlerel.msgs.opengles.camera.sonyremote;

public enum CameraStatus {
    Error,
    NotReady,
    IDLE,
    StillCapturing,
    StillSaving,
    MovieWaitRecStart,
    MovieRecording,
    MovieWaitRecStop,
    MovieSaving,
    AudioWaitRecStart,
    AudioRecording,
    AudioWaitRecStop,
    AudioSaving,
    IntervalWaitRecStart,
    IntervalRecording,
    IntervalWaitRecStop,
    ContentsTransfer,
    Streaming,
    Deleting
}
