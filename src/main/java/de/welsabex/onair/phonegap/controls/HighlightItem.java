/*
 * Shows highlighted airings through a MultiViewFlipper, with an ad container layered over it, and
 * reports the airing on display when the flipper is clicked. setItems copies the models into
 * mHighlights, which both the click handler and a new HighlightItemsAdapter read, so the flipper's
 * current index maps to the same list. Binding sets title and subtitle at once, then loads the
 * airing image through Glide. Once that load completes with a colour-analysed bitmap, its colours
 * are applied to the text panel. A styled boolean attribute switches every holder created
 * afterwards to a shorter text panel.
 */
package de.welsabex.onair.phonegap.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.GlideRequest;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.ads.AdContainer;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.fragments.OnAiringSelectedListener;
import de.welsabex.onair.phonegap.helpers.LogoScaleDown;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.glide.CropXY;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmap;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmapImageViewTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HighlightItem extends FrameLayout {
    private MultiViewFlipper mViewSwitcher;
    private List<DefaultBindableModel.AiringBindableModel> mHighlights = new ArrayList<>();
    private OnAiringSelectedListener mItemClickedListener;
    private String mKeywords;
    /**
     * Read from the first attribute of the HighlightItem styleable and false by default.
     */
    private boolean aUseSmallBackground = false;

    AdContainer mAdContainer;

    public HighlightItem(Context context) {
        this(context, null);
    }

    public HighlightItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightItem, defStyle, 0);
        aUseSmallBackground = a.getBoolean(0, false);
        a.recycle();

        mViewSwitcher = new MultiViewFlipper(getContext());
        mViewSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = mViewSwitcher.getCurrentIndex();
                // The index check ignores clicks when the flipper's position lies beyond the
                // current items. setAiringSelectedListener must have been called before the user
                // can click here.
                if (currentIndex < mHighlights.size()) {
                    DefaultBindableModel.AiringBindableModel airing = mHighlights.get(currentIndex);
                    mItemClickedListener.onAiringSelected(airing.getStationId(), airing.getId(), airing.getTitle());
                }
            }
        });
        // In layout preview the flipper and the ad container are never added, which leaves the
        // frame empty and mAdContainer null.
        if (isInEditMode()) {
            return;
        }
        mViewSwitcher.setClickable(true);
        addView(mViewSwitcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAdContainer = new AdContainer(getContext().getApplicationContext());
        // Added after the flipper at the same full size, so it lies above the flipper in the
        // frame.
        addView(mAdContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAiringSelectedListener(OnAiringSelectedListener listener) {
        mItemClickedListener = listener;
    }

    public AdContainer getAdContainer() {
        return mAdContainer;
    }

    public void setItems(List<DefaultBindableModel.AiringBindableModel> items) {
        // The items are copied into the field rather than kept as given, and a new adapter is
        // built on each call; items must not be null.
        mHighlights.clear();
        mHighlights.addAll(items);
        HighlightItemsAdapter adapter = new HighlightItemsAdapter(mHighlights);
        mViewSwitcher.setAdapter(adapter);
    }

    public View getViewSwitcher() {
        return mViewSwitcher;
    }

    /**
     * Non-static so that new holders can read the enclosing view's aUseSmallBackground flag.
     */
    public class HighlightItemsAdapter extends MultiViewFlipper.Adapter<HighlightItemViewHolder> {
        private List<DefaultBindableModel.AiringBindableModel> items;

        HighlightItemsAdapter(List<DefaultBindableModel.AiringBindableModel> modelData) {
            if (modelData == null) {
                throw new IllegalArgumentException("modelData must not be null");
            }
            items = modelData;
        }

        @Override
        public HighlightItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate view
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.layout_highlight_item, parent, false);

            return new HighlightItemViewHolder(view, aUseSmallBackground);
        }

        @Override
        public Task<HighlightItemViewHolder> onBindViewHolderAsync(final HighlightItemViewHolder holder, int position) {

            final DefaultBindableModel.AiringBindableModel model = items.get(position);

            // The texts are set before the image arrives, so the page shows its content while the
            // image loads.
            holder.Title.setText(model.getTitle());
            holder.SubTitle.setText(model.getSubhead());

            Task<VibrantSwatchBitmap> imageTask = holder.loadImageAsync(model);
            //Apply calculated color to views
            return imageTask.onSuccess(new Continuation<VibrantSwatchBitmap, HighlightItemViewHolder>() {
                @Override
                public HighlightItemViewHolder then(Task<VibrantSwatchBitmap> task) {
                    VibrantSwatchBitmap bitmap = task.getResult();
                    if (!task.isFaulted() && !task.isCancelled() && bitmap != null) {
                        // The panel takes the computed background colour at 0.9 alpha, and both
                        // texts take the matching text colour.
                        holder.TextBackground.setBackgroundColor(bitmap.getBackgroundColor());
                        holder.TextBackground.setAlpha(0.9f);
                        holder.Title.setTextColor(bitmap.getTextColor());
                        holder.SubTitle.setTextColor(bitmap.getTextColor());
                    }
                    return holder;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class HighlightItemViewHolder extends MultiViewFlipper.ViewHolder {
        ImageView imageView;
        TextView Title;
        TextView SubTitle;

        ViewGroup TextBackground;

        public HighlightItemViewHolder(View itemView, boolean aUseSmallBackground) {
            super(itemView);
            Title = (TextView) itemView.findViewById(R.id.title);
            SubTitle = (TextView) itemView.findViewById(R.id.subTitle);
            imageView = (ImageView) itemView.findViewById(R.id.image);

            TextBackground = (ViewGroup) itemView.findViewById(R.id.textBackground);

            // LayoutParams here resolves to FrameLayout.LayoutParams, so the text panel's parent
            // in layout_highlight_item must be a FrameLayout. The panel then gets the small height
            // and the small top padding and keeps its other paddings.
            if (aUseSmallBackground && TextBackground != null) {
                LayoutParams params = (LayoutParams) TextBackground.getLayoutParams();
                params.height = itemView.getResources().getDimensionPixelSize(R.dimen.gridListItemHeightSmall);
                TextBackground.setLayoutParams(params);
                TextBackground.setPadding(TextBackground.getPaddingLeft(),
                        itemView.getResources().getDimensionPixelOffset(R.dimen.gridListItemPaddingTopSmall),
                        TextBackground.getPaddingRight(), TextBackground.getPaddingBottom());
            }
        }

        /**
         * Loads the image of this model. Returns the {@link Task} which will be completed if the content was loaded.
         * If the model has no image request, the resulting {@link Task} will be faulted with an {@link java.io.IOException}
         */
        public Task<VibrantSwatchBitmap> loadImageAsync(DefaultBindableModel model) {
            // The completion source is finished from the Glide callbacks, which turns the
            // callback-based load into a Task the adapter can chain on.
            TaskCompletionSource<VibrantSwatchBitmap> tcs = new TaskCompletionSource<>();
            loadImage(model.getImageRequest(), model.getAlternativeRequest(), tcs);
            return tcs.getTask();
        }

        private void loadImage(ImageRequest request, ImageRequest alternativeRequest, final TaskCompletionSource<VibrantSwatchBitmap> tcs) {
            // A missing request or an empty file name fails the task immediately, without starting
            // a Glide load.
            if (request == null || TextUtils.isEmpty(request.getFilename())) {
                tcs.trySetError(new IOException("Not found"));
                return;
            }

            // Logos are scaled down on a transparent background and other images are cropped; both
            // requests cache source and transformed results on disk.
            GlideRequest<VibrantSwatchBitmap> mainRequest = GlideApp
                    .with(imageView.getContext())
                    .as(VibrantSwatchBitmap.class)
                    .load(request)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(request.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY());

            GlideRequest<VibrantSwatchBitmap> errorRequest = null;
            if (alternativeRequest != null) {
                errorRequest = GlideApp
                        .with(imageView.getContext())
                        .as(VibrantSwatchBitmap.class)
                        .load(alternativeRequest)
                        .transform(alternativeRequest.isLogo() ? LogoScaleDown.transparent() : CropXY.cropXY())
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // The alternative request is used only as Glide's error fallback, so it loads when
                // the main request fails. Without one, a failure goes straight to onLoadFailed.
                mainRequest.error(errorRequest);
            }

            mainRequest.into(new VibrantSwatchBitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(VibrantSwatchBitmap resource,
                                            Transition<? super VibrantSwatchBitmap> transition) {
                    super.onResourceReady(resource, transition);
                    // The trySet methods are used because a completion source can be finished only
                    // once; a later callback is then ignored instead of throwing.
                    tcs.trySetResult(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    tcs.trySetError(new IOException("Load failed"));
                }
            });

        }
    }
}
