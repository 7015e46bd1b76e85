/*
 * Queues tasks on one background thread, so they run in submission order and never overlap.
 */
package com.evtator.ad.pkg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a package's steps one after another on a thread of its own.
 */
public class TaskExecutor {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
