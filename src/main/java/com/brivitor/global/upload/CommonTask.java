package com.brivitor.global.upload;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task: startTask runs doInBackground on a thread of its own, and its result is then
 * handed to onPostExecute on the main thread. stopTask interrupts the work (a sleep or wait in
 * doInBackground ends at once) and drops the result. T is the kind of data the task works on.
 */
public abstract class CommonTask<T> {

    private Thread thread;
    private volatile boolean stopped;

    public abstract Boolean doInBackground();

    /**
     * Runs on the main thread with the result of doInBackground, unless the task was stopped.
     */
    protected void onPostExecute(Boolean result) {
    }

    /**
     * Starts the task once; later calls do nothing.
     */
    public synchronized void startTask() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Boolean result = doInBackground();
                if (stopped) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        }, "CommonTask");
        thread.start();
    }

    public synchronized void stopTask() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
