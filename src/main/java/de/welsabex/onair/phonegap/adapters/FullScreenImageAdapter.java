/*
 * Shows a list of items as full-screen ViewPager pages, where each page is either a zoomable image
 * loaded with Glide or an ad slot. instantiateItem inflates a new page for each position. For an
 * ad item it asks AdConfigurator for a placement, inflates a banner or medium-rectangle container
 * into the page and starts loading an ad, with this adapter as the ad listener. destroyItem tears
 * the ad down before it removes the page. The ad callbacks report to AppAnalytics through the
 * current activity context, and a click also raises the click counter in the settings manager.
 */
package de.welsabex.onair.phonegap.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import de.welsabex.onair.phonegap.ContextProvider;
import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.SettingsManager;
import de.welsabex.onair.phonegap.ads.AdConfigurator;
import de.welsabex.onair.phonegap.ads.AdContainer;
import de.welsabex.onair.phonegap.ads.AdsListener;
import de.welsabex.onair.phonegap.ads.FactoryAd;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.TouchImageView;

import java.util.List;
import java.util.Map;

public class FullScreenImageAdapter extends PagerAdapter  implements AdsListener {

	/**
	 * With DEBUG false, logMe writes nothing, so none of the traces below reach Log.e.
	 */
	private static final boolean DEBUG = false;

	private static final String TAG = FullScreenImageAdapter.class.getSimpleName();
	
	/**
	 * Held by reference as passed in; getIndexOfItem depends on the caller's instances.
	 */
	private final List<DefaultBindableModel> _items;
    private final LayoutInflater inflater;
	/**
	 * Passed unchanged to AdConfigurator.getAd for every ad page.
	 */
	private final Map<String, String> keywords;


	public FullScreenImageAdapter(@NonNull Context context, @NonNull List<DefaultBindableModel> items, Map<String, String> keywords){
		this._items = items;
		inflater = LayoutInflater.from(context);
		this.keywords = keywords;
	}

	private static void logMe(String s) {
		if(DEBUG) {
			Log.e(TAG, s);
		}
	}

	/**
	 * Compares by reference (==), not equals, so a distinct but equal model gives -1, as does an
	 * absent one; for items [a, b, c], getIndexOfItem(c) returns 2.
	 */
	public int getIndexOfItem(DefaultBindableModel item){
		for(int i=0; i<this._items.size(); i++){
			if(item == _items.get(i)){
				return i;
			}
		}
		return -1;
	}
	
