/*
 * Drives both store paths of the purchase helpers through StaticHelper and checks what reaches JS
 * by reading the scripts that the bridge stub logs. TestApp.start chooses the store: the Google
 * Play test passes null, and the Samsung test passes "samsung". In both, buyIAP alone never
 * produces the purchase callback. The test then calls the store's listener itself, and only a
 * successful result posts onNativePurchaseCompleted and sets the receipt.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String PURCHASED = "onNativePurchaseCompleted('')";

    @Test
    public void googlePlayPricesComeFromTheListAndOnlyABoughtPurchaseReachesJs() throws Exception {
        TestApp.start(null);
        // The list alternates product id and price, so "chips_l" pairs with "$4.99".
        StaticHelper.setIAPList("chips_s,$0.99,chips_l,$4.99");
        assertEquals("$4.99", StaticHelper.getIAPPrice("chips_l"));
        // No billing result has arrived yet, so buying alone must not tell JS.
        StaticHelper.buyIAP("chips_s");
        assertFalse(TestApp.js().contains(PURCHASED));

        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"chips_s\",\"purchaseToken\":\"tok\",\"purchaseState\":0}";
        List<Purchase> purchases = Collections.singletonList(new Purchase(json, "signature"));
        GoogleBillingHelper store = GoogleBillingHelper.getInstance();
        // A cancelled result carries the same purchase list, yet it must not reach JS.
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), purchases);
        assertFalse(TestApp.js().contains(PURCHASED));
        store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), purchases);
        assertTrue(TestApp.js().contains(PURCHASED));
        // The receipt is the purchase's JSON string exactly as it was given to the Purchase
        // constructor.
        assertEquals(json, StaticHelper.getReceipt());
    }

    @Test
    public void samsungAsksForTheIdsAndConsumesAPaidPurchase() {
        TestApp.start("samsung");
        StaticHelper.setIAPList("chips_s,$0.99,chips_l,$4.99");
        // Only the ids, joined by commas, go into the details request; the prices in the list are
        // left out.
        assertTrue(TestApp.log("IapHelper").contains("getProductsDetails: chips_s,chips_l"));
        // The stub store returns no product details, so this price can only come from the list.
        assertEquals("$0.99", StaticHelper.getIAPPrice("chips_s"));
        StaticHelper.buyIAP("chips_s");
        // The stub's startPayment answers cancelled at once, so JS gets no purchase.
        assertFalse(TestApp.js().contains(PURCHASED));

        // Error code 0 is the stub's no-error code, so this call plays a paid purchase arriving
        // from the store.
        SamsungPaymentHelper.getInstance().onPayment(new ErrorVo(0, ""), new PurchaseVo("SP-7"));
        assertTrue(TestApp.js().contains(PURCHASED));
        assertEquals("SP-7", StaticHelper.getReceipt());
        // After the payment, the helper asks the store to consume that same purchase id.
        assertTrue(TestApp.log("IapHelper").contains("consumePurchasedItems: SP-7"));
    }
}
