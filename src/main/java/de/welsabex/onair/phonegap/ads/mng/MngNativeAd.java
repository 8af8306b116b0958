/*
 * Loads a native ad through the MNG SDK, fills an inflated layout with its title, media and badge,
 * and hands the view to an AdFactoryListener. It stores the placement id and keywords, registers
 * with MngHelper on loadBanner, and when the SDK is ready builds a factory on first use, bound to
 * a NativeCallback. The callback inflates the layout once and reuses it for every later load. It
 * reports success only after the native object is attached to the view.
 */
package de.welsabex.onair.phonegap.ads.mng;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mngads.MNGAdsFactory;
import com.mngads.MNGNativeObject;
import com.mngads.listener.MNGAdsSDKFactoryListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.listener.MNGNativeListener;
import com.mngads.listener.MNGRefreshListener;
import com.mngads.util.MNGPreference;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.ads.AdFactoryListener;
import de.welsabex.onair.phonegap.ads.FactoryAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import timber.log.Timber;

public class MngNativeAd implements MNGAdsSDKFactoryListener,FactoryAd {

    private MNGAdsFactory factory;
    private String placementId;
    private MNGPreference preferences;
    private Context context;
    private String prefix;
    private AdFactoryListener adListener;
    /**
     * Inflated once and reused, so each new load writes into the same view.
     */
    private View adView;
    private NativeCallback callback;

    public MngNativeAd(Context context, String prefix){
        this.context = context;
        this.prefix = prefix;
    }


    @Override
    public void destroy() {
        // Nothing is released when no factory was ever created.
        MngHelper.getInstance().unregisterListener(this);
        if (factory!=null){
            factory.setClickListener(null);
            factory.setNativeListener(null);
            factory.releaseMemory();
        }
    }

    @Override
    public void loadBanner(AdFactoryListener adListener) {
        this.adListener = adListener;
        // Only a placement id is required; the listener is stored even when the request is
        // skipped.
        if (TextUtils.isEmpty(placementId))return;
        MngHelper.getInstance().registerListener(context,prefix,this);
    }

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
        MngHelper.getInstance().unregisterListener(this);
        if (factory==null){
            factory = new MNGAdsFactory(context);
        }
        factory.setClickListener(callback);
        factory.setPlacementId(placementId);

        factory.setNativeListener(callback);

        // While the factory is busy, no new native ad is requested and onAdLoad is not reported.
        if (!factory.isBusy()){
            if (adListener!=null) adListener.onAdLoad(placementId);
            factory.loadNative(preferences);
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

    @Override
    public void setKeywords(String keywords) {
        preferences = new MNGPreference();
        if (!TextUtils.isEmpty(keywords))preferences.setKeyword(keywords);
    }

    @Override
    public void setPlacementId(String placementId) {
        // For example, prefix "app" and id "feed" become "/app/feed".
        placementId = "/" + prefix + "/" + placementId;
        if (!TextUtils.equals(placementId,this.placementId)){
            callback = new NativeCallback(placementId);
        }
        this.placementId = placementId;
    }

    @Override
    public String getKeywords() {
        return preferences!=null?preferences.getKeyword():"";
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    class NativeCallback implements MNGClickListener,MNGNativeListener,MNGRefreshListener{
        String placementId;

        NativeCallback(String placementId){
            this.placementId = placementId;
        }

        @Override
        public void nativeObjectDidFail(Exception e) {
            if (adListener!=null)adListener.onAdFailed(placementId,e);
        }

        @Override
        public void nativeObjectDidLoad(MNGNativeObject mngNativeObject) {
            if (adView==null){
                // Inflated with no parent, so the view has no layout params until the caller adds
                // it somewhere.
                adView = LayoutInflater.from(context).inflate(R.layout.layout_nativead,null);
            }

            TextView title = (TextView) adView.findViewById(R.id.title);
            ViewGroup mediaContainer= (ViewGroup) adView.findViewById(R.id.mediaContainer);
            ImageView imageView = (ImageView) adView.findViewById(R.id.badge);

            // Each part is optional; a missing view or an empty field is skipped, which leaves
            // content from an earlier load in place.
            if (title != null && !TextUtils.isEmpty(mngNativeObject.getTitle())) {
                title.setText(mngNativeObject.getTitle());
            }

            if (mediaContainer != null) {
                mngNativeObject.setMediaContainer(mediaContainer);
            }

            if (imageView != null && mngNativeObject.getBadge() != null) {
                imageView.setImageBitmap(mngNativeObject.getBadge());
            }

            try {
                // registerViewForInteraction is not accessible, so it is called via reflection to attach the ad to the view
                Method m = findMethod(mngNativeObject.getClass(), "registerViewForInteraction", View.class);
                m.setAccessible(true);
                m.invoke(mngNativeObject, adView);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                // Reflection errors are sent down the same failure path the SDK uses.
                nativeObjectDidFail(e);
                return;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                nativeObjectDidFail(e);
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                nativeObjectDidFail(e);
                return;
            }
            // Reported as loaded only when the reflective registration above succeeded.
            if (adListener!=null)adListener.onAdLoaded(placementId,adView);
        }

        /**
         * Walks from the given class up through its superclasses, because getDeclaredMethod sees
         * only methods declared on one class, non-public ones included. The first class that
         * declares the method wins, and NoSuchMethodException with just the name is thrown when
         * none declares it.
         */
        private Method findMethod(Class<?> type, String name, Class<?>... params) throws NoSuchMethodException {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    return c.getDeclaredMethod(name, params);
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw new NoSuchMethodException(name);
        }

        @Override
        public void onAdClicked() {
            if (adListener!=null) adListener.onAdClicked(placementId);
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
