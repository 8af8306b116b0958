/*
 * Row models that carry display data and a view type: a title, a subhead, a primary and an
 * alternative image request, and a free tag. A single Builder collects these shared fields with
 * chained setters. Each of its as...Model methods passes the Builder to a private constructor that
 * copies those fields and then adds the fields of one subtype: airing times and ids, a station id,
 * ad slot data, a link URL, header images and genre, a drawable resource, or a reminder flag.
 * Because the constructors are private, only code inside this class, such as the Builder, can
 * create these models.
 */
package de.welsabex.onair.phonegap.viewholders;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.tollo.ui.recyclerView.BindableModel;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

/**
 * Class which implements the {@link BindableModel} interface.
 */
public class DefaultBindableModel implements BindableModel {

    /**
     * The view type is fixed when the Builder is created and is what getViewType reports, for
     * example a value from ViewTypes.
     */
    private final int mViewType;
    private final String mTitle;
    private final String mSubhead;
    private final ImageRequest mImageRequest;
    /**
     * Fallback image; TitleSubheadImageViewHolder loads it when the primary request fails.
     */
    private final ImageRequest mAlternativeRequest;
    /**
     * Arbitrary payload for the consumer; CheckableTitleSubheadViewHolder, for example, casts it
     * to a WatchItem.
     */
    private final Object mTag;

