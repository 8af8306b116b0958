package io.welsabex.framework.analytics.ga;

import io.welsabex.framework.analytics.generic.TrackerParams;

import java.util.Map;

public interface MapFunction {
  /** The params to send, or null to send nothing. */
  TrackerParams mapParams(TrackerParams params);

  /** Custom dimensions (index to value) to send with the hit, or null for none. */
  Map<Integer, Object> mapKeys(TrackerParams params);
}
