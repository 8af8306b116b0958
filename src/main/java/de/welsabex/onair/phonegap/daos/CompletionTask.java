/*
 * Bridges a Google Play services Task to a Bolts Task. The private constructor registers a
 * completion listener that copies success, cancellation or the exception into a
 * TaskCompletionSource. create returns that source's task, so instances only ever exist inside
 * create.
 */
package de.welsabex.onair.phonegap.daos;

import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CompletionTask<T> {

    private TaskCompletionSource<T> mTcs = new TaskCompletionSource<>();

    private CompletionTask(Task<T> gTask) {
        gTask.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> completedGTask) {
                // Success is tested first, and a task that is neither successful nor canceled
                // counts as failed with its exception.
                if (completedGTask.isSuccessful()) {
                    mTcs.setResult(completedGTask.getResult());
                } else if (completedGTask.isCanceled()) {
                    mTcs.setCancelled();
                } else {
                    mTcs.setError(completedGTask.getException());
                }
            }
        });
    }

    public static <T> bolts.Task<T> create(Task<T> gTask) {
        return new CompletionTask<T>(gTask).getTask();
    }

    private bolts.Task<T> getTask() {
        return mTcs.getTask();
    }
}
