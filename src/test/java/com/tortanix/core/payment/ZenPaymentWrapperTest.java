/*
 * The Google Play payment jobs, run from ZenPaymentWrapper with a native listener as the game
 * sets it, against the billing stand-in. Where a test sets the stand-in to paid, its checkout
 * signs the purchase with a key pair of the test's own.
 */
package com.tortanix.core.payment;

import android.util.Base64;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.tortanix.core.TortaNixUnityActivity;
import com.tortanix.core.paymentsmall.ZenPaymentChannelManager;
import com.tortanix.core.paymentsmall.ZenPaymentNativeListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts from a freshly set-up activity and a newly initialised wrapper. Every outcome
 * is read from the lines the listener records, so the assertions compare those lines in the order
 * the callbacks arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenPaymentWrapperTest {
    /**
     * The game's key pair: its public half is given to Init, so purchases signed with its private
     * half pass the signature check. Both pairs are created once when the class loads and shared
     * by all tests.
     */
    private static final KeyPair GAME_KEYS = keyPair();
    /**
     * An unrelated pair; purchases it signs fail verification, as
     * purchaseSignedWithAnotherKeyIsNotBought shows.
     */
    private static final KeyPair OTHER_KEYS = keyPair();

    /**
     * Every callback line in arrival order; idle empties it, so each check sees only what happened
     * since the previous idle.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Turns each native callback into its kind followed by its arguments; for example, a purchase
     * with result 0 and info {...} becomes purchase 0 {...}.
     */
    private final ZenPaymentNativeListener listener = new ZenPaymentNativeListener() {
        public void nativeOnGetProductList(String products) { heard.add("products " + products); }
        public void nativeDidCompletedTransaction(int result, String info) { heard.add("purchase " + result + " " + info); }
        public void nativeOnConsumeTransaction(int result) { heard.add("consume " + result); }
        public void nativeOnGetUnverifiedReceiptList(String receipts) { heard.add("unverified " + receipts); }
        public void nativeOnGetSubscriptionList(String subscriptions) { heard.add("subscriptions " + subscriptions); }
        public void nativeOnRestore(String purchase) { heard.add("restore " + purchase); }
        public void nativeOnRestoreFinish(int result) { heard.add("restoreFinish " + result); }
    };

    /**
     * RSA with a 1024-bit modulus. Any failure becomes an AssertionError, so building the static
     * keys fails the class instead of leaving a null pair.
     */
    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The test's checkout: pays, and signs the purchase with the given keys. */
    private static PlayStore.Checkout paying(KeyPair keys) {
        // For coins_100 the receipt is
        // {"orderId":"GPA.coins_100","productId":"coins_100","purchaseToken":"token-coins_100"},
        // which is why the tests expect GPA.coins_100 as purchaseId and token-coins_100 inside
        // receipt.
        return product -> {
            try {
                String id = product.getProductId();
                String json = "{\"orderId\":\"GPA." + id + "\",\"productId\":\"" + id + "\",\"purchaseToken\":\"token-" + id + "\"}";
                // The SHA1withRSA signature covers the UTF-8 bytes of exactly that JSON string and
                // is Base64 without line breaks, the same NO_WRAP form used for the public key in
                // init.
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(keys.getPrivate());
                signer.update(json.getBytes("UTF-8"));
                return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    @Before
    public void init() {
        // setup() takes the activity through its lifecycle up to resumed, so Init receives a live
        // activity.
        TortaNixUnityActivity activity = Robolectric.buildActivity(TortaNixUnityActivity.class).setup().get();
        // getEncoded on an RSA public key gives its X.509 form, passed here as a single-line
        // Base64 string.
        ZenPaymentWrapper.Init(activity, Base64.encodeToString(GAME_KEYS.getPublic().getEncoded(), Base64.NO_WRAP), listener);
    }

    @After
    public void tearDown() {
        // PlayStore.checkout and owned are static, so they are reset here or the next test would
        // inherit this test's payer and purchases.
        ZenPaymentChannelManager.getInstance().onDestory();
        PlayStore.checkout = null;
        PlayStore.owned.clear();
    }

    /** Runs the main looper and returns what the listener heard meanwhile. */
    private List<String> idle() {
        // Runs the tasks posted to the main looper, so their callbacks land in heard before the
        // copy is taken; clearing afterwards starts the next call empty.
        ShadowLooper.idleMainLooper();
        List<String> got = new ArrayList<>(heard);
        heard.clear();
        return got;
    }

    private List<String> query() {
        // Five ids, one of them unknown to the store; the answer lists the other four.
        ZenPaymentWrapper.GetProductsInfo("[\"coins_100\",\"no_ads\",\"unknown\"]", "[\"vip_month\",\"vip_year\"]");
        return idle();
    }

    private static JSONObject json(String heardLine) throws Exception {
        // Parses from the first brace of a listener line; for example, purchase 0 {...} gives the
        // object after the result code.
        return new JSONObject(heardLine.substring(heardLine.indexOf('{')));
    }

    @Test
    public void initSetsUpTheChannel_beforeThatNoProductsSoNoPurchaseOrRestore() {
        // A query made before init's setup has run, or one with an empty in-app list, answers
        // products [] with no subscriptions line. With no product details loaded, Purchase fails
        // for want of a SKU and Restore finishes with 1.
        ZenPaymentWrapper.GetProductsInfo("[\"coins_100\"]", "[]");
        assertEquals(List.of("products []"), idle());
        ZenPaymentWrapper.GetProductsInfo("", "[\"vip_month\"]");
        assertEquals(List.of("products []"), idle());
        ZenPaymentWrapper.Purchase("coins_100");
        ZenPaymentWrapper.Restore();
        assertEquals(List.of("purchase 1 {\"failReason\":\"no available SKU\"}", "restoreFinish 1"), idle());

        // A full query afterwards does answer with a products line first.
        List<String> got = query();
        assertTrue(got.get(0), got.get(0).startsWith("products "));
    }

    @Test
    public void getProductsInfoListsEachKnownId() throws Exception {
        // Drains init's callbacks so only the query's lines are read.
        idle();
        List<String> got = query();
        // The query gives exactly two lines, products and then an empty subscriptions list, since
        // nothing has been bought; substring(0, 8) is the word products.
        assertEquals(List.of("products", "subscriptions []"), List.of(got.get(0).substring(0, 8), got.get(1)));
        // substring(9) skips past products and its space to the JSON array: four entries, none of
        // them unknown.
        JSONArray products = new JSONArray(got.get(0).substring(9));
        assertEquals(4, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("productId").equals("coins_100")) {
                assertEquals("100 Coins|A bag of 100 coins|$0.99|$0.99", p.getString("title") + "|"
                        + p.getString("description") + "|" + p.getString("price") + "|" + p.getString("introductoryPrice"));
            }
            if (p.getString("productId").equals("vip_year")) {
                assertEquals("$39.99", p.getString("price"));
            }
            assertFalse(p.getString("productId").equals("unknown"));
        }

        // The channel manager can also be called directly with a null subscription list. 31
        // characters reach the end of "no_ads": 9 for products and its space, 2 for [{, 11 for the
        // quoted productId, 1 for the colon and 8 for the quoted id.
        ZenPaymentChannelManager.getInstance().requestProducts(new String[]{"no_ads"}, null);
        assertEquals("products [{\"productId\":\"no_ads\"", idle().get(0).substring(0, 31));
    }

    @Test
    public void purchaseIsUnpaidUnlessTheTestPays() throws Exception {
        idle();
        query();
        ZenPaymentWrapper.Purchase("coins_100");
        // With no checkout set, the purchase comes back as user-cancelled with result 2.
        assertEquals(List.of("purchase 2 {\"failReason\":\"User canceled.\"}"), idle());

        // Paid and signed with the game's key: result 0, with purchaseId taken from orderId, the
        // raw receipt JSON and a non-empty signature.
        PlayStore.checkout = paying(GAME_KEYS);
        ZenPaymentWrapper.Purchase("coins_100");
        List<String> got = idle();
        assertTrue(got.get(0), got.get(0).startsWith("purchase 0 "));
        JSONObject bought = json(got.get(0));
        assertEquals("GPA.coins_100", bought.getString("purchaseId"));
        assertEquals("coins_100", bought.getString("productId"));
        assertEquals("token-coins_100", new JSONObject(bought.getString("receipt")).getString("purchaseToken"));
        assertFalse(bought.getString("signature").isEmpty());
    }

    @Test
    public void consumeOfABoughtItem() {
        PlayStore.checkout = paying(GAME_KEYS);
        idle();
        query();
        ZenPaymentWrapper.Purchase("coins_100");
        idle();
        // Consuming an unknown purchase id gives no callback at all; the bought one reports 0.
        // Once it is consumed, nothing is unconsumed, and GetUnverifiedReceiptList gives no
        // callback either.
        ZenPaymentWrapper.Consume("GPA.unknown");
        assertEquals(List.of(), idle());
        ZenPaymentWrapper.Consume("GPA.coins_100");
        assertEquals(List.of("consume 0"), idle());
        ZenPaymentWrapper.GetUnverifiedReceiptList();
        assertEquals(List.of(), idle());
    }

    /**
     * Leaves one in-app item unconsumed and one subscription owned, both signed with the game's
     * key, with every result drained.
     */
    private void buyCoinsAndVip() {
        PlayStore.checkout = paying(GAME_KEYS);
        idle();
        query();
        ZenPaymentWrapper.Purchase("coins_100");
        idle();
        ZenPaymentWrapper.Purchase("vip_month");
        idle();
    }

    @Test
    public void restoreGivesOwnedSubscriptionsAndUnconsumedPurchases() throws Exception {
        buyCoinsAndVip();
        // Restore needs product details, as the first test shows, where a Restore without them
        // finished with 1.
        query();
        ZenPaymentWrapper.Restore();
        List<String> got = idle();
        // Here the subscription comes first, then the unconsumed in-app purchase, then
        // restoreFinish 0.
        assertEquals(3, got.size());
        assertEquals("vip_month", json(got.get(0)).getString("productId"));
        assertEquals("coins_100", json(got.get(1)).getString("productId"));
        assertEquals("restoreFinish 0", got.get(2));
    }

    @Test
    public void getUnverifiedReceiptListGivesUnconsumedInAppPurchases() throws Exception {
        buyCoinsAndVip();
        // A single unverified callback lists only the unconsumed in-app purchase, without the
        // subscription, and needs no query first.
        ZenPaymentWrapper.GetUnverifiedReceiptList();
        List<String> got = idle();
        assertEquals(1, got.size());
        JSONArray receipts = new JSONArray(got.get(0).substring("unverified ".length()));
        assertEquals(1, receipts.length());
        assertEquals("GPA.coins_100", receipts.getJSONObject(0).getString("purchaseId"));
    }

    @Test
    public void subscriptionOfAGroupReplacesTheOthers() {
        PlayStore.checkout = paying(GAME_KEYS);
        idle();
        // The group is registered before anything is bought; after vip_year is bought, a fresh
        // query's subscriptions line names vip_year and no longer vip_month.
        ZenPaymentWrapper.RegisterSubscriptionGroup("vip", "[\"vip_month\",\"vip_year\"]");
        query();
        ZenPaymentWrapper.Purchase("vip_month");
        idle();
        ZenPaymentWrapper.Purchase("vip_year");
        idle();
        String subscriptions = query().get(1);
        assertTrue(subscriptions, subscriptions.startsWith("subscriptions ") && subscriptions.contains("vip_year"));
        assertFalse(subscriptions, subscriptions.contains("vip_month"));
    }

    @Test
    public void unknownProductFails() {
        idle();
        query();
        // An id missing from the loaded details fails with result 1, and nothing else is heard.
        ZenPaymentWrapper.Purchase("unknown");
        List<String> got = idle();
        assertTrue(got.toString(), got.size() == 1 && got.get(0).startsWith("purchase 1 "));
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNotBought() {
        // Purchases signed with the other key fail verification and are not restored later, so
        // Restore reports only restoreFinish 0.
        PlayStore.checkout = paying(OTHER_KEYS);
        idle();
        query();
        ZenPaymentWrapper.Purchase("coins_100");
        assertEquals(List.of("purchase 1 {\"failReason\":\"Signature verification failed for sku coins_100\"}"), idle());
        query();
        ZenPaymentWrapper.Restore();
        assertEquals(List.of("restoreFinish 0"), idle());
    }
}
