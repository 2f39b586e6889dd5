/*
 * Drives the session, user, edit-option and tag singletons with fixed JSON and checks what each
 * exposes, starting from the instances the base class clears before every test. A reflection
 * helper nulls a singleton's static field to act as an app restart, so the next getInstance must
 * rebuild from what was stored. Tag tests create boxes through a helper that saves each one to
 * TagsManager, then price and serialise those boxes against whichever options EditOptionsManager
 * last loaded, with and without a second-tap category.
 */
package com.ralteno.krome.android.entities;

import android.content.Context;
import android.net.Uri;

import com.ralteno.krome.android.ServerTestCase;
import com.ralteno.krome.android.utils.HomeMenuItem;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the session the setup payload fills, of the stored user, of the edit options and of
 * the tags of the order being built (numbers, subtotal, the invoice and order lines).
 */
public class SessionAndTagsTest extends ServerTestCase {

    /**
     * One payload covers the user, device, abandoned-cart, card-image, tracking and product
     * blocks, plus the image base URL and the reward limit.
     */
    private static final String SETUP = "{\"user\":{\"hasOrders\":false,\"credits\":3.5,\"payCount\":2,"
            + "\"trackingType\":\"paid\",\"email\":\"ann@example.com\",\"name\":\"Ann\"},"
            + "\"device\":{\"id\":42,\"lastVersion\":true,\"message\":\"Update\"},"
            + "\"abandonedCart\":{\"message\":\"Come back\",\"notifDelay\":30},"
            + "\"card\":{\"imageGallery\":\"http://h/g.png\",\"confirmation\":\"http://h/c.png\","
            + "\"newsfeed\":\"http://h/news\",\"imageBook\":\"http://h/b.png\"},"
            + "\"imgBaseUrl\":\"http://h/photo\",\"promotion\":{\"type\":1,\"value\":5},\"tracking\":{\"mixpanel\":true},"
            + "\"product\":[{\"name\":\"Photo\",\"price\":4.99},{\"name\":\"Print\",\"price\":9.99}],\"limitReward\":3}";

