package com.milerio.def;

import com.milerio.api.ADReaderInterface;
import com.milerio.api.ISO14443AInterface;
import com.milerio.api.ISO14443BInterface;
import com.milerio.api.ISO15693Interface;

/**
 * The implementations the api facades forward to once RDR_Open has found which protocol (AD or ZY)
 * the reader speaks. All stay null until then.
 */
public class InterfaceImpl {
    private ADReaderInterface adReaderInterface;
    private ISO14443AInterface iso14443AInterface;
    private ISO14443BInterface iso14443BInterface;
    private ISO15693Interface iso15693Interface;

    public ADReaderInterface getAdReaderInterface() {
        return adReaderInterface;
    }

    public void setAdReaderInterface(ADReaderInterface adReaderInterface) {
        this.adReaderInterface = adReaderInterface;
    }

    public ISO14443AInterface getIso14443AInterface() {
        return iso14443AInterface;
    }

    public void setIso14443AInterface(ISO14443AInterface iso14443AInterface) {
        this.iso14443AInterface = iso14443AInterface;
    }

    public ISO14443BInterface getIso14443BInterface() {
        return iso14443BInterface;
    }

    public void setIso14443BInterface(ISO14443BInterface iso14443BInterface) {
        this.iso14443BInterface = iso14443BInterface;
    }

    public ISO15693Interface getIso15693Interface() {
        return iso15693Interface;
    }

    public void setIso15693Interface(ISO15693Interface iso15693Interface) {
        this.iso15693Interface = iso15693Interface;
    }
}
