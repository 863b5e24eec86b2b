package com.elvitia.machine.bean;

/**
 * One item on the reader pad or in a reader's lists: title, barcode, shelf location, the status
 * code from the SIP2 item reply, and for scanned tags the TID and raw EPC-area data.
 */
public class DataItem {
    private String Name;
    private String Code;
    private String Position;
    private String Status;
    private byte[] Tid;
    private String Data;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public byte[] getTid() {
        return Tid;
    }

    public void setTid(byte[] tid) {
        Tid = tid;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
