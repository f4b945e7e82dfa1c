package io.evbenor.core.media

import io.evbenor.webrtc.MediaDeviceKind
import io.evbenor.webrtc.MediaDevices

/** True when the device has a camera. */
internal suspend fun camExists(): Boolean = MediaDevices.enumerateDevices().any { it.kind == MediaDeviceKind.VideoInput }
