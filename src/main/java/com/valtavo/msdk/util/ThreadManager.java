/*
 * Hands out two cached thread pools from one shared instance, one for loop tasks and one for
 * identity work. Each getter is synchronized on that instance and replaces its pool with a new one
 * once it has been shut down, so a caller may shut a pool down and ask again.
 */
package com.valtavo.msdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：每个循环任务各占一个线程（心跳和跑马灯共用第一个线程池且都不结束）
 */
public class ThreadManager {

    private static ThreadManager mInstance;
    private ExecutorService mLoopPool;
    private ExecutorService mIdentityPool;

    public static synchronized ThreadManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadManager();
        }
        return mInstance;
    }

    /**
     * 关闭后再次调用时新建
     */
    public synchronized ExecutorService getLoopThreadPool() {
        // A cached pool starts a new thread whenever none is idle, so each endless loop task keeps
        // its own thread.
        if (mLoopPool == null || mLoopPool.isShutdown()) {
            mLoopPool = Executors.newCachedThreadPool();
        }
        return mLoopPool;
    }

    public synchronized ExecutorService getIdentityThreadPool() {
        if (mIdentityPool == null || mIdentityPool.isShutdown()) {
            mIdentityPool = Executors.newCachedThreadPool();
        }
        return mIdentityPool;
    }
}
