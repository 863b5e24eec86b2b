package com.evvivik.readlib.impl;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 阅读器传输通道（串口、网络、USB、蓝牙）的统一接口。
 * 返回值：0 成功，其它为错误码（4 I/O 或未连接，7 超时 ...）
 */
public interface Reader {
    /** 打开通道 */
    int open();

    /** 关闭通道 */
    int close();

    /**
     * 读取数据，追加到 buffer 的 pos 位置，读取后 pos 后移
     * @param maxReadSize buffer 剩余可写的大小
     */
    int read(byte[] buffer, AtomicInteger pos, int maxReadSize);

    /** 写出 buffer 中 offset 起 len 个字节 */
    int write(byte[] buffer, int offset, int len);
}
