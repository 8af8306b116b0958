// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): PrebidEventDelegate.
package org.prebid.mobile;

import org.json.JSONObject;

public interface PrebidEventDelegate {
    void onBidResponse(JSONObject request, JSONObject response);
}
