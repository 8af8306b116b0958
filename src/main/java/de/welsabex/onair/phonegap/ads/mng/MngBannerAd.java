/*
 * Wraps the MNG ads SDK so that a banner loads into a container view and each stage of its life is
 * reported to an AdFactoryListener. Callers set a placement id, an ad size and optional keywords,
 * then call loadBanner, which registers with the shared MngHelper. Once the SDK reports it is
 * ready, a factory is built on first use and requests the banner. Results arrive on a
 * BannerCallback tied to the current placement id; it sizes a FrameLayout from the reported dp
 * height and passes it to the listener.
 */
package de.welsabex.onair.phonegap.ads.mng;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGRefreshListener;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;

import de.welsabex.onair.phonegap.ads.AdFactoryListener;
import de.welsabex.onair.phonegap.ads.FactoryAd;

import timber.log.Timber;

public class MngBannerAd  implements MNGAdsSDKFactoryListener, FactoryAd {

    private MNGAdsFactory adFactory;
    private String placementId;
    /**
     * Must be set before loadBanner, or no request is made.
     */
    private MNGFrame adSize;
    /**
     * Stays null until setKeywords runs, and is passed as is to the banner request.
     */
    private MNGPreference preferences;
    private Context context;
    /**
     * Used both as the SDK initialization key through MngHelper and as the first path segment of
     * the placement id.
     */
    private String prefix;
    private AdFactoryListener adListener;
    private DisplayMetrics displayMetrics;
    /**
     * A new callback is made only when the placement id changes, so reloads of the same placement
     * keep the same container.
     */
    private BannerCallback callback;

    public MngBannerAd(Context context, String prefix){
        this.context = context;
        // The metrics are cached here, so dpToPx still works from callbacks after destroy has
        // cleared the context.
        this.displayMetrics= context.getResources().getDisplayMetrics();
        this.prefix = prefix;
    }

    @Override
    public void destroy() {
        // Unregistering first stops a pending SDK initialization from calling back into this
        // destroyed ad.
        MngHelper.getInstance().unregisterListener(this);
        callback =null;
        context = null;
        adListener = null;
        if (adFactory != null) {
            adFactory.setClickListener(null);
            adFactory.setBannerListener(null);
            adFactory.setRefreshListener(null);
            adFactory.releaseMemory();
            adFactory = null;
        }
    }

    @Override
    public void loadBanner(AdFactoryListener adListener) {
        this.adListener = adListener;
        // The listener is stored even when the request is skipped for lack of a placement id or
        // size.
        if (TextUtils.isEmpty(placementId) || adSize==null) return;
        // When the SDK is already initialized, this calls onMNGAdsSDKFactoryDidFinishInitializing
        // at once; otherwise the call comes later from MngHelper.
        MngHelper.getInstance().registerListener(context,prefix,this);
    }

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
        // The ad removes itself because MngHelper leaves it registered after success.
        MngHelper.getInstance().unregisterListener(this);

        // An initialization that completes after destroy finds a null context and does nothing.
        if (context == null) return;

        if (adFactory == null) {
            adFactory = new MNGAdsFactory(context);
            adFactory.setTimeOut(30);
        }


        // The listeners are bound again on every load because setPlacementId may have replaced the
        // callback.
        adFactory.setClickListener(callback);
        adFactory.setBannerListener(callback);
        adFactory.setRefreshListener(callback);
        adFactory.setPlacementId(placementId);

        // While the factory is busy with an earlier request, no new banner is requested and
        // onAdLoad is not reported.
        if (!adFactory.isBusy()){
            if (adListener!=null) adListener.onAdLoad(placementId);
            adFactory.loadBanner(adSize,preferences);
        }

    }

    @Override
    public void onMNGAdsSDKFactoryDidResetConfig() {

    }

    @Override
    public void onMNGAdsSDKFactoryDidFailInitialization(Exception e) {
        Timber.e(e);
        if (adListener!=null) adListener.onAdFailed(placementId,e);
    }

    public void setAdSize(MNGFrame adSize){
        this.adSize = adSize;
    }

    @Override
    public void setKeywords(String keywords) {
        preferences = new MNGPreference();
        if (!TextUtils.isEmpty(keywords))preferences.setKeyword(keywords);
    }

    @Override
    public void setPlacementId(String placementId) {
        // For example, prefix "app" and id "home" become "/app/home", and that prefixed form is
        // what gets compared and stored.
        placementId = "/"+ prefix+"/"+placementId;
        if (!TextUtils.equals(placementId,this.placementId)){
            callback = new BannerCallback(placementId);
        }
        this.placementId = placementId;
    }

    private float dpToPx(int dp){
        // densityDpi over 160 gives the scale; at 480 dpi it is 3.0, so 50 dp becomes 150 px.
        float density = displayMetrics.densityDpi/160f;
        return dp*density;
    }

    @Override
    public String getKeywords(){
        // Returns an empty string when setKeywords was never called.
        return preferences!=null? preferences.getKeyword():"";
    }

    @Override
    public String getPlacementId(){
        return placementId;
    }

    /**
     * Holds one FrameLayout that is reused across every load and refresh of the same placement.
     */
    class BannerCallback implements MNGBannerListener,MNGClickListener,MNGRefreshListener{
        private String placementId;
        private FrameLayout container;

        BannerCallback(String placementId){
            this.placementId = placementId;
        }

        @Override
        public void bannerDidFail(Exception e) {

            // The container collapses to zero height, so a failed load leaves no blank space where
            // an earlier banner was.
            if (container!=null){
                container.removeAllViews();
                container.getLayoutParams().height =0;
            }

            if (adListener!=null) adListener.onAdFailed(placementId,e);
        }

        @Override
        public void bannerDidLoad(View view, int height) {

            int h = (int)dpToPx(height);
            // The first load creates a full-width container at the pixel height; later loads swap
            // its content and resize it.
            if (container==null){
                container = new FrameLayout(view.getContext());
                container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h));
            }else{
               container.removeAllViews();
               container.getLayoutParams().height =(int)dpToPx(height);
            }
            container.addView(view);
            // After addView the child carries FrameLayout params, so the cast holds; centering
            // keeps a narrower ad in the middle of the full-width container.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            if (adListener!=null) adListener.onAdLoaded(placementId,container);
        }

        @Override
        public void bannerResize(MNGFrame mngFrame) {
            // Uses the same dp-to-px conversion as the load.
            container.getLayoutParams().height =(int)dpToPx(mngFrame.getHeight());
        }

        @Override
        public void onAdClicked() {
            if (adListener!=null)adListener.onAdClicked(placementId);
        }

        @Override
        public void onRefreshSucceed() {
            // A null exception tells the listener that the refresh succeeded.
            if (adListener!=null)adListener.onAdRefreshed(null);
        }

        @Override
        public void onRefreshFailed(Exception e) {
            if (adListener!=null)adListener.onAdRefreshed(e);
        }
    }
}
