package com.mobile.indiapp.message.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the message tasks one after another on a single background thread.
 */
public class MessageExecutor {

    public static MessageExecutor instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized MessageExecutor getInstance() {
        if (instance == null) {
            instance = new MessageExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
