/*
 * Reads the action number that follows the last colon of a key-query reply, and leaves -1 when the
 * reply is null or its text does not parse.
 */
package com.prideza.sdk2.command.custom.bean.xq01;

import java.nio.charset.StandardCharsets;

/**
 * KEYWHAT n 的应答 "KEYWHAT n:动作号\r\n"：冒号后的数字为该按键所执行的动作
 */
public class RespKeyAction {

    private final int action;

    /**
     * 应答无法识别时动作号为 -1
     */
    public RespKeyAction(byte[] rawData) {
        int value = -1;
        if (rawData != null) {
            String text = new String(rawData, StandardCharsets.US_ASCII).trim();
            // With no colon, lastIndexOf gives -1, so substring(0) parses the whole trimmed text.
            // For example, "KEYWHAT 2:5" gives 5, and "KEYWHAT 2:" gives an empty string that
            // fails to parse and so gives -1.
            int colon = text.lastIndexOf(':');
            try {
                value = Integer.parseInt(text.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                value = -1;
            }
        }
        action = value;
    }

    public int getAction() {
        return action;
    }
}
