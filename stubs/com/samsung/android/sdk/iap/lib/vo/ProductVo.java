// Stand-in for the Samsung IAP SDK, which no registry serves: a store that answers unpaid.
package com.samsung.android.sdk.iap.lib.vo;

public class ProductVo {
    private final String mItemId;
    private final String mItemPriceString;

    public ProductVo(String itemId, String itemPriceString) {
        mItemId = itemId;
        mItemPriceString = itemPriceString;
    }

    public String getItemId() { return mItemId; }

    public String getItemPriceString() { return mItemPriceString; }
}
