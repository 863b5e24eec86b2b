/*
 * Builds and parses the reader's binary frames: head 0xD1, a length byte, status, a big-endian
 * 16-bit command, a fixed 0xff byte, the reader address, the data, and a CRC-16 stored low byte
 * first. makeFrame encodes one frame in a single call. On the receiving side, addFrameData
 * accumulates incoming chunks in the frame field, and check() must pass before the getters return
 * anything but null, 0 or -1. To pass, the whole frame must have arrived and its CRC must match.
 * The CRC covers every byte from the length byte up to the CRC itself.
 */
package com.evvivik.readlib.protocol;

import com.evvivik.readlib.override.ByteArrayList;

public class Protocol {
    public static class Command {
        public final static int CMD_LOGIN = 0x0001;
        public final static int CMD_GET_BOOKS = 0x0002;
        public final static int CMD_GET_BOOK_INFO = 0x0003;
        public final static int CMD_BORROW_BOOKS = 0x0004;
        public final static int CMD_GET_BORROW_BOOKS = 0x0005;
        public final static int CMD_START_GET_BOOKS = 0x0006;
        public final static int CMD_STOP_GET_BOOKS = 0x0007;
        public final static int CMD_GET_BACK_BOOKS = 0x0008;
        public final static int CMD_GIVE_BACK_BOOKS = 0x0009;
        public final static int CMD_GET_SERVER_INFO = 0x9527;
    }

    public static class IntentName {
        public final static String DEVICE_TO_SERVICE = "DEVICE";
        public final static String SERVICE_TO_DEVICE = "SERVICE";
        public final static String SERVICE_TO_MAIN = "USER";
    }

    public static class IntentMessage {
        public final static int INTENT_DEVICE_DISCONNECT = 1;
        public final static int INTENT_USER_START = 2;
        public final static int INTENT_USER_STOP = 3;
        public final static int INTENT_DEVICE_START = 4;
        public final static int INTENT_DEVICE_STOP = 5;
    }

    public static class Tag {
        public final static int UID = 0x42; //UID：字符串类型
        public final static int IP = 0x49;  //IP:字符串类型
        public final static int BOOK_NAME = 0x4E;   //书名：字符串类型
        public final static int SERIAL_NUMBER = 0x53;    //书序列号：字符串类型
        public final static int TIME = 0x54;    //时间：字符串
        public final static int USERNAME = 0x55;   //用户名：字符串类型
        public final static int PASSWORD = 0x50;    //密码：字符串类型
        public final static int PORT = 0x70;    //端口号：两个字节
    }

    public static class Status {
        public static final byte RESULT_SUCCESS = 0x00;

        public static final byte RESULT_ERROR_NAME = 0x01;

        public static final byte RESULT_ERROR_PWD = 0x02;

        public static final byte RESULT_DEVICE_BUSY = 0x03;

        public static final byte RESULT_DEVICE_ERROR = 0x04;

        public static final byte RESULT_DEVICE_SET_AFI_ERROR = 0x05;

        public static final byte RESULT_DEVICE_INVENTORY_ERROR = 0x06;

        public static final byte RESULT_ERROR_ARG = 0x07;

    }

    private final static byte FRAME_HEAD = (byte) 0xD1;


    private final static int FRAME_LENGTH_OFFSET = 1;
    private final static int FRAME_CMD_STATUS_OFFSET = 2;

    private final static int FRAME_CMD_OFFSET = 3;
    /**
     * Data starts after the head, length, status, two command bytes, the 0xff byte and the
     * address.
     */
    private final static int FRAME_DATA_BEGIN_OFFSET = 7;


    /**
     * Bytes received so far, starting at the first 0xD1 found; frameTotalLength is the expected
     * byte count, 0 until the length byte has arrived.
     */
    private ByteArrayList frame = new ByteArrayList();

    private int offset = 0;
    private int frameTotalLength = 0;