    @Override
    public int getCount() {
        return this._items.size();
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view as its key object, so an identity check is
        // enough.
        return view == object;
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
		logMe("instantiateItem for pos = " + position);
        // Inflated with attachToRoot false and then added by hand, so view is the page root itself
        // rather than the container.
        View view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
        container.addView(view);
        TouchImageView imgDisplay = view.findViewById(R.id.image);
        DefaultBindableModel item = _items.get(position);
        if(item instanceof DefaultBindableModel.AdBindableModel){
			logMe("instantiateItem for pos = " + position + " as Ad");
			// Ad pages hide the image; the ad layout is inflated into the same page below.
			imgDisplay.setVisibility(View.GONE);
			DefaultBindableModel.AdBindableModel adBindableModel = (DefaultBindableModel.AdBindableModel) item;
			// When there is no placement for this ad type and position, the ad page stays blank.
			AdConfigurator.AdPlacement adPlacement = AdConfigurator.getAdPlacement(adBindableModel.getAdViewType(), position);
			if(adPlacement != null) {
				// Inflating with a root attaches the layout and returns that root, which is the
				// page view, so the inner container has to be looked up by id.
				ViewGroup adItem = (ViewGroup) inflater.inflate(R.layout.ad_item_empty, (ViewGroup) view);
				adItem = adItem.findViewById(R.id.ad_item_empty_root);
				// 0 means no layout; any format other than 1 or 2 leaves the empty ad container
				// unfilled.
				int adLayout = 0;
				// 1 = banner, 2 = medium rectangle
				switch (adPlacement.getAdFormat()) {
					case 1:
						adLayout = R.layout.ad_item_banner;
						break;
					case 2:
						adLayout = R.layout.ad_item_mrec;
						break;
				}
				if(adLayout != 0) {
					// inflate returns adItem, not the new child, so findViewById searches the
					// whole subtree for adcontainer.
					View adItemView = inflater.inflate(adLayout, adItem);
					ViewGroup adView = adItemView.findViewById(R.id.adcontainer);

					// An ad loads only if the container is an AdContainer, a settings manager and
					// an activity context exist, and getAd returns a FactoryAd; any miss leaves an
					// empty container without error.
					if(adView instanceof AdContainer){
						SettingsManager settingsManager = OnAirApplication.getSettingsManager();
						if(settingsManager != null) {
							Context context = ContextProvider.getActivityContext();
							if (context != null) {
								Object factoryAd = AdConfigurator.getAd(context, adPlacement.getAdViewType(), position, settingsManager, keywords, null);
								// The factory and listener are set before loadAd, so the load
								// callbacks reach this adapter.
								if (factoryAd instanceof FactoryAd) {
									((AdContainer) adView).setFactory((FactoryAd) factoryAd);
									((AdContainer) adView).setAdListener(this);
									((AdContainer) adView).loadAd();
								}
							}
						}
					}
				}
			}
		}
		else {
			logMe("instantiateItem for pos = " + position + " as Image");
			// Destroys any AdContainer in the page before the image is shown.
			clearAd(view);
			imgDisplay.setVisibility(View.VISIBLE);
			imgDisplay.setMaxZoom(6);
			// Glide's request is tied to the inflater's context.
			GlideApp.with(inflater.getContext())
					.load(_items.get(position).getImageRequest())
					.into(imgDisplay);
		}
		logMe("instantiateItem for pos = " + position + " view = " + view.hashCode());
		return view;
    }

    /**
     * Does nothing for a null view or a page without an AdContainer.
     */
    private void clearAd(View view){
		if(view != null) {
			View adcontainer = view.findViewById(R.id.adcontainer);
			if (adcontainer instanceof AdContainer) {
				((AdContainer) adcontainer).destroyAd();
			}
		}
	}
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		logMe("destroyItem for pos = " + position + " view = " + object.hashCode());
        // Only View objects are handled, which matches what instantiateItem returns.
        if(object instanceof View){

            View view = (View) object;
            // The ad is destroyed before the page leaves the container, so ads of pages that fall
            // out of the pager's window get released.
            clearAd(view);
            container.removeView(view);
        }
    }

	@Override
	public void onLoaded(@Nullable String adUnit) {
		// Each of the four callbacks drops its analytics event when no activity context is
		// available.
		logMe("onLoaded = " + adUnit);
		Context context = ContextProvider.getActivityContext();
		if(context != null) {
			AppAnalytics.instance(context).trackEventAdLoaded(adUnit);
		}
	}

	@Override
	public void onFailed(@Nullable String adUnit, @Nullable Exception e) {
		logMe("onFailed = " + adUnit + ", error = "+ (e != null ?e.getMessage() : "UNKNOWN"));
		Context context = ContextProvider.getActivityContext();
		if(context != null) {
			AppAnalytics.instance(context).trackEventAdFailed(adUnit, e != null ?e.getMessage() : "UNKNOWN");
		}
	}

	@Override
	public void onClicked(@Nullable String adUnit) {
		logMe("onClicked = " + adUnit);
		Context context = ContextProvider.getActivityContext();
		if(context != null) {
			AppAnalytics.instance(context).trackEventAdClicked(adUnit);
			// The click counter is raised only when an activity context exists as well.
			if(OnAirApplication.getSettingsManager() != null){
				OnAirApplication.getSettingsManager().incAdClickCount();
			}
		}
	}

	@Override
	public void onLoad(@Nullable String adUnit) {
		logMe("onLoad = " + adUnit);
		Context context = ContextProvider.getActivityContext();
		if(context != null) {
			AppAnalytics.instance(context).trackEventAdRequest(adUnit);
		}
	}
}
