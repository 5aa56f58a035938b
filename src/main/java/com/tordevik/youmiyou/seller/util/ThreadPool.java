/*
 * Keeps one process-wide executor, created eagerly, which callers reach through getInstance and
 * feed with runTask. shutDown stops it for every caller, and runTask is rejected after that.
 */
package com.tordevik.youmiyou.seller.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private static ThreadPool executor = new ThreadPool();
	
	
	 int poolSize = 5;
     int maxPoolSize = 10;
     long keepAliveTime = 10;

     ThreadPoolExecutor threadPool=null;
    /**
     * The queue is unbounded, so tasks beyond the five running ones wait here instead of starting
     * extra threads.
     */
    final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    
	private ThreadPool() {
		super();
		threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize,
                keepAliveTime, TimeUnit.SECONDS, queue);
	}
	
	public static ThreadPool getInstance(){
		return executor;
	}

	public void runTask(Runnable task){
		threadPool.execute(task);
	}
	
	public void shutDown(){
		threadPool.shutdown();
	}
}
