/*
 * A bounded stack of SendDataModel requests, guarded by a lock and deduplicated by message id.
 * queue pushes onto the top and, at the limit, first removes the bottom (earliest-pushed) element.
 * dequeue pops the newest, so requests come out last-in, first-out. The default limit is 10, and
 * the package constructor accepts any limit, where zero or below means no limit.
 */
package com.hikvision.automobile.utils;

import com.hikvision.automobile.model.SendDataModel;

import java.util.Stack;

/**
 * 接口请求缓存队列
 */
public class DataQueue {
    /**
     * 缓存堆
     */
    private Stack<SendDataModel> queue = new Stack<>();
    /**
     * Every access to the stack synchronizes on this object. queue calls contains while holding
     * it, which works because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    /**
     * 队列是否有内存限制，-1代表无，>0,代表有，存放最大请求
     */
    private int mStackSizeLimit;
    private static final int MAX_SIZE = 10;

    public DataQueue() {
        mStackSizeLimit = MAX_SIZE;
    }

    DataQueue(int stackSizeLimit) {
        mStackSizeLimit = stackSizeLimit;
    }

    /**
     * 将请求添加到队列中
     *
     * @param data 请求
     */
    public void queue(SendDataModel data) {
        synchronized (lock) {
            // Null data and requests whose msg id is already present are ignored. At the limit of
            // 10 with 10 entries, index 0 is removed and the new request pushed, leaving 10.
            if (null != data && !contains(data)) {
                if (mStackSizeLimit > 0) {
                    int count = queue.size();
                    if (count >= mStackSizeLimit) {
                        SendDataModel oldest = queue.firstElement();
                        queue.remove(oldest);
                    }
                }
                queue.push(data);
            }
        }

    }

    /**
     * 判断预请求是否在队列中
     *
     * @param data 预请求对象
     * @return true 队列包含改请求，false 队列不包含改请求
     */
    public boolean contains(SendDataModel data) {
        synchronized (lock) {
            boolean isHasElement = false;
            for (SendDataModel element : queue) {
                // Matches on getMsgId alone, so two different requests with the same id count as
                // one.
                if (element.getMsgId() == data.getMsgId()) {
                    isHasElement = true;
                    break;
                }
            }
            return isHasElement;
        }
    }

    /**
     * 出队列
     *
     * @return 队列中的一个请求
     */
    public SendDataModel dequeue() {
        synchronized (lock) {
            // Popping an empty stack throws EmptyStackException. A hasRequest check done
            // beforehand can go stale if another thread dequeues in between.
            return queue.pop();
        }
    }

    /**
     * 队列中是否包含请求
     *
     * @return true 队列中包含请求，false 队列中没有请求
     */
    public boolean hasRequest() {
        boolean has = false;
        synchronized (lock) {
            if (queue.size() != 0) {
                has = true;
            }
        }
        return has;
    }

    /**
     * 清空队列
     */
    public void clear() {
        synchronized (lock) {
            queue.clear();
        }
    }

    public int size() {
        int count = 0;
        synchronized (lock) {
            count = queue.size();
        }
        return count;
    }
}
