/*
 * Opens one serial device, writes to it and, when asked, polls it for incoming bytes. open builds
 * the port and its streams and reports the outcome to the listener. If asked, it then schedules
 * run every 50 ms on SerialManager's shared executor, and each run hands whatever bytes are
 * buffered to the listener. The volatile isOpen flag is shared between the caller's thread and the
 * polling thread. close clears it first, and an IOException in run clears it too, so later ticks
 * return without reading.
 */
package com.elvitia.machine.serial;

import android.serialport.SerialPort;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 串口处理类
 */
public class SerialHandle implements Runnable {
    /**
     * 打印标识
     */
    private static final String TAG = "串口处理类";
    /**
     * 串口路径
     */
    private String path = "";
    /**
     * 串口对象
     */
    private SerialPort mSerialPort;
    /**
     * 串口输入流
     */
    private InputStream mInputStream;
    /**
     * 串口输入缓存流
     */
    private BufferedInputStream mBuffInputStream;
    /**
     * 串口输出流
     */
    private OutputStream mOutputStream;
    /**
     * 串口打开标识
     */
    private volatile boolean isOpen;
    /**
     * 串口消息监听
     */
    private SerialListener serialListener;
    /**
     * 读取串口数据任务
     */
    private ScheduledFuture readTask;

    /**
     * 添加串口消息监听
     * @param serialListener 串口消息监听
     */
    public void addSerialListener(SerialListener serialListener){
        this.serialListener = serialListener;
    }

    /**
     * 打开串口
     * @param path 串口路径
     * @param baudrate 串口波特率
     * @return 是否打开成功
     */
    public boolean open(String path, int baudrate, boolean isRead){
        // Fixes the frame at 8 data bits, 1 stop bit and parity value 0, so only the baud rate and
        // the read mode vary.
        return open(path, baudrate, 8, 1, 0, isRead);
    }

    /**
     * 打开串口
     * @param path 串口路径
     * @param baudRate 波特率
     * @param dataBit 数据位
     * @param stopBit 停止位
     * @param parity 效验位
     * @return 是否打开成功
     */
    public boolean open(String path, int baudRate, int dataBit, int stopBit, int parity, boolean isRead){
        boolean isResult = false;
        try{
            // Reusing a handle releases its earlier port and read task before a new port is built.
            if(mSerialPort != null){
                close();
            }
            File device = new File(path);

            mSerialPort = SerialPort.newBuilder(device, baudRate)
                    .dataBits(dataBit).stopBits(stopBit).parity(parity).build();
            mInputStream = mSerialPort.getInputStream();
            mBuffInputStream = new BufferedInputStream(mInputStream);
            mOutputStream = mSerialPort.getOutputStream();
            isResult = true;
            // path changes only after a successful build, so a failed open reports the previously
            // stored path.
            this.path = path;
            isOpen = true;
            serialListener.connectResult(path, isResult);

            // With isRead false nothing polls the port, and only send uses it.
            if(isRead) {
                readData();
            }
            return true;
        } catch (Throwable throwable){
            close();
            isOpen = false;
            serialListener.connectResult(this.path, isResult);
            return isResult;
        }
    }

    /**
     * 读取串口数据
     */
    private void readData() {
        // 如果读取数据任务不为null
        if(readTask != null){
            // 取消任务
            readTask.cancel(true);
            // Cancelling with interrupt does not wait for a tick that is already running, so the
            // pause gives that tick time to finish before a replacement is scheduled.
            try {
                // 线程休眠50毫秒
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 更新为null，让GC回收
            readTask = null;
        }
        // 新建读取串口数据任务
        readTask = SerialManager.getInstance().getScheduledExecutor()
                .scheduleAtFixedRate(this, 0, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * 线程读取串口数据
     */
    @Override
    public void run() {
        // 如果发现中断标识，直接结束任务
        if(Thread.currentThread().isInterrupted()){
            return;
        }
        // 判断是否是打开状态
        if(!isOpen){
            return;
        }
        try{
            // Sizing the buffer from available keeps read from blocking the shared executor
            // thread. For example, 12 waiting bytes give a 12-byte buffer.
            int size = mBuffInputStream.available(); // 先得到缓存区的长度
            if(size == 0){
                return;
            }
            // 尽快读取穿至缓冲区的数据
            byte[] buffer = new byte[size];
            int dataSize = mBuffInputStream.read(buffer);
            if (dataSize <= 0){
            } else if(serialListener != null){
                serialListener.readData(path, buffer, dataSize);
            }
        } catch (IOException e){
            // Once the port is marked closed, every later tick returns at the isOpen check,
            // although the scheduled task keeps firing until close cancels it.
            isOpen = false;
            Log.e(TAG,"串口读取数据异常:" + e);
        }
    }

    /**
     * 关闭串口
     */
    public void close(){
        // The flag is cleared first so that the polling thread stops touching streams that are
        // about to be closed.
        isOpen = false;
        // 取消读取串口数据任务
        if(readTask != null){
            readTask.cancel(true);
            readTask = null;
        }
        // 关闭串口输入对象
        try {
            // Each resource is closed in its own try, so one failure does not skip the rest, and a
            // field is nulled only if its close succeeds.
            if(mInputStream != null)
                mInputStream.close();
            mInputStream = null;
        } catch (Exception e){
            Log.e(TAG,"串口输入流对象关闭异常：" + e);
        }
        // 关闭串口输出对象
        try {
            if(mOutputStream != null)
                mOutputStream.close();
            mOutputStream = null;
        } catch (Exception e){
            Log.e(TAG,"串口输出流对象关闭异常：" + e);
        }
        // 关闭串口
        try {
            if(mSerialPort != null)
                mSerialPort.close();
            mSerialPort = null;
        } catch (Exception e){
            Log.e(TAG,"串口对象关闭异常：%s" + e.toString());
        }
    }

    /**
     * 串口发送数据
     * @param msg 发送的数据
     */
    public void send(byte[] msg){
        // Writes synchronously on the caller's thread. If no port is open, the stream is null and
        // the exception is printed and dropped like any write error.
        try {
            mOutputStream.write(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
