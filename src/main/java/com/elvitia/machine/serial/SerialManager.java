/*
 * Keeps one SerialHandle per device path, together with a send queue and a connected flag, all in
 * concurrent maps keyed by path. open registers a path only if its handle opened. send only
 * enqueues, and a repeating task started by init drains the queues. That task shares an 8-thread
 * pool with every handle's read task. closeAll closes every path and shuts the pool down.
 */
package com.elvitia.machine.serial;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 串口管理者
 */
public class SerialManager {
    /**
     * 串口集合
     */
    private Map<String, SerialHandle> serialHandleMap = new ConcurrentHashMap<>();
    /**
     * 发送数据队列集合
     */
    private Map<String, Queue<byte[]>> queueMsgMap = new ConcurrentHashMap<>();
    /**
     * 串口是否打开标识集合
     */
    private Map<String, Boolean> isConnectMap = new ConcurrentHashMap<>();
    /**
     * 串口路径集合
     */
    private List<String> serialPortList = new LinkedList<String>();
    /**
     * 定时器
     */
    private ScheduledExecutorService scheduledExecutor;

    private SerialManager(){
        scheduledExecutor = Executors.newScheduledThreadPool(8);
    }

    private static final class InstanceHolder{
        static final SerialManager instance = new SerialManager();
    }

    /**
     * 获得实例
     * @return 实例
     */
    public static SerialManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 获得定时任务
     * @return 定时任务对象
     */
    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    /**
     * 初始化
     */
    public void init(){
        // A pool shut down by closeAll cannot take new tasks, so it is replaced, and handles
        // opened later fetch the new one through getScheduledExecutor.
        if(scheduledExecutor.isShutdown()){
            scheduledExecutor = Executors.newScheduledThreadPool(8);
        }
        // The send task starts only while no port is registered, so calling init while ports are
        // open does not add a second drainer.
        if(serialHandleMap.isEmpty()){
            startSendTask();
        }
    }

    /**
     * 打开串口
     * @param path 串口路径
     * @param baudrate 串口波特率
     */
    public void open(String path, int baudrate, boolean isRead, SerialListener serialListener){
        // Closing first means that reopening a path replaces its handle and discards any queued
        // messages.
        close(path);
        SerialHandle serialHandle = new SerialHandle();
        serialHandle.addSerialListener(serialListener);
        // On failure nothing is registered, so isConnect returns false and send drops messages for
        // that path.
        if(serialHandle.open(path, baudrate, isRead)){
            serialHandleMap.put(path, serialHandle);
            queueMsgMap.put(path, new ConcurrentLinkedQueue<byte[]>());
            isConnectMap.put(path, true);
            serialPortList.add(path);
        }
    }

    /**
     * 判断串口是否连接
     * @param path 串口路径
     * @return true：连接
     */
    public boolean isConnect(String path){
        // Only true is ever stored, so this returns true exactly for paths that opened
        // successfully and are not yet closed.
        for(String temp : isConnectMap.keySet()){
            if(temp.equals(path)){
                return isConnectMap.get(temp);
            }
        }
        return false;
    }

    /**
     * 向队列置入一条数据
     * @param msg 发送的数据
     */
    public void send(String path, byte[] msg){
        // 获得发送队列
        Queue<byte[]> queueMsg = queueMsgMap.get(path);
        // A message for an unregistered path is dropped without any signal.
        if(queueMsg != null){
            // 将数据添加到队列尾部
            queueMsg.offer(msg);
        }
    }

    /**
     * 关闭串口
     * @param path 串口路径
     */
    public void close(String path){
        SerialHandle serialHandle = serialHandleMap.get(path);
        if(serialHandle != null){
            serialHandle.close();
            serialHandleMap.remove(path);
            queueMsgMap.remove(path);
            isConnectMap.remove(path);
            serialPortList.remove(path);
        }
    }

    /**
     * 关闭所有串口
     */
    public void closeAll(){
        // close() 会从列表中移除路径，因此遍历副本
        for(String path : new ArrayList<>(serialPortList)){
            // After closeAll the executor is shut down; init creates a new one before ports are
            // opened again.
            close(path);
        }
        // 停止定时任务
        scheduledExecutor.shutdown();
    }

    /**
     * 开启发送任务
     */
    private void startSendTask() {
        // Runs every 100 ms and takes at most one message per path on each run, so five messages
        // queued on one port need about half a second to go out. An empty message is still
        // dequeued, then skipped.
        scheduledExecutor.scheduleAtFixedRate(() -> {
            for (String path : serialHandleMap.keySet()) {
                SerialHandle serialHandle = serialHandleMap.get(path);
                boolean isConnectSerial = isConnectMap.getOrDefault(path, false);
                Queue<byte[]> queueMsg = queueMsgMap.get(path);
                if (Boolean.TRUE.equals(isConnectSerial) && serialHandle != null && queueMsg != null) {
                    byte[] msg;
                    if ((msg = queueMsg.poll()) != null) {
                        if (msg.length != 0) {
                            serialHandle.send(msg);
                        }
                    }
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }
}
