package com.elvitia.machine.sip;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the SIP2 message stream that the reader screens observe.
 */
public class SIPViewModel extends ViewModel {
    private final MutableLiveData<String> msg = new MutableLiveData<>();

    public MutableLiveData<String> getMsg() {
        return msg;
    }
}
