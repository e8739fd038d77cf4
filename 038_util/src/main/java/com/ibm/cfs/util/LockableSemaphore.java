package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Messages;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p> A semaphore that allows for both non-exclusive and exclusive locking and unlocking.
 * </p>
 *
 */
public class LockableSemaphore
{
  /**
   * The lock guards nonExclusiveCount. An exclusive holder keeps the lock from acquireExclusive
   * until releaseExclusive, so acquireNonExclusive blocks on lock() in the meantime.
   */
  private final ReentrantLock lock;
  private final Condition nonExclusivelyLocked;

  /** The number of non-exclusive holders. */
  private int nonExclusiveCount;

  /**
   * Create a lockable semaphore.
   */
  public LockableSemaphore() {
    lock = new ReentrantLock();
    this.nonExclusiveCount = 0;
    nonExclusivelyLocked = lock.newCondition();
  }

  /**
   * Acquire exclusive ownership.<br><br>Lock until all non-exclusive holders have released ownership.  Once this
   * method has acquired an exclusive lock, subsequent requests for non-exclusive locks from other threads will be
   * blocked until this lock has been released.
   */
  public void acquireExclusive() {
    // Returns with the lock still held. await gives the lock up while waiting and retakes it.
    // Interrupts are swallowed and the count is checked again.
    lock.lock();
    while (nonExclusiveCount > 0) {
      try {
        nonExclusivelyLocked.await();
      } catch (InterruptedException i) {
      }
    }
  }

  /**
   * Release exclusive ownership. <br/><br/> Exclusive ownership must have been acquired in this thread.
   */
  public void releaseExclusive() {
    if (!lock.isHeldByCurrentThread()) {
      throw new IllegalMonitorStateException(Messages.getInstance().getString("illegal.monitor.state.lock.not.held"));
    }
    // Wakes other threads waiting for exclusive ownership so they re-check the count once the lock
    // is free.
    nonExclusivelyLocked.signalAll();
    lock.unlock();
  }

  /**
   * Acquire non-exclusive ownership.
   */
  public void acquireNonExclusive() {
    try {
      lock.lock();
      nonExclusiveCount++;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Release non-exclusive ownership.
   */
  public void releaseNonExclusive() {
    try {
      lock.lock();
      if (nonExclusiveCount <= 0) {
        throw new IllegalStateException(Messages.getInstance().getString("illegal.state.non.exclusive.lock.not.acquired"));
      }
      nonExclusiveCount--;
    } finally {
      // Waiters are signalled only when the count reaches zero, because an exclusive waiter cannot
      // proceed before then.
      if (nonExclusiveCount == 0) {
          nonExclusivelyLocked.signalAll();
      }
      lock.unlock();
    }
  }
}
