/*
 * Feeds fixed JSON straight into the entity parsers under Robolectric, with no server involved,
 * and asserts the values read back. Most tests then reload the same object with malformed, empty
 * or partial input, to pin down which earlier values survive and which fall back to defaults.
 */
package com.ralteno.krome.android.entities;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The JSON parsing of the entities that the order jobs read, one test a rule.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityParsingTest {

    @Test
    public void invoiceReadsRenamedKeysAndDefaultsMissingOnes() throws Exception {
        Invoice invoice = new Invoice();
        // Server key names land under other getters: promoMessage becomes the loyalty message and
        // redeemCouponMessage the promo message.
        invoice.loadFromJSON("{\"invoiceId\":7,\"productPrice\":8.99,\"totalAmount\":5.5,\"useCredits\":3.49,"
                + "\"promoMessage\":\"Loyal\",\"redeemCouponMessage\":\"Coupon ok\",\"couponRedeemed\":true,\"idp\":20}");
        assertEquals(7, invoice.getId());
        assertEquals(5.5, invoice.getOrderTotal(), 0);
        assertEquals("Loyal", invoice.getLoyaltyMessage());
        assertEquals("Coupon ok", invoice.getPromoMessage());
        assertTrue(invoice.isPromotion());
        assertTrue(invoice.isLoyalty());
        assertEquals(20, invoice.getDiscountPercentage(), 0);
        // Available credits read back as NaN even though useCredits is in the payload.
        assertTrue(Double.isNaN(invoice.getAvailableCredits()));

        // Text that does not parse leaves every field as it was, so the id stays 7; an empty
        // object resets fields, giving id 0 and no loyalty.
        invoice.loadFromJSON("not json");
        assertEquals(7, invoice.getId());
        invoice.loadFromJSON("{}");
        assertEquals(0, invoice.getId());
        assertFalse(invoice.isLoyalty());
    }

    @Test
    public void ordersListMapsStatusesAndSkipsBadEntries() throws Exception {
        OrdersManager manager = new OrdersManager();
        // trim removes the trailing newline that Base64.DEFAULT adds, which would otherwise break
        // the JSON string literal.
        String thumb = Base64.encodeToString("http://x/t.jpg".getBytes(), Base64.DEFAULT);
        // The bare 5 is not an object, so four entries yield three orders.
        manager.parseOrdersJson(new JSONObject("{\"orders\":[{\"id\":1,\"status\":3,\"thumb\":\"" + thumb.trim()
                + "\"},5,{\"id\":2,\"status\":1},{\"id\":3,\"status\":14,\"messageType\":2}]}"));
        assertEquals(3, manager.getOrderList().size());
        assertSame(Order.Status.Completed, manager.getOrderList().get(0).getStatus());
        // The decoded thumbnail URL gets a "?t=" query appended.
        assertTrue(manager.getOrderList().get(0).getThumbnailUrl().startsWith("http://x/t.jpg?t="));
        assertSame(Order.Status.In_Progress, manager.getOrderList().get(1).getStatus());
        assertSame(Order.Status.Question_Pending, manager.getOrderList().get(2).getStatus());
        assertEquals(Order.MESSAGETYPE_QUESTION, manager.getOrderList().get(2).getMessageType());

        // Without an "orders" key the list from the last parse is kept, not emptied.
        manager.parseOrdersJson(new JSONObject("{}"));
        assertEquals(3, manager.getOrderList().size());
    }

    @Test
    public void orderDetailFillsPhotoUrlsAndIgnoresPositionsPastTheEnd() throws Exception {
        OrdersManager manager = new OrdersManager();
        manager.parseOrdersJson(new JSONObject("{\"orders\":[{\"id\":1,\"status\":3}]}"));
        JSONObject detail = new JSONObject("{\"message\":\"Done\",\"photos\":[42],\"folderId\":9,\"remainingReedit\":1,\"reeditPrice\":2.5}");
        // Position 1 is past the single parsed order, so null comes back rather than an exception.
        assertNull(manager.parseOrderDetailJson(detail, 1));
        Order order = manager.parseOrderDetailJson(detail, 0);
        assertEquals(42, order.getPhotoid());
        assertEquals(9, order.getFolderId());
        // The edited URL is built from the session's base image URL, the photo id 42 and
        // "/edit/preview".
        assertTrue(order.getEditedUrl().startsWith(Session.getInstance().getBaseImageUrl() + "/42/edit/preview"));
        assertEquals(1, order.getRemainingFreeReedits());
        assertEquals(2.5, order.getReeditPrice(), 0);

        // A detail without photos updates the message but keeps the photo id from the earlier
        // parse.
        Order kept = manager.parseOrderDetailJson(new JSONObject("{\"message\":\"New\"}"), 0);
        assertEquals("New", kept.getMessage());
        assertEquals(42, kept.getPhotoid());
    }

    @Test
    public void promotionReadsCouponFieldsOnlyForCoupons() throws Exception {
        Promotion promotion = new Promotion();
        // With no type key, a value alone reads as free credits.
        promotion.loadFromJSON(new JSONObject("{\"value\":5}"));
        assertTrue(promotion.isFreeCredits());
        assertFalse(promotion.isEmpty());

        // Type 2 maps to a percentage coupon and carries couponCode into getCode.
        promotion.loadFromJSON(new JSONObject("{\"type\":2,\"value\":100,\"couponCode\":\"FREE\"}"));
        assertEquals("FREE", promotion.getCode());
        assertSame(Promotion.CouponType.Percentage, promotion.getCouponType());

        // Type 4 is not empty even with value 0, while the unknown type 9 is empty despite value
        // 3.
        promotion.loadFromJSON(new JSONObject("{\"type\":4,\"value\":0}"));
        assertTrue(promotion.isFreePaid());
        assertFalse(promotion.isEmpty());
        promotion.loadFromJSON(new JSONObject("{\"type\":9,\"value\":3}"));
        assertTrue(promotion.isEmpty());
    }

    @Test
    public void loyaltyPromotionKeepsTypeForUnknownCodes() throws Exception {
        LoyaltyPromotion loyalty = new LoyaltyPromotion(new JSONObject("{\"type\":2,\"value\":10,\"promoMessage\":\"10% off\"}"));
        assertSame(LoyaltyPromotion.PromoType.PercentDiscount, loyalty.getType());
        // The unknown type 8 keeps the earlier type, but the missing promoMessage resets to "".
        loyalty.loadFromJson(new JSONObject("{\"type\":8}"));
        assertSame(LoyaltyPromotion.PromoType.PercentDiscount, loyalty.getType());
        assertEquals("", loyalty.getPromoMessage());
    }

    @Test
    public void subscriptionReadsShortKeysUnderSbc() {
        Subscription subscription = new Subscription();
        // Fields sit under "sbc" in short keys; st 1 maps to PastDue, which hasError reports.
        subscription.loadFromJSON("{\"sbc\":{\"sn\":\"Gold\",\"sp\":9.99,\"mxo\":10,\"cro\":9,\"sid\":3,\"st\":1}}");
        assertEquals(3, subscription.getId());
        assertTrue(subscription.isGold());
        assertTrue(subscription.isValid());
        assertTrue(subscription.hasError());
        assertSame(Subscription.SubscriptionStatus.PastDue, subscription.getStatus());

        // Without "sbc" nothing changes and the id stays 3; once used photos reach mxo's 10, the
        // subscription is no longer valid.
        subscription.loadFromJSON("{\"other\":{}}");
        assertEquals(3, subscription.getId());
        subscription.setUsedPhotos(10);
        assertFalse(subscription.isValid());
    }

    @Test
    public void lookbookDemandIsTheSumOfDesignLikes() throws Exception {
        // The bare 7 is skipped, so two designs remain and demand is 3 + 5 = 8.
        Lookbook lookbook = new Lookbook(new JSONObject("{\"code\":\"LB1\",\"lookbookDesigns\":"
                + "[{\"hashtag\":\"#a\",\"demand\":3},7,{\"hashtag\":\"#b\",\"demand\":5}]}"));
        assertEquals("LB1", lookbook.getCode());
        assertEquals(2, lookbook.getDesigns().size());
        assertEquals(8, lookbook.getDemand());
        assertEquals("#b", lookbook.getDesigns().get(1).getHashtag());
    }
}
