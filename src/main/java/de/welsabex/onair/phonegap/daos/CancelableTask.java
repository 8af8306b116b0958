/*
 * Pairs a Bolts task with its own cancellation source, so callers can request cancellation and
 * read a result only when the task ended cleanly. The task is attached once with setTask.
 * getCancellationToken exposes the token that the producing work can observe.
 */
package de.welsabex.onair.phonegap.daos;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

public class CancelableTask<T> {
	private Task<T> mTask;
	private CancellationTokenSource mTcs = new CancellationTokenSource();

	public boolean isCanceled() {
        return mTcs.isCancellationRequested();
    }

    public void cancel() {
        mTcs.cancel();
    }
    
    public T getResult() {
    	// Returns null while the task is missing or still running, and after a fault, a task
    	// cancellation or a cancel request.
    	if(mTask != null && mTask.isCompleted() && !mTask.isCancelled() && !mTask.isFaulted() && !mTcs.isCancellationRequested()) {
    		return mTask.getResult();
    	}
    	else
    		return null;
    }

    public Task<T> getTaskIfNotFaulty() {
        if(mTask != null && !mTask.isCancelled() && !mTask.isFaulted() && !mTcs.isCancellationRequested()) {
            return mTask;
        }
        else
            return null;
    }

    public Task<T> getTask() {
    	return mTask;
    }

    public void setTask(Task<T> task) {
    	// A second non-null assignment throws, so the task attached first cannot be silently
    	// swapped.
    	if(mTask != null)
    		throw new IllegalStateException("Task already set!");
    	
    	mTask = task;
    }
    
    public CancellationToken getCancellationToken() {
    	return mTcs.getToken();
    }
}
