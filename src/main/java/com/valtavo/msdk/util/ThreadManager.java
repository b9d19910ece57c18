package com.valtavo.msdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：每个循环任务各占一个线程（心跳和跑马灯共用第一个线程池且都不结束）
 */
public class ThreadManager {

    private static ThreadManager mInstance;
    private ExecutorService mSinglePool;
    private ExecutorService mSinglePool2;

    public static synchronized ThreadManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadManager();
        }
        return mInstance;
    }

    /**
     * 关闭后再次调用时新建
     */
    public synchronized ExecutorService getSinglePoolThread() {
        if (mSinglePool == null || mSinglePool.isShutdown()) {
            mSinglePool = Executors.newCachedThreadPool();
        }
        return mSinglePool;
    }

    public synchronized ExecutorService getSinglePoolThread2() {
        if (mSinglePool2 == null || mSinglePool2.isShutdown()) {
            mSinglePool2 = Executors.newCachedThreadPool();
        }
        return mSinglePool2;
    }
}
