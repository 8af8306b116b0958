package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import bolts.Task;

/**
 * Loader keyed by a Uri. It caches the last result that did not fault or cancel, and reloads only
 * when the Uri changes or content is flagged as changed.
 */
public abstract class DefaultLoader<T> extends ProgressBoltTaskLoader<T> {
	protected Uri mUri = null;
	private Task<T> _data = null;

	public DefaultLoader(Context context, Uri uri, int progressReportId) {
		super(context, progressReportId);
		mUri = uri;
	}

	public void resetUri() {
		mUri = null;
	}

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri uri) {
		// Only reload when the uri changes
		if (mUri == null || !mUri.equals(uri)) {
			mUri = uri;
			onContentChanged();
		}
	}

	@Override
	public void deliverResult(Task<T> data) {
		if (isReset()) {
			return;
		}

		// Cleared first, so a faulted or cancelled result also drops the earlier cached one and
		// the next start reloads.
		_data = null;
		// Only successful results are cached
		if (!data.isFaulted() && !data.isCancelled())
			_data = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// only in case the uri is not null
		if (mUri == null || TextUtils.isEmpty(mUri.getPath())) {
			// Uri not available. Deliver an empty result.
			deliverResult(Task.<T>forResult(null));
			return;
		}
		// The cached result is shown at once, then reloaded if the content changed.
		if (_data != null) {
			deliverResult(_data);
		}

		if (takeContentChanged() || _data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();

		_data = null;
		mUri = null;

		// Ensure the loader is stopped
		onStopLoading();
	}
}
