/*
 * Process-wide singleton that starts the MNG SDK with at most one initialization in flight and
 * passes the result to every ad waiting for it. When the SDK is already ready, registerListener
 * notifies the ad at once; otherwise the ad is queued, and the first registration starts
 * initialization with the given prefix. On success or failure each queued listener is called once.
 * On success each ad removes itself through unregisterListener from inside its callback.
 */
package de.welsabex.onair.phonegap.ads.mng;

import android.content.Context;

import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGAdsSDKFactoryListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class MngHelper implements MNGAdsSDKFactoryListener {

    /**
     * The listeners are iterated from a copy, so they can unregister from the set during their
     * callback without disturbing the loop.
     */
    private List pendingListeners = new ArrayList<>();
    /**
     * Registering the same ad twice queues it only once.
     */
    private Set listeners = new HashSet();
    /**
     * True from the first initialize call until the SDK reports success or failure, so later
     * registrations do not start a second initialization.
     */
    private boolean initializing;
    private static MngHelper instance;

    private MngHelper(){
        MNGAdsFactory.setDebugModeEnabled(false);
        // Becomes the SDK's global listener; getInstance builds it before any initialize call.
        MNGAdsFactory.setMNGAdsSDKFactoryListener(this);
    }

    /**
     * Created lazily on first use.
     */
    static MngHelper getInstance(){
        if (instance==null){
            instance = new MngHelper();
        }
        return instance;
    }

    void registerListener(Context context,String prefix,MNGAdsSDKFactoryListener mListener){
        if (MNGAdsFactory.isInitialized()){
            mListener.onMNGAdsSDKFactoryDidFinishInitializing();
        }else {
            if (!initializing){
                initializing = true;
                // Initialization uses the application context, not the caller's.
                MNGAdsFactory.initialize(context.getApplicationContext(),prefix);
            }
            listeners.add(mListener);
        }
    }

    void unregisterListener(MNGAdsSDKFactoryListener mListener){
        listeners.remove(mListener);
    }

    @Override
    public void onMNGAdsSDKFactoryDidFinishInitializing() {
        initializing = false;
        // The set is left as is here; each ad removes itself in its own callback. The call order
        // follows the HashSet snapshot and so has no defined order.
        pendingListeners.addAll(listeners);
        for (int i=pendingListeners.size()-1;i>=0;i--){
            MNGAdsSDKFactoryListener listener = (MNGAdsSDKFactoryListener) pendingListeners.get(i);
            listener.onMNGAdsSDKFactoryDidFinishInitializing();
        }
        // Cleared so the next round starts from an empty snapshot.
        pendingListeners.clear();
    }

    @Override
    public void onMNGAdsSDKFactoryDidResetConfig() {

    }

    @Override
    public void onMNGAdsSDKFactoryDidFailInitialization(Exception e) {
        initializing = false;
        Timber.e(e);
        // Failed ads don't unregister themselves, so the set is emptied here; a new load registers again.
        pendingListeners.addAll(listeners);
        listeners.clear();
        for (int i=pendingListeners.size()-1;i>=0;i--){
            MNGAdsSDKFactoryListener listener = (MNGAdsSDKFactoryListener) pendingListeners.get(i);
            listener.onMNGAdsSDKFactoryDidFailInitialization(e);
        }
        pendingListeners.clear();
    }
}
