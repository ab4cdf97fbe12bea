// Stand-in for the Samsung IAP SDK, which no registry serves: a store that answers unpaid.
package com.samsung.android.sdk.iap.lib.vo;

public class PurchaseVo {
    private final String mPurchaseId;

    public PurchaseVo(String purchaseId) {
        mPurchaseId = purchaseId;
    }

    public String getPurchaseId() { return mPurchaseId; }
}
