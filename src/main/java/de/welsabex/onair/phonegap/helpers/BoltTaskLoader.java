/*
 * An androidx Loader whose result is a Bolts Task, with bookkeeping for one active task and one
 * cancelling task. onForceLoad cancels any current load, creates a loaderTask and runs it, unless
 * a cancellation is still outstanding or the throttle delays it through a Handler. The loaderTask
 * calls the subclass's loadInBackground and copies its outcome into its own TaskCompletionSource.
 * It does this in a continuation on the UI thread executor, then dispatches back to the loader.
 * The loader delivers only the current task's result and starts pending work once a cancellation
 * finishes.
 */
package de.welsabex.onair.phonegap.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import androidx.loader.content.Loader;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

abstract public class BoltTaskLoader<D> extends Loader<Task<D>> {
	final static boolean DEBUG = false;
	final static String TAG = "BoltTaskLoader";

	volatile loaderTask mTask;

	volatile loaderTask mCancellingTask;

	long mUpdateThrottle;
	
	/**
	 * Starts at -10000 so a first load normally falls outside the throttle window; it is reset
	 * after each delivered result, error or finished cancellation.
	 */
	long mLastLoadCompleteTime = -10000;
	Handler mHandler;

	public BoltTaskLoader(Context context) {
		super(context);
	}

	/**
	 * The Handler binds to the calling thread's Looper; tasks only wait on it when the throttle is
	 * positive.
	 */
	public void setUpdateThrottle(long delayMS) {
		mUpdateThrottle = delayMS;
		if (delayMS != 0) {
			mHandler = new Handler();
		}
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		cancelLoad();
		mTask = new loaderTask();
		executePendingTask();
	}
	
	@Override
	public boolean cancelLoad() {
		// If a cancellation is already outstanding, the current task is simply dropped, unposted
		// if waiting, and false is returned. A waiting task is unposted. Otherwise the completion
		// source is cancelled, and on success it becomes mCancellingTask so executePendingTask
		// holds off until its continuation reports.
		if (mTask != null) {
			if (mCancellingTask != null) {
				if (mTask.waiting) {
					mTask.waiting = false;
					mHandler.removeCallbacks(mTask);
				}
				mTask = null;
				return false;
			} else {
				if (mTask.waiting) {
					mTask.waiting = false;
					mHandler.removeCallbacks(mTask);
					mTask = null;
					return false;
				} else {
					// trySetCancelled fails once the source already holds a result, error or
					// cancellation; the task is then just dropped and its continuation sees mTask
					// is no longer itself.
					boolean cancelled = mTask.cancel();
					if (cancelled) {
						mCancellingTask = mTask;
						cancelLoadInBackground();
					}
					mTask = null;
					return cancelled;
				}
			}
		}

		return false;
	}

	/**
	 * Runs mTask only while no cancellation is outstanding; a waiting task is unposted first so it
	 * is not run twice.
	 */
	void executePendingTask() {
		if (mCancellingTask == null) {
			if (mTask != null) {
				if (mTask.waiting) {
					mTask.waiting = false;
					mHandler.removeCallbacks(mTask);
				}
				if (mUpdateThrottle > 0) {
					long now = SystemClock.uptimeMillis();
					// Example: throttle 500, last completion at 1000, now 1200, so the task is
					// posted for 1500, and run() clears waiting and calls back here.
					if (now < (mLastLoadCompleteTime + mUpdateThrottle)) {
						// Too soon after the last load: run once the throttle interval has passed.
						mTask.waiting = true;

						mHandler.postAtTime(mTask, mLastLoadCompleteTime + mUpdateThrottle);
						return;
					}
				}
				mTask.doInBackground();
			}
		}
	}

	void dispatchOnCancelled(loaderTask task, Task<D> d) {
		// onCanceled is reported for any task; only the tracked cancelling task records the time,
		// clears itself and starts work queued meanwhile.
		onCanceled(d);
		if (mCancellingTask == task) {
			mLastLoadCompleteTime = SystemClock.uptimeMillis();
			mCancellingTask = null;
			executePendingTask();
		}
	}

	private void dispatchOnError(loaderTask task, Task<D> data) {
		// Errors from superseded tasks are dropped without calling onCanceled.
		if (mTask != task) {
				return;
		}

		if (isAbandoned()) {
			return;
		}

		mLastLoadCompleteTime = SystemClock.uptimeMillis();
		mTask = null;
		deliverResult(data);
	}

