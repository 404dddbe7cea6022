package com.velnenor.entrance.sdk.internal.util;

/**
 * A latch that counts up and down. Unlike a CountDownLatch, the count may be raised while a
 * thread waits; the wait ends when the count is back at zero.
 */
public class CountingLatch {
    private int mCount;

    public synchronized void increment() {
        mCount++;
    }

    public synchronized void decrement() {
        mCount--;
        if (mCount <= 0) {
            notifyAll();
        }
    }

    /**
     * Blocks until the count is zero, returning at once if it already is. Interrupts do not end
     * the wait; the interrupt status is restored afterwards.
     */
    public synchronized void awaitUninterruptibly() {
        boolean interrupted = false;
        while (mCount > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
