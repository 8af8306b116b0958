/*
 * Hands each of Glide's configuration hooks to one OnAirGlideModule built in the constructor, so
 * options, registered components and manifest parsing all follow that module. No module class is
 * excluded. Request managers come from a small factory that builds GlideRequests around the
 * arguments Glide supplies for each lifecycle.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import de.welsabex.onair.phonegap.GlideRequests;
import de.welsabex.onair.phonegap.OnAirGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's OnAirGlideModule with Glide, which looks this class up by name, and makes
 * Glide.with return GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  /**
   * Built once per instance; applyOptions, registerComponents and isManifestParsingEnabled all
   * forward to it.
   */
  private final OnAirGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new OnAirGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  @NonNull
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }

  /**
   * Glide calls build for each lifecycle it tracks and gets a GlideRequests back.
   */
  static final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
        @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @NonNull Context context) {
      return new GlideRequests(glide, lifecycle, treeNode, context);
    }
  }
}
