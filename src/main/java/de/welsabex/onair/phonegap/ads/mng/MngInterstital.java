/*
 * Loads and shows one full-screen interstitial through the MNG SDK and reports to an AdsListener.
 * Callers set a placement id, optional keywords and a listener through setAdListener, then call
 * loadInterstitial. It waits for the shared MngHelper to report the SDK ready, then asks a lazily
 * built factory for an ad. The loading flag blocks overlapping requests until the callback reports
 * load or failure, and shown lets each loaded ad be displayed at most once.
 */
package de.welsabex.onair.phonegap.ads.mng;

import android.content.Context;
import android.text.TextUtils;

import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGInterstitialListener;
import com.mngads.util.MNGPreference;

import de.welsabex.onair.phonegap.ads.AdsListener;

import timber.log.Timber;

public class MngInterstital implements MNGAdsSDKFactoryListener {

    private MNGAdsFactory factory;
    private String placementId;
    private MNGPreference preferences;
    private Context context;
    /**
     * True from a request until the ad loads, fails, or SDK initialization fails.
     */
    private boolean loading;
    /**
     * Reset on each successful load, which allows one display per loaded ad.
     */
    private boolean shown;
    private String prefix;
    private AdsListener adListener;
    private InterstitialCallback callback;

    public MngInterstital(Context context, String prefix){
        this.context = context;
        this.prefix = prefix;
    }

    public void destroy(){
        MngHelper.getInstance().unregisterListener(this);
        adListener =null;
        context = null;
        if (factory!=null){
            factory.releaseMemory();
            factory.setInterstitialListener(null);
            factory.setClickListener(null);
            factory = null;
        }
    }

    public void loadInterstitial(){
        // Repeated calls while a request is in flight are ignored.
        if (loading) return;

        // An ad that is already loaded is reported again without a new request, under the
        // callback's id, which matches the current prefixed id because the callback is recreated
        // whenever the id changes.
        if (factory!=null&& factory.isInterstitialReady()){
            if (adListener!=null) adListener.onLoaded(callback.placementId);
            return;
        }

        loading = true;

        // The context must still be set here, so this may not be called after destroy.
        MngHelper.getInstance().registerListener(context.getApplicationContext(),prefix,this);
    }

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
        MngHelper.getInstance().unregisterListener(this);

        // An initialization that finishes after destroy has cleared the context does nothing.
        if (context == null) return;

        if (factory == null) {
            factory = new MNGAdsFactory(context);
        }

        factory.setInterstitialListener(callback);
        factory.setClickListener(callback);
        factory.setPlacementId(placementId);

        if (adListener!=null)adListener.onLoad(placementId);
        factory.loadInterstitial(preferences,false);

    }

    @Override
    public void onMNGAdsSDKFactoryDidResetConfig() {

    }

    @Override
    public void onMNGAdsSDKFactoryDidFailInitialization(Exception e) {
        Timber.e(e);
        loading = false;
        if (adListener!=null) adListener.onFailed(placementId,e);
    }

    public void setKeywords(String keywords) {
        preferences =new MNGPreference();
        if (!TextUtils.isEmpty(keywords))preferences.setKeyword(keywords);
    }

    public void setPlacementId(String placementId) {
        // For example, prefix "app" and id "start" become "/app/start".
        placementId = "/" + prefix + "/" + placementId;
        if (!TextUtils.equals(placementId,this.placementId)){
            callback = new InterstitialCallback(placementId);
        }
        this.placementId = placementId;
    }

    public void showInterstitial(){
        // Displays only when an ad is loaded, and only on the first call after each load.
        if (factory != null && factory.isInterstitialReady() && !shown){
            shown = true;
            factory.displayInterstitial();
        }
    }

    public String getKeywords() {
        return preferences!=null?preferences.getKeyword():"";
    }

    public String getPlacementId(){
        return placementId;
    }

    public void setAdListener(AdsListener listener){
        this.adListener = listener;
    }

    class InterstitialCallback implements MNGInterstitialListener,MNGClickListener{

        String placementId;
        InterstitialCallback(String placementId){
            this.placementId = placementId;
        }

        @Override
        public void interstitialDidFail(Exception e) {
            e.printStackTrace();
            loading= false;
            // Failures are reported under the outer class's current id rather than the id stored
            // in the callback.
            if (adListener!=null) adListener.onFailed(MngInterstital.this.placementId,e);
        }

        @Override
        public void interstitialDidLoad() {
            shown = false;
            loading =  false;
            if (adListener!=null) adListener.onLoaded(MngInterstital.this.placementId);
        }

        @Override
        public void interstitialDisappear() {

        }

        @Override
        public void onAdClicked() {
            // Clicks are reported under the id the callback was created with.
            if (adListener!=null)adListener.onClicked(placementId);
        }
    }
}
