/*
 * A lazily created, process-wide singleton that hands each submitted Runnable to one daemon thread
 * named FaceQueue, so tasks run one at a time in submission order.
 */
package com.baidu.idl.main.facesdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程任务队列：模型加载等耗时任务按提交顺序逐个在同一工作线程上执行
 */
public class FaceQueue {

    /**
     * volatile so the double-checked locking in getInstance never exposes a partly built instance.
     */
    private static volatile FaceQueue instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FaceQueue");
        // 工作线程不阻止进程退出
        thread.setDaemon(true);
        return thread;
    });

    private FaceQueue() {
    }

    public static FaceQueue getInstance() {
        if (instance == null) {
            synchronized (FaceQueue.class) {
                if (instance == null) {
                    instance = new FaceQueue();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
