/*
 * Loader base that reports a delayed loading state to an optional listener. Starting a load posts
 * a "started" message and finishing posts a "finished" message, each after the constructor's
 * delay. Every post first removes any pending message of either kind. So a load that ends within
 * the delay never reports true: its started message is dropped and only false arrives. Messages
 * pass through a handler that calls setLoadingState on the loader carried in the message.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import bolts.Task;

import de.welsabex.onair.phonegap.helpers.BoltTaskLoader;

public abstract class ProgressBoltTaskLoader<T> extends BoltTaskLoader<T> {

    private static final int MESSAGE_LOAD_STARTED = 1;
    private static final int MESSAGE_LOAD_FINISHED = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the loader, so
     * state changes and listener callbacks run on that thread.
     */
    private final LoadStartedHandler _loadingHandler = new LoadStartedHandler();
    private final int mDelay;
    private boolean _loading;
    @Nullable
    private OnLoadingListener _loadingListener;

    public ProgressBoltTaskLoader(Context context, int delay) {
        super(context);
        mDelay = delay;
    }

    /**
     * Id passed to the listener: the simple class name followed by the loader id, e.g. a class
     * FooLoader with id 3 gives "FooLoader3".
     */
    private String getLoadingId() {
        return getClass().getSimpleName() + getId();
    }

    /**
     * Reports the current state to a newly set listener at once, so it does not wait for the next
     * change.
     */
    public void setLoadingListener(OnLoadingListener loadingListener) {
        _loadingListener = loadingListener;
        if (_loadingListener != null) {
            _loadingListener.onLoadingChanged(_loading, getLoadingId());
        }
    }

    @Override
    protected void onPreExecute() {
        postDelayedLoadingStateMessage(true);
    }

    /**
     * Removing both message kinds keeps only the latest state pending, so a late "started" can
     * never override a newer "finished".
     */
    private void postDelayedLoadingStateMessage(boolean state) {
        _loadingHandler.removeMessages(MESSAGE_LOAD_STARTED);
        _loadingHandler.removeMessages(MESSAGE_LOAD_FINISHED);
        Message message = _loadingHandler.obtainMessage(
                state ? MESSAGE_LOAD_STARTED : MESSAGE_LOAD_FINISHED, this);
        _loadingHandler.sendMessageDelayed(message, mDelay);
    }

    @Override
    protected void onPostExecute(Task<T> task) {
        postDelayedLoadingStateMessage(false);
    }

    protected void setLoadingState(boolean state) {
        _loading = state;
        if (_loadingListener != null) {
            _loadingListener.onLoadingChanged(state, getLoadingId());
        }
    }

    /**
     * Static, so the handler holds no implicit reference to a loader; the target loader travels in
     * message.obj instead.
     */
    private static class LoadStartedHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_LOAD_STARTED: {
                    ((ProgressBoltTaskLoader) message.obj).setLoadingState(true);
                    break;
                }
                case MESSAGE_LOAD_FINISHED: {
                    ((ProgressBoltTaskLoader) message.obj).setLoadingState(false);
                    break;
                }
            }
        }
    }

    public interface OnLoadingListener {

        void onLoadingChanged(boolean isLoading, String loadingId);
    }
}