    /**
     * Copies the Builder's current values, so later setter calls on the Builder leave an already
     * built model unchanged. The referenced objects (tag, image requests) are shared, not copied.
     */
    private DefaultBindableModel(@NonNull Builder builder) {
        mViewType = builder.mViewType;
        mTitle = builder.mTitle;
        mSubhead = builder.mSubhead;
        mImageRequest = builder.mImageRequest;
        mAlternativeRequest = builder.mAlternativeRequests;
        mTag = builder.mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public Object getTag() {
        return mTag;
    }

    public String getSubhead() {
        return mSubhead;
    }

    public ImageRequest getImageRequest() {
        return mImageRequest;
    }

    public ImageRequest getAlternativeRequest() {
        return mAlternativeRequest;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class AiringBindableModel extends DefaultBindableModel {

        private final ZonedDateTime mStart;
        private final ZonedDateTime mEnd;
        private final long mStationId;
        private final long mId;

        // Takes start and end before stationId and id, while asAiringModel takes id first and
        // reorders the arguments when it calls this.
        private AiringBindableModel(@NonNull Builder builder, @NonNull ZonedDateTime start, @NonNull ZonedDateTime end, long stationId, long id) {
            super(builder);
            mStart = start;
            mEnd = end;
            mStationId = stationId;
            mId = id;
        }

        public long getId() {
            return mId;
        }

        public ZonedDateTime getStart() {
            return mStart;
        }

        public ZonedDateTime getEnd() {
            return mEnd;
        }

        public long getStationId() {
            return mStationId;
        }
    }

    @SuppressWarnings("unused")
    public static class StationBindableModel extends DefaultBindableModel {

        private final long mStationId;

        private StationBindableModel(@NonNull Builder builder, long stationId) {
            super(builder);
            mStationId = stationId;
        }

        public long getStationId() {
            return mStationId;
        }
    }

    @SuppressWarnings("unused")
    public static class AdBindableModel extends DefaultBindableModel {

        /**
         * Ads carry their own adViewType and a position index in addition to the row view type
         * inherited from the Builder.
         */
        private final int index;
        private final int adViewType;

        private AdBindableModel(@NonNull Builder builder, int adViewType, int index) {
            super(builder);
            this.index = index;
            this.adViewType = adViewType;

        }

        public int getIndex() {
            return index;
        }

        public int getAdViewType() {
            return adViewType;
        }
    }

    /**
     * Extends LinkBindableModel, so the header's url is read through getUrl.
     */
    @SuppressWarnings("unused")
    public static class AiringHeaderBindableModel extends LinkBindableModel {

        /**
         * The list is stored as passed in, so later changes the caller makes to it show through
         * getImages.
         */
        private final List<String> mImages;
        private final String mGenre;

        private AiringHeaderBindableModel(@NonNull Builder builder, List<String> images, String url, String genre) {
            super(builder, url);
            mImages = images;
            mGenre = genre;
        }

        public List<String> getImages() {
            return mImages;
        }

        public String getGenre() {
            return mGenre;
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class LinkBindableModel extends DefaultBindableModel {

        private final String mUrl;

        private LinkBindableModel(@NonNull Builder builder, String url) {
            super(builder);
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class ReminderBindableModel extends DefaultBindableModel {
        // Public and mutable: ReminderViewHolder flips this flag in place when its button is
        // tapped.
        public boolean IsEnabled;

        private ReminderBindableModel(@NonNull Builder builder, boolean isEnabled) {
            super(builder);
            IsEnabled = isEnabled;
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class ResourceIdBindableModel extends LinkBindableModel {
        private final String mUrl;
        // Public so that LinkViewHolder can read it directly and pass it to
        // ImageView.setImageResource.
        public int mResId;

        private ResourceIdBindableModel(@NonNull Builder builder, String url, @DrawableRes int resId) {
            super(builder, url);
            mUrl = url;
            mResId = resId;
        }
    }

    /**
     * Builder responsible for creating instances of {@link DefaultBindableModel} classes.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class Builder {

        // Title and subhead start as empty strings, and tag and image requests start as null, so a
        // model built without those setters keeps these values. Holders that test the subhead with
        // TextUtils.isEmpty then hide it.
        private String mTitle = "";
        private String mSubhead = "";
        private Object mTag = null;
        private ImageRequest mImageRequest = null;
        private ImageRequest mAlternativeRequests = null;
        private final int mViewType;

        public Builder(int viewType) {
            mViewType = viewType;
        }

        // Each setter overwrites its field and returns the same Builder for chaining. The @NonNull
        // annotations are not checked at run time, so null can still be stored.
        @NonNull
        public Builder title(@NonNull String title) {
            mTitle = title;
            return this;
        }

        @NonNull
        public Builder subhead(@NonNull String subhead) {
            mSubhead = subhead;
            return this;
        }

        @NonNull
        public Builder imageRequest(@NonNull ImageRequest imageRequest) {
            mImageRequest = imageRequest;
            return this;
        }

        @NonNull
        public Builder alternativeImageRequest(@NonNull ImageRequest imageRequest) {
            mAlternativeRequests = imageRequest;
            return this;
        }

        @NonNull
        public Builder tag(@NonNull Object tag) {
            mTag = tag;
            return this;
        }

        // Every as...Model method reads the Builder's current state, so one Builder can produce
        // several models that share the same title, subhead, tag and images.
        public DefaultBindableModel asDefaultModel() {
            return new DefaultBindableModel(this);
        }

        public LinkBindableModel asLinkModel(String url) {
            return new LinkBindableModel(this, url);
        }

        public ResourceIdBindableModel asResourceIdModel(String url, @DrawableRes int resId) {
            return new ResourceIdBindableModel(this, url, resId);
        }

        public ReminderBindableModel asReminderModel(boolean isEnabled) {
            return new ReminderBindableModel(this, isEnabled);
        }

        public AiringBindableModel asAiringModel(long id, ZonedDateTime start, ZonedDateTime end, long stationId) {
            return new AiringBindableModel(this, start, end, stationId, id);
        }

        public StationBindableModel asStationModel(long stationId) {
            return new StationBindableModel(this, stationId);
        }

        public AiringHeaderBindableModel asAiringHeaderModel(List<String> images, String url, String genre) {
            return new AiringHeaderBindableModel(this, images, url, genre);
        }

        public AdBindableModel asAdModel(int adViewType, int index) {
            return new AdBindableModel(this, adViewType, index);
        }
    }

}
