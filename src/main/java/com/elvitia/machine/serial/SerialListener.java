package com.elvitia.machine.serial;

/**
 * 串口消息监听
 */
public interface SerialListener {
    /**
     * 串口连接是否成功
     * @param portPath 串口路径
     * @param isSuccess 是否成功
     */
    void connectResult(String portPath, boolean isSuccess);

    /**
     * 串口读取数据
     * @param portPath 串口路径
     * @param buff 读取到数据的数组
     * @param buffSize 读取到数据数组的大小
     */
    void readData(String portPath, byte[] buff, int buffSize);
}
