package com.norrotia;

import android.app.Activity;
import android.util.Log;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.HashMap;

public class SamsungPaymentHelper implements OnGetOwnedListListener, OnGetProductsDetailsListener,
        OnPaymentListener, OnConsumePurchasedItemsListener
{
    static private SamsungPaymentHelper _instant = null;
    static private String TAG = "SamsungPaymentHelper";

    private Activity pAct = null;
    private IapHelper mIapHelper = null;
    private HashMap<String, ProductVo> products = new HashMap<String,ProductVo>();
    private HashMap<String, String> usPrices = new HashMap<String,String>();

    public static SamsungPaymentHelper getInstance(){
        if ( _instant == null ){
            _instant = new SamsungPaymentHelper();
        }

        return _instant;
    }

    public void init(Activity act){
        if ( pAct != null ){
            return;
        }

        pAct = act;
        mIapHelper = IapHelper.getInstance(pAct);

        if ( AppHelper.DEBUG_MODE) {
            // Set operation mode.
            mIapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        }

        // Get the list of owned items.
        mIapHelper.getOwnedList("item", this);
    }/*end init*/

    /**
     * Callback of getOwnedList: every owned item is reported as purchased and then consumed.
     *
     * @event onGetOwnedProducts
     */
    @Override
    public void onGetOwnedProducts(ErrorVo _errorVO, ArrayList<OwnedProductVo> _ownedList){
        String strErrorLog = null;
        if (_errorVO != null) {
            strErrorLog = "onGetOwnedProducts() fail! errorCode:" +
                    _errorVO.getErrorCode() + " mesg:" + _errorVO.getErrorDetailsString();
            Log.d(TAG, strErrorLog);
        }
        if (_errorVO != null) {
            if (_errorVO.getErrorCode() == 0){
                if (_ownedList != null) {
                    for (OwnedProductVo ownedProduct : _ownedList) {
                        //purchase success
                        onPurchaseOwnedSuccess(ownedProduct);
                    } // for
                }
            } else {
                strErrorLog = "onGetOwnedProducts() fail! errorCode:" +
                        _errorVO.getErrorCode() + " mesg:" + _errorVO.getErrorDetailsString();
                Log.d(TAG, strErrorLog);
            } // if
        }
    }/*end onGetOwnedProducts*/


    public void onPurchaseOwnedSuccess(OwnedProductVo item){
        StaticHelper.onPurchaseSucceed(item.getPurchaseId());

        mIapHelper.consumePurchasedItems(item.getPurchaseId(),this);
    }/*end onPurchaseOwnedSuccess*/


    public void onPurchaseSuccess(PurchaseVo purchase) {
        StaticHelper.onPurchaseSucceed(purchase.getPurchaseId());
        mIapHelper.consumePurchasedItems(purchase.getPurchaseId(), this);
    }

    /**
     * Request product information.
     *
     * @param items comma separated pairs of id and price string.
     */
    public void setIAPList(String items){
        String[] parts = items.split(",");

        String id;
        //pricing
        StringBuffer strIDs = new StringBuffer();
        for (int t = 0; t < parts.length; t+=2 ){
            //t+0:id; t+1:priceStr
            id = parts[t];
            usPrices.put(id, parts[t+1]);

            if ( t != 0 ){
                strIDs.append(",");
            }
            strIDs.append(id);
        }

        Log.d(TAG, "getProductsDetails(): " + strIDs.toString());
        mIapHelper.getProductsDetails(strIDs.toString(), this);
    }/*end setIAPList*/



    /**
     * return price for product
     *
     * @param {itemID} product ID.
     *
     * @return {&string}  price string of the product.
     */
    public String getIAPPrice(String itemID){
        if ( products == null )
            return "";

        ProductVo item = products.get(itemID);
        if ( item == null ){
            return usPrices.get(itemID);
        }

        return item.getItemPriceString();
    }
    /**
     * @param {itemID} Product ID
     */
    public void buyIAP(String itemID){
        mIapHelper.startPayment(itemID,"",this);
    }/*end buyIAP*/


    /**
     * callback function when request of product details is done.
     *
     * @param {_errorVo}
     * @param {_productList}
     *
     * @event
     */
    @Override
    public void onGetProducts(ErrorVo _errorVo, ArrayList<ProductVo> _productList){
        if (_errorVo != null){
            //check if getting products is success.
            if (_errorVo.getErrorCode() == 0) {

                if (_productList != null) {
                    for (ProductVo product : _productList) {
                        products.put(product.getItemId(),product);
                    }
                }
            } else {
                String stErrorLog = "onGetProducts() fail! errorCode:" +
                        _errorVo.getErrorCode() + " mesg:" + _errorVo.getErrorDetailsString();
                Log.e(TAG, stErrorLog);
            } // if
        }/*end if*/
    }/*end onGetProducts*/


    /**
     * it is a callback function when request of buy item process is done.
     *
     * @param {_errorVo}
     * @param {_purchaseVo}
     *
     * @event
     */
    @Override
    public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo){
        if (_errorVo != null) {
            //check if purchase is success.
            if (_errorVo.getErrorCode() == 0) {

                if (_purchaseVo != null) {
                    onPurchaseSuccess(_purchaseVo);
                } else {
                    String strErrorLog = "onPayment() fail! errorCode:" + _errorVo.getErrorCode() +
                            " mesg:" + _errorVo.getErrorDetailsString();
                    Log.e(TAG, strErrorLog);
                } // if
            }
        }
    }/*end onPayment*/


    @Override
    public void onConsumePurchasedItems(ErrorVo _errorVO, ArrayList<ConsumeVo> _consumeList){
    }/*end onConsumePurchasedItems*/
}
