/*
 * Supplies a shared background thread pool and a main-thread handler for posting work.
 */
package com.bp.display;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bp.BpApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import live.wallpaper.t910000536.R;

public class ThreadHelper {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // At least 2 and at most 4 threads in the core pool,
    // one fewer than the CPU count in between
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 4 CPUs this gives a core of 3 and a maximum of 9 threads.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A SynchronousQueue holds no tasks, so each execute hands off to an idle thread or starts one
     * up to MAX_POOL_SIZE, and beyond that it is rejected; threads above the core count end after
     * 10 idle seconds.
     */
    private static Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            10, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // Rejected tasks are dropped after the toast, shown from the main thread, and
                    // never run.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BpApplication.getInstance(), R.string.thread_pool_exception, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
    );


    public static void runOnMainThread(Runnable runnable) {
        // Posting queues the runnable even from the main thread, so it runs later rather than
        // inline.
        mainHandler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

}
