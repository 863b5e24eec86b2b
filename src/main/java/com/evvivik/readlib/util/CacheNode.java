/*
 * Pairs a byte buffer with the length of its valid data.
 */
package com.evvivik.readlib.util;

/**
 * 缓存节点：一块缓冲区及其中有效数据的长度，由 CachePool 按大小分级复用
 */
public class CacheNode {
    private byte[] buffer;
    private int bufferSize;

    public CacheNode(byte[] buffer) {
        this.buffer = buffer;
        // A null buffer gives size 0; otherwise the size starts as the whole array length.
        this.bufferSize = buffer == null ? 0 : buffer.length;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Leaves bufferSize unchanged, so callers update both when swapping buffers.
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
