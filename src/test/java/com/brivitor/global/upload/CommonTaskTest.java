/*
 * Checks CommonTask's threading under Robolectric. A Probe subclass records which thread
 * doInBackground runs on, whether its sleep was interrupted, and what reached onPostExecute on
 * which thread. startTask must run the work on a thread other than the main looper's and hand the
 * result over only when the paused main looper is idled. stopTask must interrupt a sleeping
 * worker, and its result must then never reach onPostExecute.
 */
package com.brivitor.global.upload;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonTaskTest {

    /** Records where the work ran and what reached the main thread. */
    private static class Probe extends CommonTask<String> {
        final long sleepMs;
        /**
         * Counted down after the sleep whether it completed or was interrupted, so either test can
         * wait for the work to end.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> workThread = new AtomicReference<>();
        /**
         * Set only when Thread.sleep is interrupted, the sign that stopTask reached the worker.
         */
        final AtomicBoolean interrupted = new AtomicBoolean();
        /**
         * Null until onPostExecute runs. Both delivery fields are volatile so a write on any
         * thread is seen by the test.
         */
        volatile Boolean delivered;
        volatile Thread deliveredOn;

        Probe(long sleepMs) {
            this.sleepMs = sleepMs;
        }

        @Override
        public Boolean doInBackground() {
            workThread.set(Thread.currentThread());
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException e) {
                interrupted.set(true);
            }
            done.countDown();
            // Returns true even after an interruption, so a null delivered in the stop test comes
            // from the task dropping the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            delivered = result;
            deliveredOn = Thread.currentThread();
        }
    }

    @Test
    public void startRunsTheWorkOffTheMainThreadAndHandsTheResultToIt() throws Exception {
        Probe task = new Probe(10);
        task.startTask();
        // done only shows the sleep ended. The join that follows waits for the worker thread
        // itself to end, so the result is posted before the checks.
        assertTrue(task.done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), task.workThread.get());

        // The result waits on the main looper until it runs.
        task.workThread.get().join(5000);
        assertNull(task.delivered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, task.delivered);
        // The result must arrive on the main looper's thread, not the worker's.
        assertEquals(Looper.getMainLooper().getThread(), task.deliveredOn);
    }

    @Test
    public void stopInterruptsTheWorkAndDropsTheResult() throws Exception {
        Probe task = new Probe(60_000);
        task.startTask();
        // Waits until doInBackground has begun, so stopTask interrupts a sleep that is already
        // running.
        while (task.workThread.get() == null) {
            Thread.sleep(5);
        }
        task.stopTask();
        // A 60 s sleep can end within 5 s only through the interrupt.
        assertTrue(task.done.await(5, TimeUnit.SECONDS));
        assertTrue(task.interrupted.get());

        task.workThread.get().join(5000);
        // Even with the worker gone and the main looper drained, no result arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(task.delivered);
    }
}
