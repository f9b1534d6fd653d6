/*
 * Exercises Google-kind payment against GWSdkPlatform, whose products, availability and next
 * purchase answer the tests set, plus a local SdkServer. setUp makes the store available, defaults
 * the next answer to UNPAID and adds one product, gems60. Payment tests start and init the game
 * with PayKind.Google and log in through Game, then call sdkPay. Each wait checks that PayResults'
 * told list has reached the number of payments made so far. The receipt path is checked through
 * the purchase event in Firebase's log.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortatix.easdk_base.IEASdkAPICallback;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.easdk_lib.PayKind;
import com.tortatix.easdk_lib.bean.SkuDetailsBean;
import com.tortatix.easdk_lib.pay.google.PayManager;
import com.tortatix.pwim.UnityPlayerActivity;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.gateway.core.bean.Product;

import easdkserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.solnerex.pwm.R;

/** Google pay, the store through the gateway, and the store's products. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * Singleton instance, so the settings made on it here are the ones the pay calls below are
     * expected to meet.
     */
    private final GWSdkPlatform store = GWSdkPlatform.getInstance();
    private final PayResults results = new PayResults();

    @Before
    public void setUp() {
        store.setAvailable(true);
        store.answerNextPurchase(GWSdkPlatform.Answer.UNPAID);
        // 30000000 is the price in micros: 30000000 / 1000000 = 30 units, matching the NT$30 label
        // and the 30.0 amount paid below.
        store.putProduct(new Product("gems60", "60 gems", "a bag of gems", "30000000", "NT$30", "TWD"));
    }

    @Test
    public void productsAreTheStoresAsSkuDetails() throws Exception {
        UnityPlayerActivity game = Game.start();
        List<Object> got = new ArrayList<>();
        IEASdkAPICallback.ISdkGetPurchaseProductCallback callback = new IEASdkAPICallback.ISdkGetPurchaseProductCallback() {
            @Override
            public void onGetSuccess(List<SkuDetailsBean> beans) {
                got.addAll(beans);
            }

            @Override
            public void onGetFailed() {
                got.add("failed");
            }
        };
        // Of the two ids asked for, only gems60 is in the store, so exactly one bean comes back
        // and not a failure.
        PayManager.getInstance().fetchProducts(game, new ArrayList<>(Arrays.asList("gems60", "nothing")), callback);
        Await.until(() -> got.size() == 1);
        SkuDetailsBean sku = (SkuDetailsBean) got.get(0);
        assertEquals("gems60 inapp 60 gems NT$30 a bag of gems 30000000 TWD", sku.getmSku() + " " + sku.getType() + " "
                + sku.getTitle() + " " + sku.getPrice() + " " + sku.getDescription() + " " + sku.getPriceAmountMicros()
                + " " + sku.getPriceCurrencyCode());
        // Asking only for an unknown id gives onGetFailed, not an empty success list.
        PayManager.getInstance().fetchProducts(game, new ArrayList<>(Arrays.asList("nothing")), callback);
        Await.until(() -> got.size() == 2);
        assertEquals("failed", got.get(1));
    }

    @Test
    public void aPaidPurchaseIsTheOrderItsReceiptAndThePurchaseEvent() throws Exception {
        // try-with-resources closes the server when the test ends, even on failure, so the port is
        // free for the next test.
        try (SdkServer ignored = new SdkServer(18090)) {
            UnityPlayerActivity game = Game.startAndInit(PayKind.Google);
            String playerId = Game.loginWithRole(game);
            store.answerNextPurchase(GWSdkPlatform.Answer.PAID);
            // This is the long form of sdkPay. With a PAID answer, the outcome is "success"
            // followed by an order id made of O and digits.
            EASdkPlatform.getInstance().sdkPay(game, null, "gems60", "", 30.0, "G1", "9", "r1", "", results);
            Await.until(() -> results.told.size() == 1);
            assertTrue(results.last(), results.last().matches("success O\\d+"));
            // the receipt names the order: the server asks for the purchase event, role and server in their places
            Await.until(() -> Game.firebaseEvents().contains("name=ge_Purchase"));
            String events = Game.firebaseEvents();
            assertTrue(events, events.contains("content_id=gems60") && events.contains("roleid=r1")
                    && events.contains("serverid=9") && events.contains("revenue=30") && events.contains("uid=" + playerId));

            // the same product again: the bought one is consumed first, then the pay sheet (cancelled)
            store.answerNextPurchase(GWSdkPlatform.Answer.CANCELED);
            EASdkPlatform.getInstance().sdkPay(game, "gems60", "G2", "9", "r1", "", results);
            // Waiting for a second outcome keeps this call's result apart from the first one's.
            Await.until(() -> results.told.size() == 2);
            assertEquals("cancel", results.last());
            // nobody pays: the store's answer is unpaid
            EASdkPlatform.getInstance().sdkPay(game, "gems60", "G3", "9", "r1", "", results);
            Await.until(() -> results.told.size() == 3);
            assertEquals("fail", results.last());
            EASdkPlatform.getInstance().sdkLogout(game);
        }
    }

    @Test
    public void aProductTheStoreDoesNotSellOrAStoreOutOfReachFails() throws Exception {
        try (SdkServer ignored = new SdkServer(18090)) {
            UnityPlayerActivity game = Game.startAndInit(PayKind.Google);
            EASdkPlatform.getInstance().sdkPay(game, "nothing", "G1", "9", "r1", "", results);
            Await.until(() -> results.told.size() == 1);
            assertEquals("fail", results.last());

            // With the store unreachable the payment fails, and the ea_lib_bug_again string also
            // appears as a toast.
            store.setAvailable(false);
            EASdkPlatform.getInstance().sdkPay(game, "gems60", "G2", "9", "r1", "", results);
            Await.until(() -> results.told.size() == 2);
            assertEquals("fail", results.last());
            assertEquals(game.getString(R.string.ea_lib_bug_again), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void noOrderWithoutALoggedInPlayer() throws Exception {
        try (SdkServer ignored = new SdkServer(18090)) {
            UnityPlayerActivity game = Game.startAndInit(PayKind.Google);
            // Logging out right after init leaves no player. Even a purchase the store would pay
            // must then end in "fail".
            EASdkPlatform.getInstance().sdkLogout(game);
            store.answerNextPurchase(GWSdkPlatform.Answer.PAID);
            EASdkPlatform.getInstance().sdkPay(game, null, "gems60", "", 30.0, "G1", "9", "r1", "", results);
            Await.until(() -> results.told.size() == 1);
            assertEquals("fail", results.last());
        }
    }
}
