package com.elvitia.machine.net;

/**
 * Wrapper of every back-end reply: code 0 is success and carries data, any other code carries
 * the server's message.
 */
public class ResponModel<D> {
    private int code;
    private String message;
    private D data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public D getData() {
        return data;
    }
}
