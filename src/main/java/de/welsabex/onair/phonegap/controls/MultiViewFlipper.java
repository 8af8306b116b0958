/*
 * Cycles through the items of an Adapter, one at a time, inside a FrameLayout, and fades each new
 * item in over the old one. Two slots in mActiveViewHolders alternate: showView puts the incoming
 * holder, still invisible, into the free slot and starts an asynchronous bind through
 * ViewHolderBindingTask. When that bind completes on the UI thread, the visible slot is switched
 * and the next FLIP_MSG is scheduled on mHandler. Flipping runs only while updateRunning finds the
 * view visible, started, the user present and the adapter non-empty. Holders are recycled per view
 * type, and a holder counts as free while its mPosition is negative.
 */
package de.welsabex.onair.phonegap.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiViewFlipper extends FrameLayout {

    /**
     * Single message code for the pending flip, so removeMessages(FLIP_MSG) ensures at most one
     * flip is queued at a time.
     */
    private static final int FLIP_MSG = 5;
    private static final long DEFAULT_INTERVAL = 8000;
    /**
     * The bind currently in flight; each completion compares itself with this field and drops its
     * result when a newer showView has replaced it.
     */
    ViewHolderBindingTask mViewHolderBindingTask;
    private long mInterval = DEFAULT_INTERVAL;
    /**
     * Two alternating slots: mCurrentViewIndex marks the visible holder and the other slot
     * receives the next one.
     */
    private ViewHolder[] mActiveViewHolders = new ViewHolder[2];
    /**
     * Adapter position shown or being bound; showNext advances it modulo the item count.
     */
    private int mCurrentIndex = 0;
    private int mCurrentViewIndex = 0;
    private Adapter mAdapter;
    private boolean mAutoStart = true;
    private boolean mRunning = false;
    private boolean mStarted = false;
    private boolean mVisible = false;
    private boolean mUserPresent = true;
    /**
     * Recycle pools keyed by the adapter's view type id.
     */
    private SparseArray<List<ViewHolder>> mViewHolderContainer = new SparseArray<>();
    private Animation mInAnimation;
    private Animation mOutAnimation;

    /**
     * Ignores a flip message that arrives after running stopped, because mRunning is checked
     * before advancing.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLIP_MSG) {
                if(mRunning){
                    showNext();
                }

            }
        }
    };

    /**
     * onCreateViewHolder makes a holder for a view type, and onBindViewHolderAsync fills it and
     * completes with the holder to show; getItemViewType selects the recycle pool, and all items
     * share pool 0 by default.
     */
    public abstract static class Adapter<T extends ViewHolder> {

        /**
         * The task's result is the holder that gets shown; a cancelled or faulted task drops the
         * item, and the flipper waits one interval before moving on.
         */
        public abstract Task<T> onBindViewHolderAsync(T holder, int position);

        public abstract T onCreateViewHolder(ViewGroup viewGroup, int viewType);

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract int getItemCount();

    }

    public abstract static class ViewHolder {
        /**
         * -1 marks the holder as free for reuse; showView sets the position, and it is reset when
         * the holder is swapped out or its bind fails.
         */
        int mPosition = -1;
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public MultiViewFlipper(Context context) {
        this(context, null);
    }

    public MultiViewFlipper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default fades: 900 ms in and 1000 ms out, both accelerating.
     */
    public MultiViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mInAnimation = new AlphaAnimation(0f, 1f);
        mInAnimation.setInterpolator(new AccelerateInterpolator());
        mInAnimation.setDuration(900);

        mOutAnimation = new AlphaAnimation(1f, 0f);
        mOutAnimation.setInterpolator(new AccelerateInterpolator());
        mOutAnimation.setDuration(1000);
    }

    public void setAutoStart(boolean autoStart) {
        mAutoStart = autoStart;
    }

    public void setFlipInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Stopping first cancels the pending bind and flip before the pools are cleared; with
     * auto-start the restart then shows position 0 without a fade, since updateRunning passes
     * forceShow false.
     */
    public void setAdapter(Adapter adapter) {

        stopFlipping();
        mViewHolderContainer.clear();
        mAdapter = adapter;
        mCurrentIndex = 0;
        if (mAutoStart) {
            startFlipping();
        }
    }

    /**
     * Cancelling the old TaskCompletionSource makes the old continuation see a cancelled task, so
     * it removes its view instead of showing it; the method always returns true.
     */
    private boolean cancelPotentialWork() {
        if (mViewHolderBindingTask != null) {
            mViewHolderBindingTask.Cancel();
            mViewHolderBindingTask = null;
        }
        return true;
    }

    void showView(int position, final boolean animate) {

        ViewHolder vh = obtainViewHolder(position);

        // Picks the slot that is not visible: 0 gives 1 and 1 gives 0.
        final int newViewIndex = (mCurrentViewIndex > 0) ? 0 : 1;

        final ViewHolder currentView = mActiveViewHolders[mCurrentViewIndex];
        final ViewHolder nextView = vh;

        // Takes the earlier occupant of the target slot out of the layout before the slot is
        // reused.
        if (mActiveViewHolders[newViewIndex] != null) {
            removeView(mActiveViewHolders[newViewIndex].itemView);
        }
        mActiveViewHolders[newViewIndex] = vh;
        // Added hidden so nothing appears until the bind succeeds.
        nextView.itemView.setVisibility(View.INVISIBLE);
        addView(nextView.itemView);
        // Setting the position claims the holder, so obtainViewHolder will not hand it out again
        // while it is bound or shown.
        nextView.mPosition = position;

        if (cancelPotentialWork()) {
            final ViewHolderBindingTask bindingTask = new ViewHolderBindingTask(vh);
            mViewHolderBindingTask = bindingTask;
            bindingTask.executeAsync(position)
                    .continueWith(new Continuation<ViewHolder, Void>() {
                        @Override
                        public Void then(Task<ViewHolder> task) {

                            // A cancelled or failed bind, or a bind that has been superseded, is
                            // discarded and its holder freed.
                            if (task.isCancelled() || task.isFaulted()
                                    || mViewHolderBindingTask != bindingTask) {
                                nextView.mPosition = -1;
                                removeView(nextView.itemView);
                                // A failed bind that is still current keeps the flipper advancing.
                                if (mViewHolderBindingTask == bindingTask && mAdapter.getItemCount() > 1) {
                                    mHandler.removeMessages(FLIP_MSG);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(FLIP_MSG), mInterval);
                                }
                                return null;
                            }

                            // The visible slot changes only after a successful bind, so on failure
                            // the old item stays on screen.
                            mCurrentViewIndex = newViewIndex;

                            ViewHolder vh = task.getResult();

                            if (animate && mInAnimation != null) {
                                vh.itemView.startAnimation(mInAnimation);
                            }
                            vh.itemView.setVisibility(View.VISIBLE);

                            // The outgoing view fades out only if it was visible; otherwise any
                            // leftover fade-in is cleared. In both cases it is hidden and freed
                            // for reuse.
                            if (currentView != null) {
                                if (animate && mOutAnimation != null && currentView.itemView.getVisibility() == View.VISIBLE) {
                                    currentView.itemView.startAnimation(mOutAnimation);
                                } else {
                                    if (currentView.itemView.getAnimation() == mInAnimation) {
                                        currentView.itemView.clearAnimation();
                                    }

                                }

                                currentView.itemView.setVisibility(View.INVISIBLE);
                                currentView.mPosition = -1;
                            }



                            // Each successful show schedules exactly one flip after mInterval;
                            // with a single item no flip is scheduled, so that item stays.
                            mHandler.removeMessages(FLIP_MSG);
                            if (mAdapter.getItemCount() > 1) {
                                Message msg = mHandler.obtainMessage(FLIP_MSG);
                                mHandler.sendMessageDelayed(msg, mInterval);
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Returns the first free holder in the pool for the position's type, or creates one and adds
     * it to that pool. With two holders of type 0 where one shows position 3 and the other has
     * mPosition -1, the second is returned.
     */
    private ViewHolder obtainViewHolder(int position) {

        // Obtain a type id for this position;
        int typeId = mAdapter.getItemViewType(position);

        ViewHolder foundHolder = null;

        // A recycle pool for this type id;
        List<ViewHolder> recyclePool = mViewHolderContainer.get(typeId);

        if (recyclePool == null) {
            recyclePool = new ArrayList<>();
            mViewHolderContainer.put(typeId, recyclePool);
        }

        // Iterate available view holders
        for (ViewHolder vh : recyclePool) {
            // A holder without a position is free for reuse
            if (vh.mPosition < 0) {
                foundHolder = vh;
                break;
            }

        }

        if (foundHolder == null) {
            // The new holder is added to the pool, so the pool grows by at most one holder for
            // each call that finds none free.
            foundHolder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(position));
            recyclePool.add(foundHolder);
        }

        return foundHolder;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Only sets the request flag; updateRunning decides whether flipping actually starts.
     */
    public void startFlipping() {
        mStarted = true;
        updateRunning(false);
    }

    public void stopFlipping() {
        mStarted = false;
        updateRunning(false);
    }

    /**
     * Passing null turns off the matching fade, because showView checks both animations for null.
     */
    public void setInAnimation(Animation inAnimation) {
        mInAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        mOutAnimation = outAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Passing mHandler delivers the broadcasts on the handler's thread; this registration is
        // paired with unregisterReceiver in onDetachedFromWindow.
        getContext().registerReceiver(mReceiver, filter, null, mHandler);
        if (mAutoStart) {
            // Automatically start when requested
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before updateRunning so that detaching stops flipping.
        mVisible = false;

        getContext().unregisterReceiver(mReceiver);
        updateRunning(false);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning(false);
    }

    /**
     * Internal method to start or stop dispatching flip {@link Message} based
     * on visibility, started state, user presence and adapter content.
     */
    private void updateRunning(boolean forceShow) {
        // Acts only when the computed state changes. Starting shows mCurrentIndex, fading only if
        // forceShow is set, and every caller here passes false. Stopping cancels the bind and any
        // queued flip.
        boolean running = mVisible && mStarted && mUserPresent && mAdapter != null && mAdapter.getItemCount() > 0;
        if (running != mRunning) {
            if (running) {
                showView(mCurrentIndex, forceShow);
            } else {
                cancelPotentialWork();
                mHandler.removeMessages(FLIP_MSG);
            }
            mRunning = running;
        }
    }

    public void showNext() {

        // Requires an adapter with at least one item. Pre-increment then modulo: with 3 items,
        // index 2 becomes 3 % 3 = 0.
        mCurrentIndex = ++mCurrentIndex % mAdapter.getItemCount();

        showView(mCurrentIndex, true);
    }

    /**
     * Wraps the adapter's bind in its own TaskCompletionSource, so Cancel completes the returned
     * task at once, whatever the adapter's task does later.
     */
    private class ViewHolderBindingTask {

        private final TaskCompletionSource<ViewHolder> tcs = new TaskCompletionSource<>();
        /**
         * Held weakly; if the holder has already been released, no bind is started.
         */
        private WeakReference<ViewHolder> mViewHolder;

        public ViewHolderBindingTask(ViewHolder vh) {
            mViewHolder = new WeakReference<>(vh);
        }

        public final void Cancel() {
            tcs.trySetCancelled();
        }

        public final Task<ViewHolder> executeAsync(final int position) {
            // A task cancelled before execution returns a cancelled task without calling the
            // adapter.
            if (tcs.getTask().isCancelled()) {
                return Task.cancelled();
            }

            if (mViewHolder.get() != null) {
                mAdapter.onBindViewHolderAsync(mViewHolder.get(), position).continueWithTask(new Continuation<ViewHolder, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<ViewHolder> task) {
                        // An adapter cancellation is passed through; if this wrapper was cancelled
                        // meanwhile, the adapter's result or error is ignored, because the try
                        // methods have no effect once the task is complete.
                        if (task.isCancelled()) {
                            tcs.trySetCancelled();
                        }
                        if (tcs.getTask().isCancelled()) {
                            return Task.cancelled();
                        }

                        if (task.isFaulted()) {
                            tcs.trySetError(task.getError());
                        } else {
                            tcs.trySetResult(task.getResult());
                        }

                        return null;

                    }
                });
            }

            return tcs.getTask();
        }

    }

    /**
     * Receiver that listens for intent broadcasts, mostly related to
     * {@link Intent#ACTION_SCREEN_OFF} to determine if user is currently
     * present.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Screen off marks the user absent and stops flipping; ACTION_USER_PRESENT, sent once the
        // device is unlocked, resumes it.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mUserPresent = false;
                updateRunning(false);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mUserPresent = true;
                updateRunning(false);
            }
        }
    };
}
