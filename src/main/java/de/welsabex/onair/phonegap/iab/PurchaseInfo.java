/*
 * Holds one in-app purchase record and moves it between JSON and plain fields. The JSON
 * constructor and fromJSONObject read the same keys and differ only in where the signature comes
 * from. toJSONObject writes those nine keys back, so fromJSONObject can rebuild the record.
 * getPurchaseState turns the raw integer kept in purchaseState into the enum, and equals compares
 * every field.
 */
package de.welsabex.onair.phonegap.iab;

import android.text.TextUtils;

import org.json.JSONObject;

public class PurchaseInfo {
  /**
   * Enum form of the raw purchaseState integer, produced only by getPurchaseState.
   */
  public enum PurchaseState {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
  }

  public String orderId;
  public String packageName;
  public String productId;
  public long purchaseTime;
  /**
   * Raw integer as read from the JSON; pass it to getPurchaseState to get the enum value.
   */
  public int purchaseState;
  public String developerPayload;
  public String purchaseToken;
  public boolean autoRenewing;
  public String signature;

  /**
   * Used only by fromJSONObject, which then fills every field.
   */
  private PurchaseInfo() {
	}

	/**
	 * Only productId is set here; the other references stay null, the numbers zero and
	 * autoRenewing false.
	 */
	public PurchaseInfo(String prodcutId) {
		this.productId = prodcutId;
	}

	/**
	 * Absent keys fall back to the org.json opt defaults: an empty string, 0 or false. The
	 * signature is passed in separately and is not read from the JSON.
	 */
	public PurchaseInfo(JSONObject jsonInfo, String signature) {
		this.orderId = jsonInfo.optString("orderId");
		this.packageName = jsonInfo.optString("packageName");
		this.productId = jsonInfo.optString("productId");
		this.purchaseTime = jsonInfo.optLong("purchaseTime");
		this.purchaseState = jsonInfo.optInt("purchaseState");
		this.developerPayload = jsonInfo.optString("developerPayload");
		this.purchaseToken = jsonInfo.optString("purchaseToken");
		this.autoRenewing = jsonInfo.optBoolean("autoRenewing");
		this.signature = signature;
	}

   /**
    * Returns null for null input. Unlike the two-argument constructor, the signature is read from
    * the "signature" key, which matches what toJSONObject writes.
    */
   static PurchaseInfo fromJSONObject(JSONObject json) {
     if (json != null) {
       try {
		   PurchaseInfo info = new PurchaseInfo();
		   info.orderId = json.optString("orderId");
		   info.packageName = json.optString("packageName");
		   info.productId = json.optString("productId");
		   info.purchaseTime = json.optLong("purchaseTime");
		   info.purchaseState = json.optInt("purchaseState");
		   info.developerPayload = json.optString("developerPayload");
		   info.purchaseToken = json.optString("purchaseToken");
		   info.autoRenewing = json.optBoolean("autoRenewing");
		   info.signature = json.optString("signature");
		   return info;

       } catch (Throwable t) {
         t.printStackTrace();
       }
     }
     return null;
   }

	/**
	 * In org.json a null field removes its key. After a round trip through fromJSONObject such a
	 * field therefore reads back as an empty string, not null.
	 */
	JSONObject toJSONObject() {

		try{
			JSONObject json = new JSONObject();

			json.put("orderId",orderId);
			json.put("packageName",packageName);
			json.put("productId",productId);
			json.put("purchaseTime",purchaseTime);
			json.put("purchaseState",purchaseState);
			json.put("developerPayload",developerPayload);
			json.put("purchaseToken",purchaseToken);
			json.put("autoRenewing",autoRenewing);
			json.put("signature",signature);

			return json;

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

	/**
	 * Codes 0 to 3 map in order, so 2 gives Refunded; any other value, for example 7 or -1, falls
	 * to Canceled.
	 */
	public static PurchaseState getPurchaseState(int googleState) {
		switch (googleState) {
			case 0:
				return PurchaseState.PurchasedSuccessfully;
			case 1:
				return PurchaseState.Canceled;
			case 2:
				return PurchaseState.Refunded;
			case 3:
				return PurchaseState.SubscriptionExpired;
			default:
				return PurchaseState.Canceled;
		}
	}

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof PurchaseInfo)) {
      return false;
    }

    PurchaseInfo info = (PurchaseInfo) obj;
    // TextUtils.equals treats two null strings as equal, so two records made by the productId-only
    // constructor are equal exactly when their productIds match.
    return TextUtils.equals(orderId, info.orderId) && TextUtils.equals(packageName, info.packageName) && TextUtils.equals(productId, info.productId)
            && TextUtils.equals(developerPayload, info.developerPayload) && (purchaseTime == info.purchaseTime) && purchaseState == info.purchaseState
            && TextUtils.equals(purchaseToken, info.purchaseToken) && autoRenewing == info.autoRenewing && TextUtils.equals(signature, info.signature);
  }
}
