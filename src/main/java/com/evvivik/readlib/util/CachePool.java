/*
 * Hands out CacheNode objects whose byte buffers come in fixed size classes, reusing released
 * nodes through size-keyed synchronized pools held by one lazily created shared instance. obtain
 * rounds a requested length up to a size class and allocates a fresh node when that class's pool
 * is empty. release picks the pool by the node's exact buffer length and gives the node a new
 * zeroed buffer before storing it.
 */
package com.evvivik.readlib.util;

import androidx.core.util.Pools;

//按缓冲区大小分级的CacheNode对象池
public class CachePool {
    private Pools.SynchronizedPool<CacheNode> poolFor64Bytes = new Pools.SynchronizedPool<>(1000);

    private Pools.SynchronizedPool<CacheNode> poolFor128Bytes = new Pools.SynchronizedPool<>(500);

    private Pools.SynchronizedPool<CacheNode> poolFor256Bytes = new Pools.SynchronizedPool<>(200);

    private Pools.SynchronizedPool<CacheNode> poolFor512Bytes = new Pools.SynchronizedPool<>(100);

    private Pools.SynchronizedPool<CacheNode> poolFor1024Bytes = new Pools.SynchronizedPool<>(50);

    /**
     * Fills half of the 64-byte pool's capacity of 1000 up front, so the first 500 small requests
     * need no allocation.
     */
    public CachePool(){
        // 预申请64字节的对象
        for(int i=0;i<500;i++)
        {
            poolFor64Bytes.release(new CacheNode(new byte[64]));
        }
    }

    public static CachePool getInstance(){
        return SingletonClassInstance.instance;
    }

    /**
     * The JVM creates the instance on the first getInstance call, and class initialization makes
     * that creation thread-safe.
     */
    private static class SingletonClassInstance{
        private static CachePool instance = new CachePool();
    }

    public void clean(){

    }

    public CacheNode obtain(int length){
        CacheNode node = null;
        int obtainLength = 0;
        // Lengths of zero, negative or above 1024 skip every branch and return null. Example: 100
        // gives a 128-byte node and 300 a 1024-byte node.
        if (length > 0 && 1024 >= length){
            if (length <= 64) {
                obtainLength = 64;
                node = poolFor64Bytes.acquire();
            } else if (length <= 128) {
                obtainLength = 128;
                node = poolFor128Bytes.acquire();
            } else if (length <= 256) {
                obtainLength = 256;
                node = poolFor256Bytes.acquire();
            } else {
                // 257~1024字节统一从1024字节池获取
                obtainLength = 1024;
                node = poolFor1024Bytes.acquire();
            }
            if (node == null){
                node = new CacheNode(new byte[obtainLength]);
            }
        }

        return node;
    }

    /**
     * Returns true without pooling for a null node, a null buffer or a length outside the five
     * classes. Otherwise it returns the pool's own result, which is false when that pool is
     * already full.
     */
    public  boolean release(CacheNode node){
        if (node == null || node.getBuffer() == null){
            return true;
        }
        if(64 == node.getBuffer().length){
            // A new array means the next holder never sees bytes written by the previous one.
            node.setBuffer(new byte[64]);
            return poolFor64Bytes.release(node);
        } else if (128 == node.getBuffer().length){
            node.setBuffer(new byte[128]);
            return poolFor128Bytes.release(node);
        } else if (256 == node.getBuffer().length){
            node.setBuffer(new byte[256]);
            return poolFor256Bytes.release(node);
        } else if (512 == node.getBuffer().length){
            node.setBuffer(new byte[512]);
            return poolFor512Bytes.release(node);
        } else if (1024 == node.getBuffer().length){
            node.setBuffer(new byte[1024]);
            return poolFor1024Bytes.release(node);
        } else {
            return true;
        }
    }
}
