package com.drarelio.api.iminect;

/**
 * Stand-in for the depth-camera SDK's frame mode (resolution, pixel format, fps of a stream).
 * Opaque to the project: it is only read from a device and handed back to it.
 */
public class ImiFrameMode {
}
