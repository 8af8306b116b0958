/*
 * Keeps one Settings instance in memory and persists it as JSON in a .settings file under the
 * app's files directory. The constructor loads it once: first from the files directory; failing
 * that, from a .settings file in the cache directory, which is then moved to the files directory;
 * failing both, from defaults. Every setter and increment changes the in-memory Settings and
 * immediately rewrites the whole file.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;

import de.welsabex.onair.phonegap.helpers.StorageHelper;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class SettingsManager {

    private File mStorageFile;
    private Context mContext;
    private Settings mSettings;

    @Inject
    public SettingsManager(Context context) {
        mContext = context;
        mStorageFile = new File(mContext.getFilesDir(), ".settings");
        loadSettings();
    }

    private void loadSettings() {

        // Only called from the constructor, where mSettings is still null.
        if (mSettings == null) {
            try {
                JSONObject settings = new JSONObject(StorageHelper.load(mStorageFile));
                mSettings = new Settings(settings);
            } catch (IOException | JSONException e) {
                mSettings = null;
            }

            if (mSettings == null) {
                // Try to load the file from app cache
                try {
                    File cacheFile = new File(mContext.getCacheDir(), ".settings");
                    JSONObject settings = new JSONObject(StorageHelper.load(cacheFile));
                    mSettings = new Settings(settings);
                    // The cache copy is written to the files directory before it is deleted. If
                    // writing throws, the catch resets mSettings and the cache file stays.
                    StorageHelper.persist(mSettings.to().toString(), mStorageFile);
                    StorageHelper.saveDelete(cacheFile);
                } catch (IOException | JSONException e) {
                    mSettings = null;
                }
            }

            // After this point mSettings is never null, so the getters below need no null checks.
            if (mSettings == null) {
                mSettings = new Settings();
            }
        }
    }

    public void incAppStarts() {
        long currentAppStarts = getNumberOfAppStarts();
        // Going through the setter also stamps mLastAppStart and stores; e.g. 4 starts become 5.
        setNumberOfAppStarts(++currentAppStarts);
    }

    public long getNumberOfAppStarts() {
        return mSettings.mNumberOfAppStarts;
    }

    public void setNumberOfAppStarts(long numberOfAppStarts) {
        mSettings.mNumberOfAppStarts = numberOfAppStarts;
        mSettings.mLastAppStart = System.currentTimeMillis();
        store();
    }

    public long getAdClickCount() {
        return mSettings.mAdClickCount;
    }

    public void incAdClickCount() {
        ++mSettings.mAdClickCount;
        store();
    }

    public long getLastInterstitialRequested() {
        return mSettings.mLastInterstitialShown;
    }

    /**
     * The value goes into mLastInterstitialShown exactly as given and is stored.
     */
    public void setLastInterstitialRequested(long numberOfAppStarts) {
        mSettings.mLastInterstitialShown = numberOfAppStarts;
        store();
    }

    public long getLastAppStart() {
        return mSettings.mLastAppStart;
    }

    public boolean isSetupRun() {
        return mSettings.mIsSetupRun;
    }

    public void setIsSetupRun(boolean setupRun) {
        mSettings.mIsSetupRun = setupRun;
        store();
    }

    public String getLastProduct() {
        return mSettings.mLastProduct;
    }

    public void setLastProduct(String product) {
        mSettings.mLastProduct = product;
        store();
    }

    public Boolean getAndDeleteLegacyAnalyticsState() {
        Boolean result = mSettings.mIsAGOFEnabled;
        // The rewritten file lacks this value, so it reads as null after the next load. Until then
        // the in-memory value is still returned.
        if (result != null) {
            // Stored settings no longer contain this value
            store();
        }

        return result;
    }

    private void store() {
        try {
            // Write failures are only printed; the in-memory change remains.
            StorageHelper.persist(mSettings.to().toString(), mStorageFile);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
