package com.drarelio.api.iminect;

import android.content.Context;

/**
 * Stand-in for the depth-camera SDK's device (native USB camera driver). No camera is attached
 * here: open() reports "no device" through the listener, streams can't be started and no frame is
 * ever read.
 */
public class ImiDevice {

    private static ImiDevice instance;

    /** Streams; each is one bit, so they can be OR-ed into a mask. */
    public enum ImiStreamType {
        DEPTH(1),
        COLOR(2),
        IR(4),
        DEPTH_IR(8);

        private final int value;

        ImiStreamType(int value) {
            this.value = value;
        }

        public int toNative() {
            return value;
        }
    }

    /** One frame read from a stream. */
    public static class ImiFrame {
    }

    /** What the device reports about itself. */
    public static class ImiDeviceAttribute {
        private final String serialNumber;

        ImiDeviceAttribute(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }
    }

    public interface OpenDeviceListener {
        void onOpenDeviceSuccess();

        void onOpenDeviceFailed(String error);
    }

    public interface DeviceStateListener {
        void onDeviceStateChanged(String uri, ImiDeviceState state);
    }

    public static synchronized ImiDevice getInstance() {
        if (instance == null) {
            instance = new ImiDevice();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void open(Context context, int deviceIndex, OpenDeviceListener listener) {
        if (listener != null) {
            listener.onOpenDeviceFailed("no depth camera attached, error "
                    + (-ImiErrorCode.IMI_NO_DEVICE.toNative()));
        }
    }

    public void close() {
    }

    /** No device is attached, so its state never changes and the listener is never called. */
    public void addDeviceStateListener(DeviceStateListener listener) {
    }

    /** The next frame of the stream, or null when none arrives within timeoutMs. */
    public ImiFrame readNextFrame(ImiStreamType streamType, int timeoutMs) {
        return null;
    }

    /** No device is open, so there is no current mode. */
    public ImiFrameMode getCurrentFrameMode(ImiStreamType streamType) {
        return null;
    }

    public int setFrameMode(ImiStreamType streamType, ImiFrameMode frameMode) {
        return ImiErrorCode.IMI_NO_DEVICE.toNative();
    }

    public int startStream(int streamMask) {
        return ImiErrorCode.IMI_NO_DEVICE.toNative();
    }

    public int stopStream(int streamMask) {
        return ImiErrorCode.IMI_NO_DEVICE.toNative();
    }

    /** No device is open, so there are no attributes. */
    public ImiDeviceAttribute getAttribute() {
        return null;
    }
}
