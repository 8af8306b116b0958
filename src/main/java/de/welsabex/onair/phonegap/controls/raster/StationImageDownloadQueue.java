/*
 * Downloads station logos as bitmaps on a shared pool of five threads and hands them to a listener
 * in small batches keyed by station id. fetch() starts five workers. Each worker keeps taking the
 * next station from the shared list through getNext(), loads its logo with Glide at the configured
 * size, and passes the bitmap to addBitmap(), which collects results and flushes them to the
 * listener. A 1x1 bitmap stands in when a station has no logo or loading fails. cancel() makes
 * each worker stop after its current station and blocks any later listener delivery.
 */
package de.welsabex.onair.phonegap.controls.raster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import bolts.Task;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.daos.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class StationImageDownloadQueue {
    private final List<Station> mStationsQueue = new ArrayList<>();
    private int mWidth = 0;
    private int mHeight = 0;
    private AtomicBoolean mCanceled = new AtomicBoolean(false);
    private int mCurrentIndex = 0;
    private final OnSationImageDownloadQueueListener mListener;
    /**
     * Static, so every queue instance shares this one lock. getNext and addBitmap of different
     * queues therefore also wait on each other.
     */
    private static final Object mLock = new Object();
    /**
     * Pending results not yet delivered. The map is replaced after each delivery, so the listener
     * keeps the map it was given and later additions do not change it.
     */
    private Map<Long, Bitmap> mCurrentChunk = new HashMap<>();
    private Context mContext;
    /**
     * Shared by all queues; its five threads match the five workers started by fetch().
     */
    private static final Executor QUEUE_EXECUTOR = Executors.newFixedThreadPool(5);

    public interface OnSationImageDownloadQueueListener {
        void onChunkLoaded(Map<Long, Bitmap> chunk);
    }

    public StationImageDownloadQueue(Context context, List<Station> stations, OnSationImageDownloadQueueListener listener, int width, int height) {
        mContext = context;
        mStationsQueue.addAll(stations);
        mListener = listener;
        mWidth = width;
        mHeight = height;
    }

    public void cancel() {
        mCurrentIndex = 0;
        mCanceled.set(true);
    }

    public void fetch() {
        // Each of the five workers loops until getNext returns null or cancel is called.
        for (int i = 0; i < 5; i++) {
            fetchThread();
        }
    }

    private void addBitmap(Bitmap bitmap, Station station) {
        synchronized (mLock) {
            mCurrentChunk.put(station.id(), bitmap);
            // Flushes once the chunk holds three entries, or once every station has been handed
            // out. For example, with four stations on one worker, s1 and s2 stay pending, s3
            // flushes {s1,s2,s3}, and s4 flushes alone because the index already equals the list
            // size. The listener runs on a worker thread while the lock is held.
            if ((mCurrentChunk.size() > 2 || mCurrentIndex >= mStationsQueue.size()) && !mCanceled.get()) {
                mListener.onChunkLoaded(mCurrentChunk);
                mCurrentChunk = new HashMap<>();
            }
        }
    }


    private void fetchThread() {
        Task.call(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                Station station = getNext();
                while (station != null && !mCanceled.get()) {
                    if (TextUtils.isEmpty(station.logo())) {
                        // Placeholder for a station whose logo is null or empty, so the station
                        // still gets an entry in a chunk.
                        final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        addBitmap(bitmap, station);
                    } else {
                        Bitmap bitmap;
                        try {
                            // Blocks this pool thread until Glide finishes, which is why the load
                            // runs inside a Task and not on the caller's thread.
                            final Drawable result = GlideApp.with(mContext)
                                    .load(ImageRequest.createLogoRequest(station.logo()))
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .submit(mWidth, mHeight)
                                    .get();
                            // If the result is not a BitmapDrawable, the cast throws inside the
                            // try and the placeholder is used instead.
                            bitmap = ((BitmapDrawable) result).getBitmap();
                        } catch (Exception e) {
                            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        }

                        addBitmap(bitmap, station);
                    }
                    station = getNext();
                }
                return null;
            }
        }, QUEUE_EXECUTOR);
    }

    /**
     * Under the lock, each station is handed to exactly one worker, and the index only moves
     * forward.
     */
    private Station getNext() {
        synchronized (mLock) {
            if (mCurrentIndex < mStationsQueue.size()) {
                final Station airingTag = mStationsQueue.get(mCurrentIndex);
                mCurrentIndex++;
                return airingTag;
            } else {
                return null;
            }

        }
    }

}
