/*
 * Callbacks reporting a printer's connect success, connect failure and disconnection.
 */
package com.prideza.sdk2;

/**
 * 打印机连接状态监听
 */
public interface ConnectionListener {
    void onPrinterConnected(Printer printer);

    void onPrinterConnectFail(Printer printer);

    void onPrinterDisconnect(Printer printer);
}
