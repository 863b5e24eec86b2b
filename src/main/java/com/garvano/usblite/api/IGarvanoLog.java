package com.garvano.usblite.api;

/**
 * 日志输出接口：由使用方实现，经 GarvanoCamera.setDTLog 设置后接收各级别日志
 */
public interface IGarvanoLog {
    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg, Throwable tr);

    void e(String tag, String msg, Throwable tr);
}
