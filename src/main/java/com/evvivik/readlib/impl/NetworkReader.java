package com.evvivik.readlib.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @类名 NetworkReader
 * @功能描述 网络连接的阅读器
 */

public class NetworkReader implements Reader {
    private String remoteIp;
    private int remotePort;
    private Socket socket;
    private InputStream inputStream =null;

    /**
     * @功能描述 创建指定IP和端口的TCP阅读器
     * @参数描述 String ip IP地址，int port 端口
     */

    public NetworkReader(String ip, int port){
        remoteIp = ip;
        remotePort = port;
    }
    @Override
    public int open() {
        SocketAddress remoteAddress = null;
        try {
			// An out-of-range port throws IllegalArgumentException here and gives 5. The host name
			// is also resolved here; an unresolved name does not throw here but fails at connect
			// with 4.
			remoteAddress = new InetSocketAddress(remoteIp, remotePort);
        }catch(IllegalArgumentException e){
        	e.printStackTrace();
            return 5;
        }catch (SecurityException e){
        	e.printStackTrace();
            return 3;
        }catch (Exception e){
        	e.printStackTrace();
            return 4;
        }
        // Each open creates a fresh socket, and the previous one is closed here.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = new Socket();
        final SocketAddress finalRemoteAddress = remoteAddress;
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int state = 0;
                try {
                    // After 3000 ms without a connection, this gives 7.
                    socket.connect(finalRemoteAddress, 3000);
                    // read waits at most 10 ms for data.
                    socket.setSoTimeout(10);
                } catch (IllegalArgumentException e) {
                	e.printStackTrace();
                    state = 5;
                }catch (SocketTimeoutException e){
                	e.printStackTrace();
                    state = 7;
                } catch (IOException e) {
                	e.printStackTrace();
                    state = 4;
                }catch (Exception e){
                	e.printStackTrace();
                    state = 4;
                }
                return state;
            }
        };
        int state = 0;
        FutureTask<Integer> futureTask = new FutureTask<Integer>(callable);
        // The caller blocks on get until connect returns. call catches every Exception, so 1 comes
        // only from an Error.
        Thread thread = new Thread(futureTask);
        thread.start();
        try {
            state = futureTask.get();
        } catch (ExecutionException e) {
            state = 1;
            e.printStackTrace();
        } catch (InterruptedException e) {
            state = 8;
            e.printStackTrace();
        }
        if(state!=0){
            // Any failure drops the socket, so read and write return 4 until open succeeds.
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        return state;
    }

    /**
     * @功能描述 关闭阅读器句柄
     * @返回值描述 0 成功，4 异常
     */

    @Override
    public int close() {
        if(socket != null){
            try {
                if (socket.getInputStream() != null) {
                    socket.getInputStream().close();
                }
                socket.close();
            }catch (IOException e){
                // On failure, socket stays non-null.
                return 4;
            }

            socket = null;
        }
        return 0;
    }

    /**
     * @功能描述 阅读器读取数据 默认获取缓存内一切数据。
     * @参数描述 byte[] buffer  处理用的buffer 一般要求分配缓存分配足够大。 不能小于 1024字节
     * AtomicInteger buffer的写入起始位置，读取后后移
     * int maxReadSize 未使用，读取的数据大小为当前可读取的大小。
     * @返回值描述 0 成功，4 未连接、连接已关闭或异常
     */

    @Override
    public int read(byte[] buffer ,AtomicInteger offset,int maxReadSize) {
        if(socket == null){
            return 4;
        }
        try {
            inputStream = socket.getInputStream();
            // Reads what is already available, and at least one byte, capped by the remaining
            // buffer space. For example, with a 1024-byte buffer, offset 1000 and 50 bytes
            // available, this reads 24 and leaves the rest for the next call.
            int readSize = Math.min(Math.max(1, inputStream.available()), Math.max(0, buffer.length - offset.get()));
            // With no data, read waits at most the 10 ms timeout set in open and gives 0; a closed
            // connection gives -1 and so 4. With a full buffer, readSize is 0 and read returns 0
            // at once.
            int readByteCount = inputStream.read(buffer,offset.get(),readSize);
            if(readByteCount >0){
                offset.addAndGet(readByteCount);
                return 0;
            }else if(-1 == readByteCount){
                return 4;
            }else {
                return 0;
            }
        }catch (SocketTimeoutException e){
            return 0;
        }catch (IOException e){
            return 4;
        }
    }

    /**
     * @功能描述 阅读器将数据写入
     * @返回 0 成功，4 未连接或发送异常，1 执行异常，8 被中断
     */

    @Override
    public int write(final byte[] buffer,final int offset,final int len) {
        if(socket == null) {
            return 4;
        }
        final Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int state = 0;
                try {
                    OutputStream outputStream = socket.getOutputStream();
                    // An invalid offset or len throws IndexOutOfBoundsException, which is not
                    // caught here and surfaces as 1.
                    outputStream.write(buffer,offset,len);
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    state = 4;
                }
                return state;
            }
        };
        int state = 0;
        FutureTask<Integer> futureTask = new FutureTask<Integer>(callable);
        Thread thread = new Thread(futureTask);
        thread.start();
        try {
            state = futureTask.get();
        } catch (ExecutionException e) {
            state = 1;
            e.printStackTrace();
        } catch (InterruptedException e) {
            state = 8;
            e.printStackTrace();
        }
        return state;
    }
}
