/*
 * Holds the decoded header fields of one received frame; ParseFrame fills in the start byte,
 * length, address and command from the first buffered bytes of a candidate frame.
 */
package com.milerio.transport;

    public class Frame_hdr {
        private byte SOF = 0;
        private byte len = 0;
        private byte addr = 0;
        private char command = 0;
        private byte status = 0;

        public byte getSOF() {
            return SOF;
        }

        public void setSOF(byte SOF) {
            this.SOF = SOF;
        }

        /**
         * The length is stored as a signed byte, so values above 127 come back negative and are
         * shifted into 0 to 255; 0xFA is stored as -6 and returned as 250.
         */
        public int getLen() {
            int len = this.len;
            if (len < 0)
                len += 256;
            return len;
        }

        public void setLen(byte len) {
            this.len = len;
        }

        public byte getAddr() {
            return addr;
        }

        public void setAddr(byte addr) {
            this.addr = addr;
        }

        public char getCommand() {
            return command;
        }

        public void setCommand(char command) {
            this.command = command;
        }

        public byte getStatus() {
            return status;
        }

        public void setStatus(byte status) {
            this.status = status;
        }
    }
