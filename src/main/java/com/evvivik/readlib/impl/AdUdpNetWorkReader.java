/*
 * Exchanges UDP datagrams with one configured address and port through a single DatagramSocket,
 * reporting every outcome as a numeric status code instead of throwing. open must run first: it
 * resolves the target address, binds the socket to the same port that write sends to, and sets a
 * one-second receive timeout. read appends one received datagram to the caller's buffer and
 * advances the shared offset. write sends on a helper thread but blocks until it finishes. close
 * releases the socket.
 */
package com.evvivik.readlib.impl;

import android.util.Log;

import com.evvivik.readlib.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @类名 AdUdpNetWorkReader
 * @功能描述 optcp的UDP协议阅读器
 */

public class AdUdpNetWorkReader implements  Reader {
    /**
     * Resolved from ip in open and used as the destination of every write.
     */
    private InetAddress inetAddress = null;
    private DatagramSocket socket = null;
    private DatagramPacket outdatagramPacket =null;
    private DatagramPacket indatagramPacket = null;
    /**
     * The only constructor overwrites both defaults, so open always uses the constructor
     * arguments.
     */
    private String ip ="224.0.0.50";
    private int port = 6012;
    /**
     * @功能描述 创建指定IP和端口的UDP阅读器
     * @参数描述 String ip IP地址，int port 端口
     */

    public AdUdpNetWorkReader(String ipString, int portInt){
      ip = ipString;
      port = portInt;
    }

    @Override
    public int open() {
        try {
            inetAddress = InetAddress.getByName(ip);
            // The socket binds locally to the same port number that write targets, so replies
            // arriving on that port are read here.
            socket = new DatagramSocket(port);
            // With no packet for 1000 ms, receive throws SocketTimeoutException. That is not a
            // SocketException, so an idle read returns 4, not 6.
            socket.setSoTimeout(1000);
            return 0;

        }catch (Exception e){
            // Any failure, such as an unresolvable host or a port already bound, gives 4. A field
            // assigned before the failure keeps its new value.
            return 4;
        }
    }

    /**
     * @功能描述 关闭阅读器句柄
     * @返回值描述 0 成功，4 异常
     */

    @Override
    public int close() {
        if(socket != null){
            try {
                socket.close();
            }catch (Exception e){
                return 4;
            }

            socket = null;
        }
        return 0;
    }
    /**
     * @功能描述 阅读器读取一个数据包，追加到buffer中
     * @参数描述 byte[] buffer  处理用的buffer 一般要求分配缓存分配足够大。 不能小于 1024字节
     * AtomicInteger buffer的写入起始位置，读取后后移
     * int maxReadSize 未使用
     * @返回值描述 0 成功，6 套接字异常，4 其它异常
     */

    @Override
    public int read(byte[] buffer , AtomicInteger offset,int maxReadSize) {
        try {
                        // A fresh 1204-byte packet is used on each call; a longer datagram keeps
                        // only its first 1204 bytes.
                        indatagramPacket = new DatagramPacket(new byte[1204],1204);
                    socket.receive(indatagramPacket);
                    // The packet is dropped when it won't fit. With a 1024-byte buffer, offset 100
                    // and 950 bytes received, 950 > 924, so this returns 4 and copies nothing.
                    if(indatagramPacket.getLength() > buffer.length - offset.get()){
                        return 4;
                    }
                    // A zero-length datagram also returns 4, leaving offset unchanged.
                    if(indatagramPacket.getLength()>0){
                        System.arraycopy(indatagramPacket.getData(),0,buffer,offset.get(),indatagramPacket.getLength());
                        offset.addAndGet(indatagramPacket.getLength());
                        Log.d("UDP","接收"+ Utils.bytesToHexString(indatagramPacket.getData(),0,indatagramPacket.getLength()));
                    }else {
                        return 4;
                    }

        }catch (Exception e){
            // A SocketException, for example from a closed socket, maps to 6. Every other
            // exception, including a timeout, maps to 4.
            if(e instanceof SocketException){
                return 6;
            }else {
                return 4;
            }
        }
        return 0;
    }

    /**
     * @功能描述 阅读器将数据写入
     * @返回 0 成功，4 发送异常，1 执行异常，8 被中断
     */

    @Override
    public int write(final byte[] buffer, final int offset, final int len) {
        final Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int state = 0;
                try {
                    // The packet wraps the caller's array directly, so buffer must not change
                    // until write returns.
                    outdatagramPacket = new DatagramPacket(buffer,offset,len,inetAddress,port);
                    Log.d("UDP","下发"+Utils.bytesToHexString(buffer,offset,len));
                    socket.send(outdatagramPacket);
                } catch (Exception e) {
                    state = 4;
                }
                return state;
            }
        };
        int state = 0;
        // The send runs on a new thread, but get blocks until it ends. Exceptions inside call
        // already become 4, so 1 only comes from a throwable that call does not catch.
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
