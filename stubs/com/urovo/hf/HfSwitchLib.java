/*
 * Stand-in for com.urovo.hf.HfSwitchLib, the handheld vendor's JNI switch for the HF module's
 * power (used by anapi.ADReaderInterface for the M201). No such module here: both calls fail
 * (-1), so the caller takes its serial-port power path.
 */
package com.urovo.hf;

public class HfSwitchLib {
    public static int hf_switch_init() {
        return -1;
    }

    public static int hf_switch_exit() {
        return -1;
    }
}
