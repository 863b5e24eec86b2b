/*
 * Keeps pools of reusable CacheNode objects with fixed buffer sizes of 64, 128, 256, 512 and 1024
 * bytes, so frame parsing can reuse buffers instead of allocating one per packet. obtain rounds a
 * request up to 64, 128, 256 or 1024 bytes and builds a new node when that pool is empty. release
 * sorts a node back by its exact buffer length after giving it a fresh zeroed array. A shared
 * instance is reachable through getInstance, and callers may also build their own.
 */
package com.evvivik.readlib.ad;

import androidx.core.util.Pools;

import com.evvivik.readlib.util.CacheNode;

public class AdCachePool {

    /**
     * Each pool keeps at most the given number of idle nodes, and smaller buffers get larger caps:
     * 1000 nodes of 64 bytes against 50 of 1024.
     */
    private Pools.SynchronizedPool<CacheNode> poolFor64Bytes = new Pools.SynchronizedPool<>(1000);
    private Pools.SynchronizedPool<CacheNode> poolFor128Bytes = new Pools.SynchronizedPool<>(500);
    private Pools.SynchronizedPool<CacheNode> poolFor256Bytes = new Pools.SynchronizedPool<>(200);
    private Pools.SynchronizedPool<CacheNode> poolFor512Bytes = new Pools.SynchronizedPool<>(100);
    private Pools.SynchronizedPool<CacheNode> poolFor1024Bytes = new Pools.SynchronizedPool<>(50);

    public AdCachePool() {
        // 预留一些节点
        for (int i = 0; i < 500; i++) {
            // Fills 500 of the 1000 slots in the 64-byte pool, so the first small frames need no
            // allocation.
            poolFor64Bytes.release(new CacheNode(new byte[64]));
        }
    }

    /**
     * Holder-class idiom: the shared pool is built on the first call, and class initialization
     * makes that happen once.
     */
    public static AdCachePool getInstance() {
        return SingletonClassInstance.instance;
    }

    public CacheNode obtain(int size) {
        // Out-of-range sizes return null rather than throw, so callers must keep sizes in 1..1024
        // or check for null.
        if (size <= 0 || size > 1024) {  // 仅做一下简单的减轻客户端开发人员错误的代码
            return null;
        }
        // cap is the buffer length used only when the chosen pool is empty. For example, size 100
        // goes to the 128-byte pool and, if that is empty, gets a new 128-byte node. Sizes 257 to
        // 1024 all use the 1024-byte pool.
        int cap = 64;
        CacheNode cacheNode = null;
        if (size <= 64) {
            cacheNode = poolFor64Bytes.acquire();
        } else if (size <= 128) {
            cacheNode = poolFor128Bytes.acquire();
            cap = 128;
        } else if (size <= 256) {
            cacheNode = poolFor256Bytes.acquire();
            cap = 256;
        } else {
            cacheNode = poolFor1024Bytes.acquire();
            cap = 1024;
        }
        if (cacheNode == null) {
            return new CacheNode(new byte[cap]);
        }
        return cacheNode;
    }

    // 如果获取的节点的buffer还被引用着，不能使用release释放，否则被引用
    // 的那一部分会被清空
    public boolean release(CacheNode cacheNode) {
        if (cacheNode == null) {  // 取出来的为空，尝试释放也不应该标记为false
            return true;
        }

        if (cacheNode.getBuffer() == null) {  // buffer为空，不能被重用，不应该标记为false
            return true;
        }

        // The pool's release returns false when that pool is already full. A buffer of any other
        // length is dropped, and the call still reports true.
        if (64 == cacheNode.getBuffer().length) {
            cacheNode.setBuffer(new byte[64]);
            return poolFor64Bytes.release(cacheNode);
        } else if (128 == cacheNode.getBuffer().length) {
            cacheNode.setBuffer(new byte[128]);
            return poolFor128Bytes.release(cacheNode);
        } else if (256 == cacheNode.getBuffer().length) {
            cacheNode.setBuffer(new byte[256]);
            return poolFor256Bytes.release(cacheNode);
        } else if (512 == cacheNode.getBuffer().length) {
            cacheNode.setBuffer(new byte[512]);
            return poolFor512Bytes.release(cacheNode);
        } else if (1024 == cacheNode.getBuffer().length) {
            cacheNode.setBuffer(new byte[1024]);
            return poolFor1024Bytes.release(cacheNode);
        }
        // 直接丢掉，回收
        return true;
    }

    public void clean() {
        // Only replaces the instance that getInstance returns with a new pool, again preloaded
        // with 500 small nodes. The pool this is called on keeps its nodes.
        SingletonClassInstance.instance = new AdCachePool();
    }

    // 内部单例实现类
    private static class SingletonClassInstance {
        private static AdCachePool instance = new AdCachePool();

    }
}
