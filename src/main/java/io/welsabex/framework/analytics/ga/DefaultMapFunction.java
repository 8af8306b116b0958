/*
 * Identity mapping for Google Analytics hits: params pass through as given and no custom
 * dimensions are added.
 */
package io.welsabex.framework.analytics.ga;

import io.welsabex.framework.analytics.generic.TrackerParams;

import java.util.Map;

/**
 * Sends every hit unchanged and without custom dimensions.
 */
public class DefaultMapFunction implements MapFunction {
  @Override
  public TrackerParams mapParams(TrackerParams params) {
    return params;
  }

  @Override
  public Map<Integer, Object> mapKeys(TrackerParams params) {
    return null;
  }
}
