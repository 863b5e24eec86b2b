/*
 * Provides a fixed-capacity byte buffer with separate write and read cursors. Writes append at
 * m_writePos through relative ByteBuffer puts, while reads fetch by absolute index from m_readPos,
 * so reading never moves where the next write lands. Multi-byte values are laid out little-endian
 * on both sides, so a char or int written here reads back through the matching UINT16 or UINT32
 * overload. Writes return false rather than overflow capacity, and flush resets both cursors for
 * reuse.
 */
package com.milerio.transport;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.basetype.UINT8;

import java.nio.ByteBuffer;

public class BufferPack {

    /**
     * Counts the bytes written so far and stays equal to the ByteBuffer position, because each
     * successful write advances both together.
     */
    private int m_writePos = 0;
    /**
     * Index of the next unread byte; only ReadData(byte[], int) and readable_length compare it
     * against m_writePos.
     */
    private int m_readPos = 0;
    ByteBuffer byBuffer = null;

    public BufferPack() {
        // The default capacity is 50 KiB, which is 51200 bytes.
        byBuffer = ByteBuffer.allocate(50 * 1024);
    }

    public BufferPack(int maxSize) {
        // A non-positive maxSize falls back to the 51200-byte default instead of failing.
        if (maxSize > 0) {
            byBuffer = ByteBuffer.allocate(maxSize);
        } else {
            byBuffer = ByteBuffer.allocate(50 * 1024);
        }
    }

    public boolean WriteData(byte data) {
        if ((m_writePos + 1) > byBuffer.capacity())
            return false;

        byBuffer.put(data);
        m_writePos += 1;

        return true;
    }

    /**
     * Copies len bytes starting at data[offset]. A null data writes len zero bytes instead, and
     * len <= 0 succeeds without writing. The capacity check runs first, so a false return leaves
     * the buffer unchanged.
     */
    public boolean WriteData(byte[] data, int offset, int len) {
        if (len <= 0)
            return true;

        if ((m_writePos + len) > byBuffer.capacity())
            return false;

        if (data == null) {
            data = new byte[len];
            for (int i = 0; i < len; i++) {
                data[i] = 0x00;
            }
            offset = 0;
        }

        byBuffer.put(data, offset, len);

        m_writePos += len;
        return true;

    }

    /**
     * Stores the low byte first: 0x1234 becomes 0x34 then 0x12, matching ReadData(UINT16).
     */
    public boolean WriteData(char data) {
        if ((m_writePos + 2) > byBuffer.capacity())
            return false;

        char c = (char) (data & 0xFFFF);
        byBuffer.put((byte) (c & 0xFF));
        m_writePos += 1;
        byBuffer.put((byte) (c >> 8 & 0xFF));
        m_writePos += 1;

        return true;
    }

    /**
     * Uses the same little-endian order over four bytes, so 0x11223344 is stored as 44 33 22 11.
     */
    public boolean WriteData(int data) {
        if ((m_writePos + 4) > byBuffer.capacity())
            return false;

        int i = (int) (data & 0xFFFFFFFF);
        byBuffer.put((byte) (i & 0xFF));
        byBuffer.put((byte) (i >> 8 & 0xFF));
        byBuffer.put((byte) (i >> 16 & 0xFF));
        byBuffer.put((byte) (i >> 24 & 0xFF));

        m_writePos += 4;

        return true;
    }

    /**
     * Appends every byte the other pack has written, starting at index 0, regardless of how far
     * its read cursor has moved.
     */
    public boolean WriteData(BufferPack data) {
        return WriteData(data.GetBuffer(), 0, data.getBufferLen());
    }


    /**
     * The caller must know an unread byte exists here; ByteBuffer.get throws
     * IndexOutOfBoundsException only for indexes beyond capacity.
     */
    public int ReadData(UINT8 val) {
        byte data = byBuffer.get(m_readPos);

        m_readPos += 1;

        val.setValue(data);

        return 1;
    }

    public byte ReadData() {
        byte data = byBuffer.get(m_readPos);

        m_readPos += 1;

        return data;
    }

    public int ReadData(UINT16 val) {
        char ch1 = (char) byBuffer.get(m_readPos);
        char ch2 = (char) byBuffer.get(m_readPos + 1);

        // Masking undoes the sign extension from the byte-to-char cast: byte 0xFF first becomes
        // 0xFFFF and is cut back to 0x00FF. Bytes 0x34 and 0x12 then combine to 0x1234.
        ch1 = (char) ((char) ch1 & 0xFF);
        ch2 = (char) ((char) ch2 & 0xFF);

        char data = (char) ((ch2 << 8) | ch1);

        m_readPos += 2;

        val.setValue(data);

        return 2;
    }

    public int ReadData(UINT32 val) {
        // Each byte is widened to long and masked so the full unsigned 32-bit range survives; FF
        // FF FF FF reads as 4294967295.
        long ch1 = byBuffer.get(m_readPos) & 0xFFL;
        long ch2 = byBuffer.get(m_readPos + 1) & 0xFFL;
        long ch3 = byBuffer.get(m_readPos + 2) & 0xFFL;
        long ch4 = byBuffer.get(m_readPos + 3) & 0xFFL;

        long data = (ch2 << 8) | ch1 | (ch3 << 16) | (ch4 << 24);

        val.setValue(data);

        m_readPos += 4;

        return 4;
    }

    /**
     * Copies at most the unread count: with 6 unread bytes and lenToRead 10, 6 are copied and 6 is
     * returned. A null data skips that many bytes without copying. The locals shadow the fields,
     * so the limit uses the cursors as they were on entry.
     */
    public int ReadData(byte[] data, int lenToRead) {
        int m_readPos = this.m_readPos;
        int m_writePos = this.m_writePos;

        int byteRead;

        if (((lenToRead + m_readPos) > m_writePos))
            byteRead = m_writePos - m_readPos;
        else
            byteRead = lenToRead;

        for (int i = 0; i < byteRead; i++) {
            if (null != data)
                data[i] = byBuffer.get(this.m_readPos);
            this.m_readPos += 1;
        }

        return byteRead;
    }

    public int readable_length() {
        int m_readPos = this.m_readPos;
        int m_writePos = this.m_writePos;

        // A negative read position, or one at or past the write position, reports nothing
        // readable.
        if (m_readPos < m_writePos && m_readPos >= 0)
            return m_writePos - m_readPos;
        else
            return 0;
    }

    public void flush() {
        // Clearing the ByteBuffer resets its position to 0, which keeps it aligned with m_writePos
        // for the next write.
        byBuffer.clear();
        m_writePos = 0;
        m_readPos = 0;
    }

    /**
     * Returns a copy of everything written from index 0, ignoring the read cursor.
     */
    public byte[] GetBuffer() {
        byte[] by = new byte[m_writePos];
        for (int i = 0; i < by.length; i++)
            by[i] = byBuffer.get(i);

        return by;
    }

    /**
     * Copies the unread bytes without advancing m_readPos, so a later ReadData still returns them.
     */
    public byte[] GetReadtableBuffer() {
        int curLen = readable_length();
        if (curLen <= 0) {
            return (new byte[0]);
        }

        byte mBuffer[] = new byte[curLen];

        for (int i = 0; i < mBuffer.length; i++)
            mBuffer[i] = byBuffer.get(m_readPos + i);

        return mBuffer;
    }

    public int getBufferLen() {
        return m_writePos;
    }

}
