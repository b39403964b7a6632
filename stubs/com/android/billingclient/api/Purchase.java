// Stand-in for Play Billing Library 3.x Purchase: read from the same JSON the real one takes.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject json;

    /**
     * The signature is ignored here. The real Purchase keeps it for getSignature.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchaseList;

        public PurchasesResult(BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
            this.billingResult = billingResult;
            this.purchaseList = purchaseList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        @Nullable
        public List<Purchase> getPurchasesList() {
            return purchaseList;
        }
    }
}
