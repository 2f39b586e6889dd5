// Replacement for the app's backend server, which can't be had here: the API calls under /api/ and the
// operator (editors') calls, with all state kept in memory and the catalogue read from data/*.json.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Json.bool;
import static server.Json.integer;
import static server.Json.list;
import static server.Json.num;
import static server.Json.obj;
import static server.Json.of;
import static server.Json.str;

final class Api {

    /** An error answered as {"error": message} with the given HTTP status. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int CREATED = 0, IN_PROGRESS = 2, COMPLETED = 3, REEDIT = 5, AWAITING_REFERENCES = 13, QUESTION = 14;

    private static final class User {
        int id;
        String email = "", name = "", lastName = "", password = "", tempPassword;
        Map<String, String> social = new HashMap<>();
        double credits;
        int payCount;
        Set<String> usedCoupons = new HashSet<>(), rewarded = new HashSet<>();
        Map<String, Object> subscription;
    }

    private static final class Device {
        int id, userId;
        String token = "", appVersion = "";
    }

    static final class Photo {
        int id, userId, orderId;
        String name;
        byte[] original, result, thumb;
        int score;
        String feedback = "";
    }

    private static final class Invoice {
        int id, userId, type;
        double discount, useCredits, total;
        boolean freeTrial, used;
        String coupon = "";
    }

    private static final class Order {
        int id, userId, photoId, status, afterReferences, referenceCount, remainingReedit, messageType, messageStatus = 1;
        String createDate, title = "", message = "", answer = "";
        boolean watermark;
        List<Object> requests;
        Map<Integer, byte[]> references = new LinkedHashMap<>();
    }

    private final Map<String, Object> mCatalogue = load("catalogue.json"), mEditOptions = load("editoptions.json"),
            mLookbooks = load("lookbooks.json"), mPlans = load("plans.json"), mPromotions = load("promotions.json");
    private final Map<Integer, User> mUsers = new LinkedHashMap<>();
    private final Map<Integer, Device> mDevices = new HashMap<>();
    private final Map<Integer, Photo> mPhotos = new HashMap<>();
    private final Map<Integer, Invoice> mInvoices = new HashMap<>();
    private final Map<Integer, Order> mOrders = new LinkedHashMap<>();
    private final List<Object> mOutbox = new ArrayList<>(), mNewsfeed = new ArrayList<>(), mAppRatings = new ArrayList<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1;

    /** Reads a data file from the class path (server/data/), else from stubs/server/data or -Dserver.data. */
    private static Map<String, Object> load(String name) {
        try (InputStream in = open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return Json.object(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Can't read data file " + name, e);
        }
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("data/" + name);
        return in != null ? in : new FileInputStream(new File(System.getProperty("server.data", "stubs/server/data"), name));
    }

    // ---- API dispatch ----

    synchronized Object call(String method, String[] path, Map<String, Object> body, byte[] file, String base) {
        String name = path.length > 0 ? path[0] : "";
        boolean get = method.equals("GET");
        switch (get ? "GET " + name : "POST " + name) {
            case "POST setup": return setup(body, base);
            case "POST signup": return signUp(body);
            case "POST signin": return signIn(body);
            case "POST forgotpassword": return forgotPassword(body);
            case "POST restorepassword": return restorePassword(body);
            case "GET getsubscription":
                User subscriber = user(arg(path, 1));
                return of("sbc", subscriber.subscription != null ? subscriber.subscription : of("sid", 0));
            case "GET purchaseprofile": return purchaseProfile(user(arg(path, 1)));
            case "POST subscribe": return subscribe(body, base);
            case "POST validation": return validation(body);
            case "GET listplans": return of("plans", list(mPlans, "plans"));
            case "GET getcredits": return of("credits", user(arg(path, 1)).credits);
            case "GET homeinfo": return homeInfo(mUsers.get(arg(path, 1)), base);
            case "GET getpromoinfo": return loyalty(user(arg(path, 1)));
            case "GET messageinfo": return of("messageType", pendingMessageType(user(arg(path, 1))));
            case "GET orderstatus": return of("currentStatus", String.valueOf(order(path).status));
            case "GET getlookbooks": return lookbooks(base);
            case "GET geteditoptions": return editOptions(path);
            case "POST invoice": return invoice(user(arg(path, 1)), body);
            case "GET gettoken": return of("token", "client-" + user(arg(path, 1)).id + "-" + Long.toHexString(mRandom.nextLong()));
            case "POST upload": return upload(body, file);
            case "POST createorder": return createOrder(body);
            case "POST reference": return reference(body, file);
            case "POST reedit": return reedit(body);
            case "POST purchase": return purchase(body);
            case "GET listorders": return listOrders(user(arg(path, 1)), base);
            case "GET orderdetail": return orderDetail(order(path));
            case "POST messageread":
                Order read = order(path);
                read.messageStatus = 1;
                return of("orderId", read.id, "messageStatus", read.messageStatus);
            case "POST messageanswer": return messageAnswer(body);
            case "POST ratephoto": return ratePhoto(body);
            case "POST rateapp":
                User rater = user(integer(body, "userId", -1));
                mAppRatings.add(of("userId", rater.id, "score", integer(body, "score", 0),
                        "appVersion", str(body, "appVersion"), "feedback", str(body, "feedback").trim()));
                return of("ratings", mAppRatings.size());
            case "POST reward": return reward(body);
            default: throw new Failure(404, "Unknown service " + method + " " + name);
        }
    }

    private static int arg(String[] path, int index) {
        try {
            return Integer.parseInt(path[index]);
        } catch (RuntimeException e) {
            throw new Failure(400, "Missing or bad path segment " + index);
        }
    }

    private User user(int id) {
        User user = mUsers.get(id);
        if (user == null) {
            throw new Failure(401, "Please sign in");
        }
        return user;
    }

    private Order order(User user, int orderId) {
        Order order = mOrders.get(orderId);
        if (order == null || order.userId != user.id) {
            throw new Failure(400, "Order " + orderId + " was not found");
        }
        return order;
    }

    /** An order named by the path .../<userId>/<orderId>. */
    private Order order(String[] path) {
        return order(user(arg(path, 1)), arg(path, 2));
    }

    private Order order(Map<String, Object> body) {
        return order(user(integer(body, "userId", -1)), integer(body, "orderId", -1));
    }

    private List<Order> orders(User user) {
        List<Order> list = new ArrayList<>();
        for (Order order : mOrders.values()) {
            if (user != null && order.userId == user.id) {
                list.add(order);
            }
        }
        return list;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private String token() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A password sent Base64-encoded (Android's DEFAULT flags add line breaks). */
    private static String password(Map<String, Object> map, String key) {
        try {
            return new String(Base64.getDecoder().decode(str(map, key).replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "The password could not be read");
        }
    }

    // ---- Start-up and accounts ----

    private Map<String, Object> setup(Map<String, Object> body, String base) {
        Map<String, Object> sent = obj(body, "device");
        Device device = mDevices.get(integer(sent, "id", -1));
        if (device == null) {
            device = new Device();
            device.id = mNextId++;
            mDevices.put(device.id, device);
        }
        device.token = sent.containsKey("token") ? str(sent, "token") : device.token;
        device.appVersion = sent.containsKey("appVersion") ? str(sent, "appVersion") : device.appVersion;
        boolean outdated = olderThan(device.appVersion, str(mCatalogue, "latestAppVersion"));

        User user = mUsers.get(integer(body, "userId", -1));
        Map<String, Object> userInfo;
        if (user != null) {
            userInfo = of("hasOrders", !orders(user).isEmpty(), "credits", user.credits, "payCount", user.payCount,
                    "trackingType", trackingType(user), "email", user.email, "name", user.name);
        } else {
            // A signed-out device is told its last customer, so the app can offer to sign them in again.
            User previous = mUsers.get(device.userId);
            userInfo = of("hasOrders", false, "credits", 0.0, "trackingType", "new",
                    "email", previous != null ? previous.email : "", "name", previous != null ? previous.name : "");
        }
        return of("user", userInfo,
                "device", of("id", device.id, "lastVersion", outdated,
                        "message", outdated ? "A new version of the app is available. Please update." : ""),
                "abandonedCart", obj(mCatalogue, "abandonedCart"),
                "card", of("imageGallery", base + "/card/gallery.png", "confirmation", base + "/card/confirmation.png",
                        "firstTime", base + "/card/first.png", "newsfeed", base + "/newsfeed",
                        "imageBook", base + "/card/book.png", "lookBook", base + "/lookbook"),
                "imgBaseUrl", base + "/photo",
                "promotion", firstOrderPromotion(user),
                "tracking", obj(mCatalogue, "tracking"),
                "product", list(mCatalogue, "products"),
                "limitReward", integer(mCatalogue, "limitReward", 0));
    }

    private static boolean olderThan(String version, String latest) {
        if (version.isEmpty() || latest.isEmpty()) {
            return false;
        }
        String[] a = version.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(a[i].replaceAll("\\D", "")) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private String trackingType(User user) {
        return user.payCount > 0 ? "returning" : "new";
    }

    /** The first-order promotion, for customers without orders; type 0 (none) for the others. */
    private Map<String, Object> firstOrderPromotion(User user) {
        Map<String, Object> promo = obj(mPromotions, "firstOrder");
        if (promo.isEmpty() || (user != null && !orders(user).isEmpty())) {
            return of("type", 0, "value", 0.0);
        }
        return promo;
    }

    private User findByEmail(String email) {
        for (User user : mUsers.values()) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private User findSocial(String type, String id) {
        for (User user : mUsers.values()) {
            if (!id.isEmpty() && id.equals(user.social.get(type))) {
                return user;
            }
        }
        return null;
    }

    private void linkDevice(User user, Map<String, Object> body) {
        Device device = mDevices.get(integer(body, "deviceId", -1));
        if (device != null) {
            device.userId = user.id;
            device.token = body.containsKey("deviceToken") ? str(body, "deviceToken") : device.token;
        }
    }

    private Map<String, Object> signUp(Map<String, Object> body) {
        Map<String, Object> auth = obj(body, "auth");
        String type = str(auth, "authType"), email = str(auth, "email").trim(), socialId = str(auth, "userId");
        String password = "";
        if (type.equals("KR")) {
            password = password(auth, "password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()) {
                throw new Failure(400, "Please enter a valid email address and a password");
            }
            if (findByEmail(email) != null) {
                throw new Failure(422, "An account already exists for " + email + ". Please sign in.");
            }
        } else {
            if (socialId.isEmpty()) {
                throw new Failure(400, "The " + type + " account could not be read");
            }
            User existing = findSocial(type, socialId);
            if (existing == null && (existing = findByEmail(email)) != null) {
                existing.social.put(type, socialId);
            }
            if (existing != null) {
                throw new Failure(422, "An account already exists for this sign-in");
            }
        }
        User user = new User();
        user.id = mNextId++;
        user.email = email;
        user.password = password;
        user.name = str(body, "name");
        user.lastName = str(body, "lastName");
        if (!type.equals("KR")) {
            user.social.put(type, socialId);
        }
        mUsers.put(user.id, user);
        linkDevice(user, body);
        return of("userId", user.id, "credits", user.credits, "hasOrders", false, "trackingType", trackingType(user));
    }

    private Map<String, Object> signIn(Map<String, Object> body) {
        Map<String, Object> auth = obj(body, "auth");
        String type = str(auth, "authType");
        User user;
        if (type.equals("KR")) {
            user = findByEmail(str(auth, "email").trim());
            String password = password(auth, "password");
            if (user == null || user.password.isEmpty() || !user.password.equals(password)) {
                throw new Failure(401, "The email or password is not correct");
            }
        } else {
            user = findSocial(type, str(auth, "userId"));
            if (user == null) {
                throw new Failure(401, "No account uses this sign-in yet. Please sign up.");
            }
        }
        linkDevice(user, body);
        String name = !user.name.isEmpty() ? user.name : user.email.replaceAll("@.*", "");
        return of("userId", user.id, "name", name, "lastName", user.lastName, "credits", user.credits,
                "payCount", user.payCount, "hasOrders", !orders(user).isEmpty(), "trackingType", trackingType(user));
    }

    private Map<String, Object> forgotPassword(Map<String, Object> body) {
        User user = findByEmail(str(body, "email").trim());
        if (user == null) {
            throw new Failure(400, "No account uses this email address");
        }
        user.tempPassword = token();
        String mail = "To: " + user.email + "\nSubject: Your temporary password\n\nYour temporary password is "
                + user.tempPassword;
        mOutbox.add(mail);
        System.out.println("[server] mail sent:\n" + mail);
        return of("email", user.email);
    }

    private Map<String, Object> restorePassword(Map<String, Object> body) {
        User user = findByEmail(str(body, "email").trim());
        String newPassword = password(body, "newPassword");
        if (user == null || user.tempPassword == null || !user.tempPassword.equals(password(body, "tempPassword"))) {
            throw new Failure(400, "The temporary password is not correct");
        }
        if (newPassword.isEmpty()) {
            throw new Failure(400, "Please enter a new password");
        }
        user.password = newPassword;
        user.tempPassword = null;
        return of("email", user.email);
    }

    // ---- Promotions, plans and subscriptions ----

    private boolean loyaltyApplies(User user) {
        Map<String, Object> loyalty = obj(mPromotions, "loyalty");
        return user != null && !loyalty.isEmpty() && orders(user).size() >= integer(loyalty, "minOrders", 1);
    }

    private Map<String, Object> loyalty(User user) {
        Map<String, Object> loyalty = obj(mPromotions, "loyalty");
        boolean applies = loyaltyApplies(user);
        return of("promoMessage", applies ? str(loyalty, "promoMessage") : "", "availablePromo", applies,
                "value", applies ? num(loyalty, "value", 0) : 0.0, "type", applies ? integer(loyalty, "type", 0) : 0);
    }

    private Map<String, Object> purchaseProfile(User user) {
        Map<String, Object> loyalty = loyalty(user);
        return of("cr", user.credits, "dt", loyalty.get("type"), "oc", orders(user).size(), "dv", loyalty.get("value"));
    }

    private Map<String, Object> coupon(User user, String code) {
        for (Object item : list(mPromotions, "coupons")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> coupon = (Map<String, Object>) item;
            if (str(coupon, "code").equalsIgnoreCase(code.trim()) && !user.usedCoupons.contains(str(coupon, "code"))) {
                return coupon;
            }
        }
        throw new Failure(400, "The coupon code " + code + " is not valid");
    }

    private Map<String, Object> validation(Map<String, Object> body) {
        Map<String, Object> coupon = coupon(user(integer(body, "uid", -1)), str(body, "c"));
        boolean percent = integer(coupon, "couponType", 1) == 1;
        double value = num(coupon, "value", 0);
        // The app adds the flat amount and the percentage of the plan's price itself; these coupons carry no paid credits.
        return of("code", str(coupon, "code"), "freeTrial", percent && value == 100, "discountAmount", percent ? 0.0 : value,
                "discountPercentage", percent ? value : 0.0, "balanceAmount", 0.0);
    }

    /** The catalogue's first product: the edited photo, its price is what an upgrade costs. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> product() {
        return (Map<String, Object>) list(mCatalogue, "products").get(0);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> subscribe(Map<String, Object> body, String base) {
        User user = user(integer(body, "uid", -1));
        for (Object item : list(mPlans, "plans")) {
            Map<String, Object> plan = (Map<String, Object>) item;
            if (str(plan, "pid").equals(str(body, "pid"))) {
                if (str(body, "non").isEmpty()) {
                    throw new Failure(400, "The payment was not completed");
                }
                Calendar renew = Calendar.getInstance();
                renew.add(Calendar.MONTH, 1);
                user.subscription = of("sn", str(plan, "pn"), "sd", str(plan, "pd"), "sp", num(plan, "pp", 0),
                        "mxo", integer(plan, "mxo", 0), "sid", mNextId++, "st", 0, "cro", 0,
                        "nbd", new SimpleDateFormat("yyyy-MM-dd").format(renew.getTime()), "purl", base + "/card/card.png");
                return of("sbc", user.subscription);
            }
        }
        throw new Failure(400, "Unknown plan " + str(body, "pid"));
    }

    // ---- Catalogue ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> option(String id) {
        for (Object item : list(mEditOptions, "options")) {
            if (str((Map<String, Object>) item, "id").equals(id)) {
                return (Map<String, Object>) item;
            }
        }
        throw new Failure(400, "Unknown edit option " + id);
    }

    /** Categories of the named set, with each option id replaced by the option. */
    @SuppressWarnings("unchecked")
    private List<Object> categories(String set) {
        Map<String, Object> sets = obj(mEditOptions, "sets");
        if (!sets.containsKey(set)) {
            throw new Failure(400, "Unknown edit option set " + set);
        }
        List<Object> categories = new ArrayList<>();
        for (Object item : list(sets, set)) {
            List<Object> options = new ArrayList<>();
            for (Object id : list((Map<String, Object>) item, "options")) {
                options.add(option(String.valueOf(id)));
            }
            categories.add(of("name", str((Map<String, Object>) item, "name"), "options", options));
        }
        return categories;
    }

    /** geteditoptions/<set>+<set>.../split: "ao" gives the add-ons, "split" the extra (second tap) options. */
    private Map<String, Object> editOptions(String[] path) {
        List<Object> options = new ArrayList<>(), addons = new ArrayList<>();
        for (String set : (path.length > 1 ? path[1] : "").split("\\+")) {
            (set.equals("ao") ? addons : options).addAll(categories(set));
        }
        Map<String, Object> reply = of("options", options, "addons", addons);
        if (path.length > 2 && path[2].equals("split")) {
            reply.put("extraoptions", categories("split"));
        }
        return reply;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lookbooks(String base) {
        List<Object> lookbooks = new ArrayList<>();
        for (Object item : list(mLookbooks, "lookbooks")) {
            Map<String, Object> lookbook = new LinkedHashMap<>((Map<String, Object>) item);
            List<Object> designs = new ArrayList<>();
            for (Object d : list(lookbook, "lookbookDesigns")) {
                // Demand grows with the orders placed for the design.
                Map<String, Object> design = new LinkedHashMap<>((Map<String, Object>) d);
                int ordered = 0;
                for (Order order : mOrders.values()) {
                    for (Object request : order.requests) {
                        ordered += str((Map<String, Object>) request, "hashtag").equals(str(design, "hashtag")) ? 1 : 0;
                    }
                }
                design.put("demand", integer(design, "demand", 0) + ordered);
                designs.add(design);
            }
            lookbook.put("lookbookDesigns", designs);
            lookbooks.add(lookbook);
        }
        return of("baseURL", base + "/lookbook", "lookbooks", lookbooks);
    }

    // ---- Invoices and payment ----

    private Map<String, Object> invoice(User user, Map<String, Object> body) {
        int type = integer(body, "type", 0);
        String promoCode = str(body, "promoCode").trim();
        Map<String, Object> product = product();
        double subtotal = 0;
        if (type == 1) {
            subtotal = num(product, "price", 0);
        } else if (type == 2) {
            subtotal = num(mCatalogue, "reeditPrice", 0);
        } else {
            for (Object item : list(body, "editOptions")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> entry = (Map<String, Object>) item;
                subtotal += num(option(str(entry, "code")), "price", 0) * Math.max(1, integer(entry, "count", 1));
            }
            if (list(body, "editOptions").isEmpty()) {
                throw new Failure(400, "Please add at least one edit request");
            }
        }
        Invoice invoice = new Invoice();
        invoice.id = mNextId++;
        invoice.userId = user.id;
        invoice.type = type;
        double percent = 0;
        String loyaltyMessage = "", couponMessage = "";
        Map<String, Object> firstPromo = firstOrderPromotion(user);
        Map<String, Object> loyalty = loyalty(user);
        if (!promoCode.isEmpty()) {
            Map<String, Object> coupon = coupon(user, promoCode);
            invoice.coupon = str(coupon, "code");
            double value = num(coupon, "value", 0);
            percent = integer(coupon, "couponType", 1) == 1 ? value : 0;
            invoice.discount = percent > 0 ? subtotal * percent / 100 : Math.min(value, subtotal);
            couponMessage = "Coupon " + invoice.coupon + " applied: "
                    + (percent > 0 ? Math.round(percent) + "% off" : String.format("$%.2f off", value));
        } else if (type == 0 && integer(firstPromo, "type", 0) != 0) {
            double value = num(firstPromo, "value", 0);
            switch (integer(firstPromo, "type", 0)) {
                case 1: invoice.discount = Math.min(value, subtotal); break;
                case 2:
                    percent = integer(firstPromo, "couponType", 1) == 1 ? value : 0;
                    invoice.discount = percent > 0 ? subtotal * percent / 100 : Math.min(value, subtotal);
                    invoice.freeTrial = percent == 100;
                    break;
                case 3: invoice.discount = Math.max(0, subtotal - value); break;
                case 4: invoice.discount = subtotal; break;
                default: break;
            }
        } else if ((Boolean) loyalty.get("availablePromo")) {
            double value = (Double) loyalty.get("value");
            switch ((Integer) loyalty.get("type")) {
                case 1: invoice.discount = Math.min(value, subtotal); break;
                case 2: percent = value; invoice.discount = subtotal * value / 100; break;
                case 3: invoice.discount = Math.max(0, subtotal - value); break;
                default: break;
            }
            loyaltyMessage = (String) loyalty.get("promoMessage");
        }
        invoice.discount = round(invoice.discount);
        double due = round(subtotal - invoice.discount);
        invoice.useCredits = invoice.freeTrial ? 0 : round(Math.min(user.credits, due));
        invoice.total = round(due - invoice.useCredits);
        mInvoices.put(invoice.id, invoice);

        int busy = 0;
        for (Order order : mOrders.values()) {
            busy += order.status == COMPLETED || order.status == QUESTION ? 0 : 1;
        }
        return of("invoiceId", invoice.id, "availableCredits", user.credits, "discountCredits", invoice.discount,
                "useCredits", invoice.useCredits, "totalAmount", invoice.total, "freeTrial", invoice.freeTrial,
                "promoMessage", loyaltyMessage, "redeemCouponMessage", couponMessage,
                "couponRedeemed", !invoice.coupon.isEmpty(),
                "trackingOrderType", new String[] {"order", "upgrade", "reedit"}[Math.max(0, Math.min(2, type))],
                "delayWarningMessage", busy >= integer(mCatalogue, "busyOrders", Integer.MAX_VALUE)
                        ? str(mCatalogue, "delayWarning") : "",
                "productName", type == 2 ? "Re-edit" : str(product, "name"), "productPrice", round(subtotal),
                "orderCount", orders(user).size(), "idp", percent);
    }

    /** Settles an unused invoice of the user: by card (payment token), subscription, or nothing when free. */
    private Invoice pay(User user, int invoiceId, int type, String token) {
        Invoice invoice = mInvoices.get(invoiceId);
        if (invoice == null || invoice.userId != user.id || invoice.type != type || invoice.used) {
            throw new Failure(400, "The invoice is not valid; please try again");
        }
        if (invoice.total > 0 && token.isEmpty()) {
            Map<String, Object> sub = user.subscription;
            if (type != 0 || sub == null || integer(sub, "st", 3) != 0 || integer(sub, "cro", 0) >= integer(sub, "mxo", 0)) {
                throw new Failure(400, "Payment is required to place this order");
            }
            sub.put("cro", integer(sub, "cro", 0) + 1);
        }
        invoice.used = true;
        user.credits = round(Math.max(0, user.credits - invoice.useCredits));
        if (!invoice.coupon.isEmpty()) {
            user.usedCoupons.add(invoice.coupon);
        }
        user.payCount++;
        return invoice;
    }

    // ---- Photos and orders ----

    private Map<String, Object> upload(Map<String, Object> body, byte[] file) {
        User user = user(integer(body, "userId", -1));
        if (file == null || file.length == 0) {
            throw new Failure(400, "No photo was received");
        }
        Photo photo = new Photo();
        photo.id = mNextId++;
        photo.userId = user.id;
        photo.original = file;
        mPhotos.put(photo.id, photo);
        return of("photoId", photo.id);
    }

    private static byte[] decodeImage(String base64) {
        try {
            return base64.isEmpty() ? null : Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Map<String, Object> createOrder(Map<String, Object> body) {
        User user = user(integer(body, "userId", -1));
        Photo photo = mPhotos.get(integer(body, "photoId", -1));
        if (photo == null || photo.userId != user.id) {
            throw new Failure(400, "The photo was not found; please upload it again");
        }
        if (list(body, "editRequest").isEmpty()) {
            throw new Failure(400, "Please add at least one edit request");
        }
        Invoice invoice = pay(user, integer(body, "invoiceId", -1), 0, str(body, "token"));
        Order order = new Order();
        order.id = mNextId++;
        order.userId = user.id;
        order.photoId = photo.id;
        order.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        order.watermark = invoice.freeTrial;
        order.remainingReedit = integer(mCatalogue, "freeReedits", 0);
        takeRequests(order, list(body, "editRequest"), integer(body, "referenceCount", 0), CREATED);
        photo.orderId = order.id;
        photo.thumb = decodeImage(str(body, "photo"));
        mOrders.put(order.id, order);
        return of("orderId", order.id, "availableCredits", user.credits);
    }

    @SuppressWarnings("unchecked")
    private void takeRequests(Order order, List<Object> requests, int referenceCount, int status) {
        order.requests = requests;
        StringBuilder title = new StringBuilder();
        for (Object request : requests) {
            String code = str((Map<String, Object>) request, "code");
            String name;
            try {
                name = str(option(code), "name");
            } catch (Failure e) {
                name = code;
            }
            title.append(title.length() > 0 ? ", " : "").append(name);
        }
        order.title = title.toString();
        order.referenceCount = referenceCount;
        order.references.clear();
        order.afterReferences = status;
        order.status = referenceCount > 0 ? AWAITING_REFERENCES : status;
        order.message = "";
        order.messageType = 0;
        order.messageStatus = 1;
    }

    private Map<String, Object> reference(Map<String, Object> body, byte[] file) {
        Order order = order(body);
        int index = integer(body, "annotationIndex", -1);
        if (file == null || file.length == 0) {
            throw new Failure(400, "No photo was received");
        }
        if (order.references.containsKey(index)) {
            throw new Failure(409, "This reference photo was already received");
        }
        if (order.status != AWAITING_REFERENCES) {
            throw new Failure(410, "Order " + order.id + " no longer takes reference photos");
        }
        order.references.put(index, file);
        if (order.references.size() >= order.referenceCount) {
            order.status = order.afterReferences;
        }
        return of("orderId", order.id, "received", order.references.size(), "expected", order.referenceCount);
    }

    private Map<String, Object> reedit(Map<String, Object> body) {
        Order order = order(body);
        User user = mUsers.get(order.userId);
        if (integer(body, "folderId", -1) != order.photoId) {
            throw new Failure(400, "The photo folder does not match the order");
        }
        if (order.status != COMPLETED) {
            throw new Failure(400, "Order " + order.id + " can't be re-edited until it is completed");
        }
        if (list(body, "reeditList").isEmpty()) {
            throw new Failure(400, "Please add at least one edit request");
        }
        if (body.containsKey("invoiceId")) {
            pay(user, integer(body, "invoiceId", -1), 2, str(body, "payToken"));
        } else if (order.remainingReedit > 0) {
            order.remainingReedit--;
        } else {
            throw new Failure(400, "No free re-edits are left for this order");
        }
        takeRequests(order, list(body, "reeditList"), integer(body, "refPhotoCount", 0), REEDIT);
        byte[] thumb = decodeImage(str(body, "photo"));
        if (thumb != null) {
            mPhotos.get(order.photoId).thumb = thumb;
        }
        return of("orderId", order.id, "remainingReedit", order.remainingReedit, "availableCredits", user.credits);
    }

    private Map<String, Object> purchase(Map<String, Object> body) {
        Order order = order(body);
        User user = mUsers.get(order.userId);
        if (!order.watermark) {
            throw new Failure(400, "Order " + order.id + " is already purchased");
        }
        pay(user, integer(body, "invoiceId", -1), 1, str(body, "token"));
        order.watermark = false;
        return of("credits", user.credits, "orderId", order.id);
    }

    private Map<String, Object> listOrders(User user, String base) {
        List<Object> list = new ArrayList<>();
        for (Order order : orders(user)) {
            String thumb = base + "/photo/" + order.photoId + "/thumb";
            list.add(0, of("id", order.id, "status", order.status, "createDate", order.createDate, "title", order.title,
                    "thumb", Base64.getEncoder().encodeToString(thumb.getBytes(StandardCharsets.UTF_8)),
                    "warnMessage", order.messageType == 1 && order.messageStatus == 0,
                    "hasWatermark", order.watermark, "messageType", order.messageType));
        }
        return of("orders", list);
    }

    private Map<String, Object> orderDetail(Order order) {
        List<Object> photos = new ArrayList<>();
        photos.add(order.photoId);
        return of("message", order.message, "messageType", order.messageType, "messageStatus", order.messageStatus,
                "photos", photos, "folderId", order.photoId, "remainingReedit", order.remainingReedit,
                "reeditPrice", num(mCatalogue, "reeditPrice", 0));
    }

    /** The most pressing unread editor message: 2 question, 1 warning, 0 regular; -1 when none. */
    private int pendingMessageType(User user) {
        int type = -1;
        for (Order order : orders(user)) {
            if (order.messageStatus == 0 && !order.message.isEmpty()) {
                type = Math.max(type, order.messageType);
            }
        }
        return type;
    }

    private Map<String, Object> homeInfo(User user, String base) {
        String lastPhoto = "";
        for (Order order : orders(user)) {
            lastPhoto = order.status == COMPLETED ? base + "/photo/" + order.photoId + "/edit/preview" : lastPhoto;
        }
        return of("promoInfo", loyalty(user),
                "messageInfo", of("error", user == null ? "Not signed in" : "", "messageType", pendingMessageType(user)),
                "lastKromePhoto", lastPhoto);
    }

    private Map<String, Object> messageAnswer(Map<String, Object> body) {
        Order order = order(body);
        if (order.messageType != 2 || str(body, "answer").trim().isEmpty()) {
            throw new Failure(400, "There is no question to answer on order " + order.id);
        }
        order.answer = str(body, "answer").trim();
        order.messageStatus = 1;
        order.status = order.status == QUESTION ? IN_PROGRESS : order.status;
        return of("orderId", order.id, "status", order.status);
    }

    private Map<String, Object> ratePhoto(Map<String, Object> body) {
        User user = user(integer(body, "userId", -1));
        Photo photo = mPhotos.get(integer(body, "photoId", -1));
        int score = integer(body, "score", 0);
        if (photo == null || photo.userId != user.id) {
            throw new Failure(400, "The photo was not found");
        }
        if (score < 1 || score > 5) {
            throw new Failure(400, "Please give a rating from 1 to 5 stars");
        }
        photo.score = score;
        photo.feedback = str(body, "feedback");
        return of("photoId", photo.id, "score", score);
    }

    /** Credits for sharing a finished photo, once per order and way of sharing, up to limitReward. */
    private Map<String, Object> reward(Map<String, Object> body) {
        Order order = order(body);
        User user = mUsers.get(order.userId);
        int action = integer(body, "action", 1);
        String key = order.id + ":" + action;
        double credits = 0;
        if (!user.rewarded.contains(key) && user.rewarded.size() < integer(mCatalogue, "limitReward", 0)) {
            user.rewarded.add(key);
            credits = num(mCatalogue, "rewardCredits", 0);
            user.credits = round(user.credits + credits);
        }
        if (action == 0) {
            mNewsfeed.add(0, of("name", user.name, "message", str(body, "message"), "photoId", order.photoId));
        }
        return of("credits", credits);
    }

    // ---- Served files ----

    synchronized Photo photo(int photoId) {
        Photo photo = mPhotos.get(photoId);
        if (photo == null) {
            throw new Failure(404, "No photo " + photoId);
        }
        return photo;
    }

    /** True while the photo's order is an unpaid (free trial) preview: its edit is then watermarked. */
    synchronized boolean watermarked(Photo photo) {
        Order order = mOrders.get(photo.orderId);
        return order != null && order.watermark;
    }

    synchronized List<Object> newsfeed() {
        return new ArrayList<>(mNewsfeed);
    }

    // ---- Operator (editors') side ----

    synchronized Object operator(String action, Map<String, Object> body, Map<String, String> query, byte[] file) {
        switch (action) {
            case "orders":
                List<Object> list = new ArrayList<>();
                for (Order order : mOrders.values()) {
                    list.add(of("id", order.id, "userId", order.userId, "email", mUsers.get(order.userId).email,
                            "status", order.status, "photoId", order.photoId, "requests", order.requests,
                            "referenceCount", order.referenceCount, "references", new ArrayList<>(order.references.keySet()),
                            "hasWatermark", order.watermark, "remainingReedit", order.remainingReedit,
                            "message", order.message, "messageType", order.messageType,
                            "messageStatus", order.messageStatus, "answer", order.answer));
                }
                return of("orders", list);
            case "outbox":
                return of("mail", mOutbox);
            case "ratings":
                return of("ratings", mAppRatings);
            case "reference":
                byte[] reference = operatorOrder(query, body).references.get(integer(of("i", query.get("index")), "i", -1));
                if (reference == null) {
                    throw new Failure(404, "No such reference photo");
                }
                return reference;
            default:
                break;
        }
        Order order = operatorOrder(query, body);
        switch (action) {
            case "start":
                order.status = IN_PROGRESS;
                break;
            case "complete":
                if (file == null || file.length == 0) {
                    throw new Failure(400, "Send the result photo as the request body");
                }
                mPhotos.get(order.photoId).result = file;
                order.status = COMPLETED;
                if (order.messageType == 2 && order.messageStatus == 1) {
                    // The answered question is done with.
                    order.message = "";
                    order.messageType = 0;
                }
                break;
            case "question":
            case "message":
                String text = str(body, "message");
                if (text.isEmpty()) {
                    throw new Failure(400, "The message is empty");
                }
                order.message = text;
                order.messageStatus = 0;
                order.messageType = action.equals("question") ? 2 : bool(body, "warning") ? 1 : 0;
                order.status = action.equals("question") ? QUESTION : order.status;
                break;
            default:
                throw new Failure(404, "Unknown operator call " + action);
        }
        return of("orderId", order.id, "status", order.status, "messageType", order.messageType);
    }

    private Order operatorOrder(Map<String, String> query, Map<String, Object> body) {
        int id = query.containsKey("orderId") ? integer(of("id", query.get("orderId")), "id", -1)
                : integer(body, "orderId", -1);
        Order order = mOrders.get(id);
        if (order == null) {
            throw new Failure(400, "Order " + id + " was not found");
        }
        return order;
    }
}
