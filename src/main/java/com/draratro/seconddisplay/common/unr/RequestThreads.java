/*
 * Tracks cancellable background requests by integer id. startRequest registers the id with its
 * cancel callback, runs the work on a new thread, and posts the work's returned Runnable to the
 * main looper. Whichever of that post or cancelThread first removes the id from mRequests wins, so
 * a caller gets exactly one of the result or onCancel, and gets neither after clear(). All map
 * access is synchronized on mRequests because worker threads, the UI thread and callers all touch
 * it.
 */
package com.draratro.seconddisplay.common.unr;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

/**
 * The requests in flight of a client, by id: each runs on its own thread, and its result reaches
 * the UI thread only while it is still in flight; cancelThread(id) ends it.
 */
public class RequestThreads {

    /**
     * The work of a request, run on its own thread; it returns what then runs on the UI thread to
     * hand the result over.
     */
    public interface RequestWork {
        Runnable run(int requestId);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The cancel callbacks of the requests in flight, by request id. */
    private final Map<Integer, Runnable> mRequests = new HashMap<Integer, Runnable>();
    /**
     * Ids count up from 1, so -1 and 0 never name a request.
     */
    private int mLastRequestId;

    /**
     * Runs work on a thread of that name as a request that cancelThread(id) can end: then
     * onCancel runs on the UI thread instead of the work's result. Returns the request's id.
     */
    public int startRequest(String name, final RequestWork work, Runnable onCancel) {
        final int id;
        synchronized (mRequests) {
            // The id is registered before the thread starts, so a cancel issued right after
            // startRequest returns still finds it.
            id = ++mLastRequestId;
            mRequests.put(id, onCancel);
        }
        new Thread(new Runnable() {
            public void run() {
                final Runnable result = work.run(id);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // This removal runs on the UI thread. If a cancel or clear already took
                        // the id, it returns null and the result is dropped.
                        if (endRequest(id) != null) {
                            result.run();
                        }
                    }
                });
            }
        }, name).start();
        return id;
    }

    /** Ends a request in flight; returns its cancel callback, null when it had ended. */
    private Runnable endRequest(int id) {
        synchronized (mRequests) {
            return mRequests.remove(id);
        }
    }

    /**
     * Lets long-running work poll whether it has been cancelled, as sendWolPacket does between its
     * probes.
     */
    public boolean isInFlight(int id) {
        synchronized (mRequests) {
            return mRequests.containsKey(id);
        }
    }

    /**
     * Cancels the request with that id while it is in flight: its caller gets onCancelNotify on
     * the UI thread and no result. An id that has ended is ignored.
     */
    public void cancelThread(int threadId) {
        Runnable onCancel = endRequest(threadId);
        if (onCancel != null) {
            mMainHandler.post(onCancel);
        }
    }

    /** Ends every request in flight; their results are dropped and no cancel is told. */
    public void clear() {
        synchronized (mRequests) {
            mRequests.clear();
        }
    }

    /** A daemon thread of that name that runs what it is given one after another, in order. */
    public static ExecutorService newOrderedThread(final String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            // The thread is a daemon, so an idle sender does not keep the process from exiting.
            thread.setDaemon(true);
            return thread;
        });
    }
}