    /**
     * Left without a closing brace so that tests can append SECOND_TAP before closing it; skin
     * costs 3 and teeth 2, and the Looks option of type 2 has data LB1.
     */
    private static final String OPTIONS = "{\"options\":["
            + "{\"name\":\"Face\",\"options\":[{\"id\":\"skin\",\"price\":3},{\"id\":\"teeth\",\"price\":2}]},"
            + "{\"name\":\"Looks\",\"options\":[{\"id\":\"lb\",\"type\":2,\"data\":\"LB1\"}]},"
            + "{\"name\":\"Empty\",\"options\":[]}],"
            + "\"addons\":[{\"name\":\"Add\",\"options\":[{\"id\":\"print\",\"price\":1}]}]";
    /**
     * Adds an extra-options category whose first entry, "more" at 1.5, becomes the second tap.
     */
    private static final String SECOND_TAP = ",\"extraoptions\":[{\"name\":\"Extra\",\"options\":[{\"id\":\"more\",\"price\":1.5}]}]";

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** As after a restart of the app: the singleton is built anew from what it stored. */
    private static void restart(Class<?> type, String field) throws Exception {
        // setAccessible lets the private static field be set to null, so the next getInstance
        // builds a new instance.
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static TagBox tag(int number, int group, int child) {
        // Every tag shares one 10 by 10 box at the origin, and only its number and indices differ;
        // saving it at once makes TagsManager count it.
        TagBox tag = new TagBox(0, 0, 10, 10, number);
        tag.setGroupIndex(group);
        tag.setChildIndex(child);
        TagsManager.getInstance().saveTag(tag);
        return tag;
    }

    @Test
    public void setupPayloadFillsSessionUserAndDeviceAndIsReplayedAtStart() throws Exception {
        // Loading the session also fills the User and Device singletons from the user and device
        // blocks.
        Session.getInstance().loadFromJson(new JSONObject(SETUP));
        Session session = Session.getInstance();
        assertEquals(3.5, User.getInstance().getCreditsAvailable(), 0);
        assertEquals(2, User.getInstance().getPurchasesCount());
        assertEquals("paid", User.getInstance().getUserType());
        assertEquals("ann@example.com", session.getExistingCustomerEmail());
        assertEquals("Ann", session.getExistingCustomerName());
        assertEquals(42, Device.getInstance().getId());
        assertTrue(session.isLastVersion());
        assertEquals("Update", session.getNewVersionMessage());
        assertEquals("Come back", session.getCartMessage());
        assertEquals(30, session.getNotificationDelay(), 0);
        assertEquals("http://h/g.png", session.getEditExampleUrl());
        assertEquals("http://h/c.png", session.getExampleImageUrl());
        assertEquals("http://h/news", session.getNewsfeedUrl());
        assertEquals("http://h/b.png", session.getLookbookImageUrl());
        // The payload has no lookbook URL, so this value comes from Session itself.
        assertEquals("https://dashboard.lumen.example/lookbook", session.getLookbookUrl());
        assertEquals("http://h/photo", session.getBaseImageUrl());
        assertTrue(session.isFirstTimeUser());
        // tracking names only mixpanel, yet both mix and adwords read as enabled while the other
        // three stay off.
        assertTrue(session.isMixEnabled() && session.isAdwordsEnabled());
        assertFalse(session.isNanigansEnabled() || session.isGoogleAnalyticsEnabled() || session.isFacebookEnabled());
        assertEquals(2, session.getProductList().size());
        assertEquals(4.99, session.getProductList().get(0).getPrice(), 0);
        assertEquals(3, session.getRewardSharingLimit());

        // The first order sets the flag in the stored payload too, so it holds when the app starts offline.
        session.setOrdersFlag(mContext, true);
        // After the restart the base URL, the reward limit and the cleared first-time flag all
        // come back from the stored payload.
        restart(Session.class, "sInstance");
        assertEquals("http://h/photo", Session.getInstance().getBaseImageUrl());
        assertEquals(3, Session.getInstance().getRewardSharingLimit());
        assertFalse(Session.getInstance().isFirstTimeUser());
    }

    @Test
    public void partialPayloadKeepsMissingBlocksButResetsProductsLimitAndImageUrl() throws Exception {
        Session session = Session.getInstance();
        session.loadFromJson(new JSONObject(SETUP));
        // A blank message keeps the earlier one, while the missing delay falls to 5; the image
        // URL, products and reward limit reset even though absent, and blocks not sent keep their
        // values.
        session.loadFromJson(new JSONObject("{\"abandonedCart\":{\"message\":\" \"}}"));
        assertEquals("Come back", session.getCartMessage());
        assertEquals(5, session.getNotificationDelay(), 0);
        assertEquals("", session.getBaseImageUrl());
        assertTrue(session.getProductList().isEmpty());
        assertEquals(0, session.getRewardSharingLimit());
        assertEquals("http://h/news", session.getNewsfeedUrl());
        assertEquals(42, Device.getInstance().getId());
        assertTrue(session.isMixEnabled());
        assertEquals("paid", User.getInstance().getUserType());
    }

    @Test
    public void userIsStoredWithoutThePasswordOrTheDiscount() throws Exception {
        User user = User.getInstance();
        user.setId(12);
        user.setEmail("ann@example.com");
        user.setPassword("s3cret!");
        user.setCreditsAvailable(2.5);
        user.setDiscountValue(10);
        User.saveToPreferences(mContext);
        // The password is stored as "" although one was set.
        assertEquals("", SystemPreferencesHelper.getPreference(mContext, "password"));

        // Nulling the instance forces a reload from preferences: credits survive, the password
        // decodes empty and the discount comes back as 0.
        User.setInstance(null);
        user = User.getInstance();
        assertEquals(12, user.getId());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("", user.getPasswordDecoded());
        assertEquals(2.5, user.getCreditsAvailable(), 0);
        assertEquals(0, user.getDiscountValue(), 0);

        // clearInstance instead gives a blank user whose id is -1.
        User.clearInstance();
        assertEquals(-1, User.getInstance().getId());
    }

    @Test
    public void editOptionsKeepNonEmptyCategoriesAndTheFirstSecondTap() throws Exception {
        EditOptionsManager manager = EditOptionsManager.getInstance();
        // The empty category is dropped even from the raw list, leaving two, and the listed
        // categories keep only Face, not Looks.
        manager.loadFromJson(OPTIONS + SECOND_TAP + "}");
        assertEquals(2, manager.getRawEditCategories().size());
        assertEquals(1, manager.getEditCategories().size());
        assertEquals("Face", manager.getEditCategories().get(0).getName());
        assertEquals("print", manager.getAddonEditCategories().get(0).getRequestOptions().get(0).getId());
        assertEquals("more", manager.getOrderSecondTap().getId());
        // Category index 1 yields null rather than an exception.
        assertNull(manager.getEditOption(1, 0));

        Lookbook lookbook = new Lookbook(new JSONObject("{\"code\":\"LB1\",\"lookbookDesigns\":[{\"hashtag\":\"#a\"}]}"));
        Lookbook.LookbookDesign design = lookbook.getDesigns().get(0);
        design.setParent(lookbook);
        // A design whose parent lookbook code is LB1 resolves to the option whose data is LB1.
        assertEquals("lb", manager.getEditOptionForDesign(design).getId());

        // After the restart the options are read back from storage.
        restart(EditOptionsManager.class, "instance");
        assertEquals("skin", EditOptionsManager.getInstance().getEditOption(0, 0).getId());

        // Without "options" nothing else is read; the second tap stays.
        EditOptionsManager.getInstance().loadFromJson("{\"addons\":[{\"options\":[{\"id\":\"x\"}]}]}");
        assertTrue(EditOptionsManager.getInstance().getRawEditCategories().isEmpty());
        assertTrue(EditOptionsManager.getInstance().getAddonEditCategories().isEmpty());
        assertEquals("more", EditOptionsManager.getInstance().getOrderSecondTap().getId());
    }

    @Test
    public void tagsAreNumberedWithoutGaps() {
        // Numbers start at 1, and each saved tag raises getBoxNumber by one, so after three tags
        // it is 4.
        TagsManager tags = TagsManager.getInstance();
        for (int i = 0; i < 3; i++) {
            tag(tags.getBoxNumber(), 0, 0);
        }
        assertEquals(4, tags.getBoxNumber());
        // Deleting number 2 renumbers tag 3 to 2 and lowers the next number to 3; an unknown
        // number returns false.
        assertTrue(tags.deleteTag(2));
        assertFalse(tags.deleteTag(9));
        assertEquals(2, tags.getTagBoxes().get(1).getNumber());
        assertEquals(3, tags.getBoxNumber());
        assertFalse(tags.getTagBoxes().contains(tags.getTag(5)));
    }

    @Test
    public void subtotalPricesEachTagOrTheSecondTapAndTakesOffThePromo() {
        EditOptionsManager.getInstance().loadFromJson(OPTIONS + "}");
        TagsManager tags = TagsManager.getInstance();
        // With skin at 3 and teeth at 2, tags 1 to 3 give 3 + 2 + 3 = 8, and the cleared tag 4
        // adds nothing.
        tag(1, 0, 0);
        tag(2, 0, 1);
        tag(3, 0, 0);
        tag(4, 0, 1);
        tags.clearTag(4);
        assertEquals(8, tags.getSubtotal(), 0);
        // With 2 and 25 the 8 becomes 6, a quarter off; with 1 and 10 it drops to 0 rather than
        // going negative.
        assertEquals(6, tags.getSubtotal(2, 25), 0);
        assertEquals(0, tags.getSubtotal(1, 10), 0);

        EditOptionsManager.getInstance().loadFromJson(OPTIONS + SECOND_TAP + "}");
        // With a second tap, only the first tag keeps its own price, so 3 + 1.5 + 1.5 = 6; taking
        // off 1 then leaves 5.
        assertEquals(6, tags.getSubtotal(), 0);
        assertEquals(5, tags.getSubtotal(1, 1), 0);
    }

    @Test
    public void invoiceCountsEachOptionOrFoldsTheRestIntoTheSecondTap() throws Exception {
        EditOptionsManager.getInstance().loadFromJson(OPTIONS + "}");
        TagsManager tags = TagsManager.getInstance();
        tag(1, 0, 0);
        tag(2, 0, 1).setMessage("brighter");
        tag(3, 0, 0).setImagePath(Uri.parse("content://media/images/42"));
        // One line per option code, with its count and in first-seen order: skin twice and teeth
        // once.
        assertEquals("[{\"code\":\"skin\",\"count\":2},{\"code\":\"teeth\",\"count\":1}]",
                tags.getInvoiceJSONArray().toString());

        JSONArray order = tags.getCreateOrderJSONArray();
        // The comment carries the tag's message, or for an image reference " - reference " plus
        // the URI's last segment, here 42.
        assertEquals("brighter", order.getJSONObject(1).getString("comment"));
        assertEquals(" - reference 42", order.getJSONObject(2).getString("comment"));
        assertEquals(3, order.getJSONObject(2).getInt("index"));

        EditOptionsManager.getInstance().loadFromJson(OPTIONS + SECOND_TAP + "}");
        // With a second tap, only the first tag keeps its code, and the other two fold into "more"
        // with count 2.
        assertEquals("[{\"code\":\"skin\",\"count\":1},{\"code\":\"more\",\"count\":2}]",
                tags.getInvoiceJSONArray().toString());
    }

    @Test
    public void expressOrderInvoicesTheItemAndItsAddOn() throws Exception {
        EditOptionsManager manager = EditOptionsManager.getInstance();
        manager.loadFromJson(OPTIONS + "}");
        EditRequestOption option = new EditRequestOption();
        option.loadFromJson(new JSONObject("{\"id\":\"EX_LOOKBOOK\",\"name\":\"Lookbook Designs\",\"type\":2}"));
        HomeMenuItem item = new HomeMenuItem(option);
        Lookbook lookbook = new Lookbook(new JSONObject("{\"code\":\"LB1\",\"lookbookDesigns\":[{\"hashtag\":\"#a\"}]}"));
        lookbook.getDesigns().get(0).setParent(lookbook);
        item.setExtra(lookbook.getDesigns().get(0));
        manager.setSelectedHomeMenuItem(item);
        manager.setSelectedAddonItem(manager.getAddonEditCategories().get(0).getRequestOptions().get(0));
        tag(1, 0, 0);
        // The tag with indices -2 invoices as the selected add-on "print", and the first tag as
        // the express item EX_LOOKBOOK.
        tag(2, -2, -2);

        TagsManager tags = TagsManager.getInstance();
        assertEquals("[{\"code\":\"EX_LOOKBOOK\",\"count\":1},{\"code\":\"print\",\"count\":1}]",
                tags.getInvoiceJSONArray().toString());
        JSONObject first = tags.getCreateOrderJSONArray().getJSONObject(0);
        // The express line carries the design's lookbook code and hashtag.
        assertEquals("LB1", first.getString("lookbook"));
        assertEquals("#a", first.getString("hashtag"));
        assertEquals("print", tags.getCreateOrderJSONArray().getJSONObject(1).getString("code"));

        // With a second tap the add-on line carries the second tap's code.
        manager.loadFromJson(OPTIONS + SECOND_TAP + "}");
        // With a second tap loaded, the add-on line takes the code "more" instead of "print".
        assertEquals("more", tags.getInvoiceJSONArray().getJSONObject(1).getString("code"));
        // While an express item is selected, getEditOption(0, 5) returns that home menu item
        // itself.
        assertSame(item, manager.getEditOption(0, 5));
    }

    @Test
    public void planIsEnabledOnlyWithStatusZero() {
        Plan plan = new Plan();
        // Plan fields use short keys, and st 0 is what enables the plan.
        plan.loadFromJSON("{\"pn\":\"Gold\",\"st\":0,\"pd\":\"15 a month\",\"pp\":39.99,\"mxo\":15,\"pid\":\"gold\"}");
        assertTrue(plan.isEnabled());
        assertEquals("gold", plan.getPlanKey());
        assertEquals(15, plan.getMaxPhotos());
        assertEquals(39.99, plan.getPrice(), 0);

        // As with the invoice, text that does not parse keeps every field, while {} resets them,
        // leaving the price as NaN.
        plan.loadFromJSON("not json");
        assertEquals("Gold", plan.getName());
        plan.loadFromJSON("{}");
        assertFalse(plan.isEnabled());
        assertTrue(Double.isNaN(plan.getPrice()));
    }
}
