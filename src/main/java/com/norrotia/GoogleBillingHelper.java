/*
 * Drives Play Billing for one-time in-app products through a singleton that is its own listener
 * for connection, product-detail, purchase and consume callbacks. init builds a client for the
 * current activity and connects. Once setup succeeds, owned INAPP purchases are queried and go
 * through the same path as new purchases. setIAPList records fallback price strings in usPrices
 * and asks the store for details, which later fill products. buyItem works only for ids whose
 * details have arrived. Each purchase in the PURCHASED state is reported to StaticHelper and then
 * consumed, so the product can be bought again.
 */
package com.norrotia;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GoogleBillingHelper implements PurchasesUpdatedListener, BillingClientStateListener,
        ProductDetailsResponseListener, ConsumeResponseListener
{
    static private GoogleBillingHelper _instant = null;
    static private String TAG = "GoogleBillingHelper";

    private BillingClient mBillingClient = null;
    /**
     * Keyed by product id, and empty until onProductDetailsResponse runs; entries are added or
     * replaced but never removed.
     */
    private HashMap<String, ProductDetails> products = new HashMap<String,ProductDetails>();
    /**
     * Holds the price strings passed to setIAPList, which getIAPPrice returns until the store's
     * details replace them.
     */
    private HashMap<String, String> usPrices = new HashMap<String,String>();

    public static GoogleBillingHelper getInstance(){
        if ( _instant == null ){
            _instant = new GoogleBillingHelper();
        }

        return _instant;
    }

    public void init(){
        // a new activity gets a new client; the old one lets go of its activity
        if ( mBillingClient != null ){
            mBillingClient.endConnection();
        }
        // With this as the listener, launchBillingFlow outcomes arrive in onPurchasesUpdated.
        // setIAPList and buyItem rely on this client, so init must come before them.
        mBillingClient = BillingClient.newBuilder(AppHelper.getInstance().getContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        mBillingClient.startConnection(this);
    }/*end init*/

    @Override
    public void onBillingSetupFinished(BillingResult result){
        // A failed setup is only logged, so owned purchases are not queried and no retry happens
        // here.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK){
            Log.d(TAG, "onBillingSetupFinished() fail! code:" + result.getResponseCode());
            return;
        }

        // Owned items are reported as purchased and then consumed.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        // A purchase left unconsumed earlier goes through onPurchasesUpdated again, so it is
        // reported and consumed at this point.
        mBillingClient.queryPurchasesAsync(params, this::onPurchasesUpdated);
    }/*end onBillingSetupFinished*/

    @Override
    public void onBillingServiceDisconnected(){
        // Only logged: the client is rebuilt and reconnected only by the next init.
        Log.d(TAG, "onBillingServiceDisconnected()");
    }

    /**
     * Request product information.
     *
     * @param items comma separated pairs of id and price string.
     */
    public void setIAPList(String items){
        // Expects an even number of fields, and no comma inside a price. For example,
        // "gems_100,$0.99,gems_500,$3.99" stores two fallback prices and queries two product ids.
        String[] parts = items.split(",");

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        for (int t = 0; t < parts.length; t+=2 ){
            //t+0:id; t+1:priceStr
            usPrices.put(parts[t], parts[t+1]);
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(parts[t])
                    .setProductType(BillingClient.ProductType.INAPP).build());
        }

        // The details arrive asynchronously in onProductDetailsResponse, because this is the
        // listener.
        mBillingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build(), this);
    }/*end setIAPList*/

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productList){
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK){
            Log.d(TAG, "onProductDetailsResponse() fail! code:" + result.getResponseCode());
            return;
        }

        for (ProductDetails product : productList){
            products.put(product.getProductId(), product);
        }
    }/*end onProductDetailsResponse*/

    public String getIAPPrice(String itemID){
        ProductDetails item = products.get(itemID);
        // The store's formatted price wins once details with a one-time offer exist. Otherwise the
        // fallback from usPrices is used, which is null for an id never listed.
        if ( item == null || item.getOneTimePurchaseOfferDetails() == null ){
            return usPrices.get(itemID);
        }

        return item.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public void buyItem(String sku){
        ProductDetails item = products.get(sku);
        // No error reaches StaticHelper here; the attempt is only logged.
        if ( item == null ){
            Log.d(TAG, "buyItem(): the store has no details of " + sku);
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(item).build())).build();
        // The outcome comes back through the client's listener, onPurchasesUpdated.
        mBillingClient.launchBillingFlow(AppHelper.getInstance().getContext(), params);
    }/*end buyItem*/

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases){
        // Cancels and errors are only logged; StaticHelper hears nothing of them.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null){
            Log.d(TAG, "onPurchasesUpdated() code:" + result.getResponseCode());
            return;
        }

        for (Purchase purchase : purchases){
            // Purchases in any other state, such as pending, are skipped here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                // The report comes before consumption. If consumption fails the purchase stays
                // owned, and the next setup query reports it again.
                StaticHelper.onPurchaseSucceed(purchase.getOriginalJson());
                mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), this);
            }
        }
    }/*end onPurchasesUpdated*/

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken){
        // The consume result is only logged, whatever its code.
        Log.d(TAG, "onConsumeResponse() code:" + result.getResponseCode());
    }
}
