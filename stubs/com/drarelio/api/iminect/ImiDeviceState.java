package com.drarelio.api.iminect;

/**
 * Stand-in for the depth-camera SDK's device connection states.
 */
public enum ImiDeviceState {
    IMI_DEVICE_STATE_DISCONNECT
}