    public void addFrameData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Only the first chunk is scanned for the head byte: bytes before it are dropped, and a
        // chunk without one adds nothing. Later chunks are appended whole.
        if (frame.size() == 0) {
            boolean isFindHeader = false;
            int beginPos = 0;
            for (int i = 0; i < data.length; i++) {
                if (data[i] == FRAME_HEAD) {
                    isFindHeader = true;
                    beginPos = i;
                    break;
                }
            }
            if (isFindHeader) {
                frame.addBytes(data, beginPos, data.length - beginPos);
            }
        } else {
            frame.addBytes(data);
        }
        if (frameTotalLength == 0) {
            // More than two bytes must be buffered so that the length byte at index 1 is present.
            // The whole frame is one byte longer than the length value, because the length counts
            // every byte except the head: 0x0A gives 11 bytes.
            if (frame.size() > 2) {
                frameTotalLength = (frame.get(FRAME_LENGTH_OFFSET) & 0xff) + 1;
            }
        }
    }

    public boolean check() {
        if (frame.size() < frameTotalLength || frameTotalLength <= 0) {
            return false;
        }

        // The CRC range starts at the length byte and spans frameTotalLength - 3 bytes, skipping
        // the head and the two trailing CRC bytes. Those bytes are compared as the low byte at
        // total - 2 and the high byte at total - 1.
        if (frame.getCrc16(FRAME_LENGTH_OFFSET, frameTotalLength - FRAME_CMD_OFFSET) != ((frame.get(frameTotalLength - 1) & 0xff) << 8)
                + (frame.get(frameTotalLength - 2) & 0xff)) {
            return false;
        }
        return true;
    }

    /**
     * Same length test as check() but without the CRC, so a caller can tell when enough bytes have
     * arrived.
     */
    public boolean frameLengthIsEnoughCheck() {
        if (frame.size() < frameTotalLength || frameTotalLength <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public byte[] getFrame() {
        if (!check()) {
            return null;
        }
        return frame.toByteArray(0, frameTotalLength);
    }

    public int getFrameDataLength() {
        if (!check()) {
            return 0;
        }
        // The length value minus the 8 non-data bytes it counts: a length of 10 means 2 data
        // bytes.
        return (frame.get(FRAME_LENGTH_OFFSET) & 0xff) - 8;
    }

    public byte[] getData() {
        if (!check()) {
            return null;
        }
        return frame.toByteArray(FRAME_DATA_BEGIN_OFFSET, getFrameDataLength());
    }

    public int getComamnd() {
        if (!check()) {
            return 0;
        }
        return ((frame.get(FRAME_CMD_OFFSET) & 0xff) << 8) + (frame.get(FRAME_CMD_OFFSET + 1) & 0xff);
    }

    public int getStatus() {
        // -1 marks an invalid frame, since a real status byte is read as 0 to 255.
        if (!check()) {
            return -1;
        }
        return (frame.get(FRAME_CMD_STATUS_OFFSET) & 0xff);
    }

    public static byte[] makeFrame(int command, byte status, int readerAddress, byte[] data) {
        ByteArrayList frame = new ByteArrayList();
        frame.add(FRAME_HEAD);
        if (data != null) {
            // The length byte counts 8 fixed bytes plus the data, so the data must stay within 247
            // bytes for the length to fit in one byte.
            frame.add((byte) (8 + data.length)); // cmd + 地址 + 数据
        } else {
            frame.add((byte) 8);
        }
        frame.add(status);
        frame.add((byte) (command >> 8 & 0xff));
        frame.add((byte) (command & 0xff));
        frame.add((byte) (0xff));
        frame.add((byte) (readerAddress));
        if (data != null) {
            frame.addBytes(data);
        }

        // Computed once everything but the CRC has been added: with 2 data bytes the list holds 9
        // bytes, and the CRC covers the 8 from index 1.
        int crc16 = frame.getCrc16(FRAME_LENGTH_OFFSET, frame.size() - 1);
        frame.add((byte) (crc16 & 0xff));
        frame.add((byte) (crc16 >> 8 & 0xff));
        return frame.toByteArray();
    }
}
