// Stand-in for the Samsung IAP SDK, which no registry serves: a store that answers unpaid.
// It owns nothing, knows no product's details and completes no payment; it logs each request.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

public class IapHelper {
    private static final String TAG = "IapHelper";
    private static final int IAP_ERROR_NONE = 0;
    private static final int IAP_PAYMENT_IS_CANCELED = 1;

    private HelperDefine.OperationMode mMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    public static IapHelper getInstance(Context context) {
        return new IapHelper();
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        mMode = mode;
    }

    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        Log.d(TAG, "getOwnedList: " + productType + " " + mMode);
        listener.onGetOwnedProducts(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<OwnedProductVo>());
    }

    public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        Log.d(TAG, "getProductsDetails: " + productIds);
        listener.onGetProducts(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<ProductVo>());
    }

    /**
     * Unlike the Samsung SDK, whose startPayment opens its checkout screen and answers when the
     * user finishes, this stub logs the request and answers at once with code 1 and a null
     * purchase.
     */
    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        Log.d(TAG, "startPayment: " + itemId);
        listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED, "The payment was not completed."), null);
    }

    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        Log.d(TAG, "consumePurchasedItems: " + purchaseIds);
        listener.onConsumePurchasedItems(new ErrorVo(IAP_ERROR_NONE, ""), new ArrayList<ConsumeVo>());
    }
}