	void dispatchOnLoadComplete(loaderTask tack, Task<D> data) {
		// A replaced or cancelled task goes through the cancellation path; an abandoned loader
		// gets onCanceled instead of a delivery.
		if (mTask != tack) {
			dispatchOnCancelled(tack, data);
		} else {
			if (isAbandoned()) {
				onCanceled(data);
			} else {
				mLastLoadCompleteTime = SystemClock.uptimeMillis();
				mTask = null;
				deliverResult(data);
			}
		}
	}

	protected Task<D> onLoadInBackground() {
		return loadInBackground();
	}

	protected void onPreExecute() {
		preExecute();
	}

	protected void onPostExecute(Task<D> data) {
		postExecute();
	}

	public void cancelLoadInBackground() {
		
	}

	public boolean isLoadInBackgroundCanceled() {
		return mCancellingTask != null;
	}

	public void onCanceled(Task<D> task) {
		
	}

	public void preExecute() {
		
	}

	public void postExecute() {
	}

	public abstract Task<D> loadInBackground();

	final class loaderTask implements Runnable {
		private final CountDownLatch mDone = new CountDownLatch(1);
		/**
		 * This run's own completion source, separate from the subclass's Task, so cancelLoad can
		 * cancel what the loader hands out.
		 */
		private final AtomicReference<TaskCompletionSource<D>> currentTask = new AtomicReference<TaskCompletionSource<D>>();

		/**
		 * Set while posted on mHandler for throttling; cleared by run, cancelLoad and
		 * executePendingTask.
		 */
		boolean waiting;

		public loaderTask() {
			currentTask.set(new TaskCompletionSource<D>());
		}

		public boolean cancel() {
			if (currentTask.get() != null) {
				return currentTask.get().trySetCancelled();
			} else {
				return false;
			}
		}
		
		protected void doInBackground() {
			onPreExecute();
			onLoadInBackground().continueWith(new Continuation<D, D>() {

				@Override
				public D then(Task<D> task) {
					// The postExecute hook runs for every outcome, before the result is copied.
					BoltTaskLoader.this.onPostExecute(task);
					
					// If cancelLoad already cancelled the source, the loaded outcome is discarded
					// and reported as a cancellation.
					if (currentTask.get().getTask().isCancelled()) {
						onCancelled();
						return null;
					}

					if (task.isCancelled()) {
						currentTask.get().trySetCancelled();
						onCancelled();
					} else if (task.isFaulted()) {
						currentTask.get().trySetError(task.getError());
						onError();
					} else {
						currentTask.get().trySetResult(task.getResult());
						onPostExecute();
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}

		protected void onPostExecute() {
			try {
				dispatchOnLoadComplete(this, currentTask.get().getTask());
			} finally {
				// Counted down in finally so it is released even if dispatch throws.
				mDone.countDown();
			}
		}

		protected void onCancelled() {
			try {
				dispatchOnCancelled(this, currentTask.get().getTask());
			} finally {
				mDone.countDown();
			}
		}

		protected void onError() {
			try {
				dispatchOnError(this, currentTask.get().getTask());
			} finally {
				mDone.countDown();
			}
		}

		@Override
		public void run() {
			waiting = false;
			executePendingTask();
		}
	}

	/**
	 * The source is completed from a continuation on the UI thread executor, so this must not
	 * block the UI thread; an interruption is printed and the method returns.
	 */
	public void waitForLoader() {
		loaderTask task = mTask;
		if (task != null) {
			try {
				task.currentTask.get().getTask().waitForCompletion();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
		if (mTask != null) {
			writer.print(prefix);
			writer.print("mTask=");
			writer.print(mTask);
			writer.print(" waiting=");
			writer.println(mTask.waiting);
		}
		if (mCancellingTask != null) {
			writer.print(prefix);
			writer.print("mCancellingTask=");
			writer.print(mCancellingTask);
			writer.print(" waiting=");
			writer.println(mCancellingTask.waiting);
		}
		if (mUpdateThrottle != 0) {
			writer.print(prefix);
			writer.print("mUpdateThrottle=");
			writer.print(mUpdateThrottle);
			writer.print(" mLastLoadCompleteTime=");
			writer.print(mLastLoadCompleteTime);
			writer.println();
		}
	}
}
