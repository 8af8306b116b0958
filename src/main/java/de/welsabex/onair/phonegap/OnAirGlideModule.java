/*
 * Configures Glide for the app: a fixed-size memory cache, a Drawable-to-VibrantSwatchBitmap
 * transcoder using the primary color, and a loader for ImageRequest models. registerComponents
 * first injects AppConfig, then builds the loader factory from its image and logo base URLs. Glide
 * calls the factory's build to create ImageLoaderFactory instances. These turn each request into a
 * URL and leave the actual stream fetching to Glide's GlideUrl loader.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;

import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmap;
import de.welsabex.tollo.ui.glide.VibrantSwatchBitmapTranscoder;

import java.io.InputStream;

import javax.inject.Inject;

public class OnAirGlideModule extends AppGlideModule {

    @Inject
    AppConfig appConfig;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The size is in bytes: 10 * 1024 * 1024 = 10,485,760, i.e. 10 MiB.
        builder.setMemoryCache(new LruResourceCache(10 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        ((OnAirApplication)context.getApplicationContext()).getApplicationComponent().inject(this);
        registry.register(Drawable.class, VibrantSwatchBitmap.class,
                new VibrantSwatchBitmapTranscoder(-1, context.getResources().getColor(R.color.primaryColor)))
                .append(ImageRequest.class, InputStream.class, new ImageLoaderFactory.Factory(appConfig.getUrlImages(), appConfig.getUrlLogos()));
    }

    private static class ImageLoaderFactory extends BaseGlideUrlLoader<ImageRequest> {

        private String baseUrl;
        private String urlLogo;

        ImageLoaderFactory(String baseUrl, String urlLogo, ModelLoader<GlideUrl, InputStream> concreteLoader) {
            super(concreteLoader);
            this.baseUrl = baseUrl;
            this.urlLogo = urlLogo;
        }

        @Override
        protected String getUrl(ImageRequest model, int width, int height, Options options) {
            if (model.isLogo()) {
                try {
                    // Logo requests append the filename, taken as already encoded, as a path to
                    // the logo base URL. Any failure while building it yields null.
                    return Uri.parse(urlLogo).buildUpon().appendEncodedPath(model.getFilename()).toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // Other requests use the filename as a format pattern, filled with the base URL
                // and a pixel size. The size is the larger of width and height*4/3, so 300x600
                // gives max(300, 800) = 800.
                return String.format(model.getFilename(), baseUrl, (int) Math.max(width, height * 4d / 3d));
            }
        }

        @Override
        public boolean handles(ImageRequest model) {
            // Accepts every ImageRequest, logos and others alike.
            return true;
        }

        static class Factory implements ModelLoaderFactory<ImageRequest, InputStream> {

            private String baseUrl;
            private String urlLogo;

            Factory(String baseUrl, String urlLogo) {
                this.baseUrl = baseUrl;
                this.urlLogo = urlLogo;
            }

            @Override
            public ModelLoader<ImageRequest, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // Each built loader wraps the GlideUrl-to-InputStream loader obtained from
                // multiFactory.
                return new ImageLoaderFactory(baseUrl, urlLogo, multiFactory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {

            }
        }
    }
}
