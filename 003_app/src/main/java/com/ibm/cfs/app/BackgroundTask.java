package com.ibm.cfs.app;

/**
 * Interface implemented by Runnable tasks that will be executed in the
 * background at service startup.
 *
 */
public interface BackgroundTask extends Runnable {

    /**
     * Run the task.
     */
    public void run();

    /**
     * Run this task at CFS startup.
     *
     * @return true if the task should be ran at CFS startup, false if the task
     *         does not need to execute right away.
     */
    public boolean runOnStart();

    /**
     * Delay between two successive executions of this task.
     *
     * @return the delay
     */
    public int getDelay();

    /**
     * The name of this task.
     *
     * @return the name
     */
    public String getName();

    /**
     * Fixed rate execution.
     *
     * @return true if the task should be executed at a fixed rate, false for
     *         fixed delay.
     */
    public boolean isFixedRate();

    /**
     * Initial delay before the first execution.
     *
     * @return the delay
     */
    public int getInitialDelay();
}
