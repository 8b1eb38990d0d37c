import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * buying and renewing: goods, orders, PayPal confirmation, trials, exchange codes.
 *
 * PayPal payment ids (shared with the PayPal stand-in, stubs/java/com/paypal/android/sdk/payments/PaymentActivity.java,
 * secret Backend.SECRET):
 *   PAY-<NONCE: 24 upper-case hex>-<hex HMAC-SHA256(secret, "pay." + NONCE + "." + cents + "." + currency + "." + description)>
 * where cents is the paid amount in cents, currency "USD" and description the package name the shop showed. syntony
 * confirms an order (created here by order/buy, of the signed-in user, unpaid) only with a payment id whose HMAC holds
 * for that order's price (orderPrice) and package name (goodsName), and that confirmed no other order.
 *
 * State kept here besides seed.json's collections: trial codes mailed by email/sendBindPadValidCode (per user), image
 * codes drawn by images/getActivationImage (4 digits, good for 10 minutes, once), exchange-code failures per account
 * (field activationFails). Trial phones come from a stock per data centre (collection trialStock; an account's
 * roomName, default LA); an account gets one trial (field trialUsed, or a grade-2 phone it owns).
 * GET /stub/activationImage answers the newest image code as text: what a reader of the picture sees (for tests).
 */
final class BackendPay {

    private BackendPay() {
    }

    static final long DAY = 86400000L;
    static final long CODE_LIFE = 600000L;
    /** userId -> {email, code, time} of the last trial code mailed. */
    static final Map<String, Map<String, Object>> trialCodes = new HashMap<>();
    /** Image codes drawn and not yet used: {code, time}. */
    static final List<Map<String, Object>> imageCodes = new ArrayList<>();

    static void routes(Map<String, Backend.Handler> r) {
        r.put("/osfingerauth/goods/getGoods.html", BackendPay::getGoods);
        r.put("/osfingerauth/order/buy.html", BackendPay::buy);
        r.put("/osfingerpay/paypal/syntony.html", BackendPay::syntony);
        r.put("/osfingerauth/user/checkPadProbation.html", BackendPay::checkPadProbation);
        r.put("/osfingerauth/email/sendBindPadValidCode.html", BackendPay::sendBindPadValidCode);
        r.put("/osfingerauth/user/bindPad.html", BackendPay::bindPad);
        r.put("/osfingerauth/user/thirdBindPad.html", BackendPay::thirdBindPad);
        r.put("/osfingerauth/picture/getPicture.html", BackendPay::getPicture);
        r.put("/osfingerauth/images/getGoodsPicture.html", BackendPay::getGoodsPicture);
        r.put("/osfingerauth/activation/countFailTime.html", BackendPay::countFailTime);
        r.put("/osfingerauth/activation/checkActivationCode.html", BackendPay::checkActivationCode);
        r.put("/osfingerauth/images/getActivationImage.html", BackendPay::getActivationImage);
        r.put("/stub/activationImage", BackendPay::activationImageText);
    }

    // ------------------------------------------------------------------------------------------------ shop

    /** The shop's goods (orderBizType "1", renewing, leaves out trial goods). Discount goods come too. */
    static Object getGoods(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : Backend.list("goods")) {
            if (!("1".equals(q.get("orderBizType")) && "1".equals(Backend.str(g.get("goodsType"))))) {
                out.add(g);
            }
        }
        return Backend.ok(out);
    }

    /**
     * An unpaid order of paid goods (goodsId, payModeCode PAYPAL_PAY, orderBizType 0 new / 1 renew with padCode,
     * couponCode): answers its orderId. Discount goods need a usable coupon of the user, which the order then holds.
     */
    static Object buy(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Map<String, Object> goods = Backend.find("goods", "goodsId", q.get("goodsId"));
        if (goods == null || !"0".equals(Backend.str(goods.get("goodsType")))) {
            return Backend.err(400, Backend.t(q, "This package cannot be bought", "該套餐不可購買"));
        }
        if (!"PAYPAL_PAY".equals(q.get("payModeCode"))) {
            return Backend.err(400, Backend.t(q, "Unknown payment method", "未知的支付方式"));
        }
        String bizType = "1".equals(q.get("orderBizType")) ? "1" : "0";
        if ("1".equals(bizType) && ownPad(q, q.get("padCode")) == null) {
            return Backend.err(400, Backend.t(q, "This cloud phone is not yours", "該雲手機不屬於你"));
        }
        String couponCode = q.get("couponCode").trim();
        if (!couponCode.isEmpty() && usableCoupon(q, couponCode) == null) {
            return Backend.err(400, Backend.t(q, "Invalid coupon code", "優惠碼無效"));
        }
        if ("1".equals(Backend.str(goods.get("isDiscountGoods"))) && couponCode.isEmpty()) {
            return Backend.err(400, Backend.t(q, "This price needs a coupon code", "該價格需要優惠碼"));
        }
        // The package the shop shows: for discount goods, the goods they discount.
        String shown = Backend.str(goods.get("goodsName"));
        for (Map<String, Object> g : Backend.list("goods")) {
            if (Backend.str(goods.get("goodsId")).equals(Backend.str(g.get("discountGoodsId")))) {
                shown = Backend.str(g.get("goodsName"));
            }
        }
        Map<String, Object> order = newOrder(q, bizType, ((Number) goods.get("goodsPrice")).longValue(),
                goods.get("onlineTime"), "PAYPAL_PAY", "", "1".equals(bizType) ? q.get("padCode") : "", "0");
        order.put("goodsId", Backend.str(goods.get("goodsId")));
        order.put("goodsName", shown);
        order.put("couponCode", couponCode);
        return Backend.ok(order.get("orderId"));
    }

    /**
     * PayPal's confirmation (orderId, and payId from the shop or outOrderId from the retry receiver): marks the order
     * paid, adds the phone (new) or extends it (renew) and uses up the coupon. A repeat with the same payment is ok.
     */
    static Object syntony(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        String payId = q.get("payId").isEmpty() ? q.get("outOrderId") : q.get("payId");
        Map<String, Object> order = Backend.find("orders", "orderId", q.get("orderId"));
        if (order == null || !Backend.str(q.user.get("userId")).equals(Backend.str(order.get("userId")))
                || !"PAYPAL_PAY".equals(Backend.str(order.get("payModeCode")))) {
            return Backend.err(400, Backend.t(q, "No such order", "訂單不存在"));
        }
        if (!"0".equals(Backend.str(order.get("orderStatus")))) {
            return payId.equals(Backend.str(order.get("payId"))) ? Backend.ok(Backend.t(q, "Paid", "已支付"))
                    : Backend.err(400, Backend.t(q, "This order is already closed", "訂單已關閉"));
        }
        if (!paidFor(payId, order) || Backend.find("orders", "payId", payId) != null) {
            return Backend.err(400, Backend.t(q, "The payment does not match the order", "支付與訂單不符"));
        }
        Map<String, Object> coupon = null;
        if (!Backend.str(order.get("couponCode")).isEmpty()) {
            coupon = usableCoupon(q, Backend.str(order.get("couponCode")));
            if (coupon == null) {
                return Backend.err(400, Backend.t(q, "Invalid coupon code", "優惠碼無效"));
            }
            coupon.put("couponStatus", "1");
        }
        order.put("payId", payId);
        deliver(q, order);
        return Backend.ok(Backend.t(q, "Payment successful", "支付成功"));
    }

    static boolean paidFor(String payId, Map<String, Object> order) {
        String[] p = payId.split("-");
        if (p.length != 3 || !"PAY".equals(p[0]) || !p[1].matches("[0-9A-F]{24}")) {
            return false;
        }
        String sig = Backend.hmac("pay." + p[1] + "." + order.get("orderPrice") + ".USD." + order.get("goodsName"));
        return MessageDigest.isEqual(sig.getBytes(StandardCharsets.US_ASCII), p[2].getBytes(StandardCharsets.US_ASCII));
    }

    /** Gives a paid order its phone time: a new grade-1 phone (status 3) or the renewed one extended (status 5). */
    static void deliver(Backend.Req q, Map<String, Object> order) {
        long days = ((Number) order.get("onlineTime")).longValue();
        if ("1".equals(Backend.str(order.get("bizType")))) {
            Map<String, Object> pad = BackendPads.tick(ownPad(q, Backend.str(order.get("padCode"))));
            setLeft(pad, Long.parseLong(Backend.str(pad.get("leftTimeInMilliSecond"))) + days * DAY);
            order.put("orderStatus", "5");
        } else {
            order.put("padCode", newPad(q, "1", days));
            order.put("orderStatus", "3");
        }
    }

    static Map<String, Object> usableCoupon(Backend.Req q, String code) {
        for (Map<String, Object> c : Backend.owned("coupons", q)) {
            if (code.equalsIgnoreCase(Backend.str(c.get("couponCode"))) && "0".equals(Backend.str(c.get("couponStatus")))
                    && Backend.str(c.get("couponExpiredTimeStr")).compareTo(now().substring(0, 10)) >= 0) {
                return c;
            }
        }
        return null;
    }

    static Map<String, Object> newOrder(Backend.Req q, String bizType, long price, Object onlineTime, String payMode,
                                        String activationCode, String padCode, String status) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String orderId;
        int n = Backend.list("orders").size();
        do {
            orderId = day + String.format("%04d", ++n);
        } while (Backend.find("orders", "orderId", orderId) != null);
        Map<String, Object> order = Backend.obj("userId", Backend.str(q.user.get("userId")), "orderId", orderId,
                "orderPrice", price, "orderStatus", status, "orderCreateTime", now(), "onlineTime", onlineTime,
                "bizType", bizType, "activationCode", activationCode, "payModeCode", payMode, "padCode", padCode);
        Backend.list("orders").add(order);
        return order;
    }

    // ---------------------------------------------------------------------------------------------- phones

    static Map<String, Object> ownPad(Backend.Req q, String padCode) {
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            if (!padCode.isEmpty() && padCode.equals(Backend.str(p.get("padCode")))) {
                return p;
            }
        }
        return null;
    }

    /** A new phone of the user (grade 1 paid, 2 trial) with that many days, in seed.json's pad shape; its padCode. */
    static String newPad(Backend.Req q, String grade, long days) {
        int id = 0;
        for (Map<String, Object> p : Backend.list("pads")) {
            try {
                id = Math.max(id, Integer.parseInt(Backend.str(p.get("padId"))));
            } catch (NumberFormatException ignored) {
                // another kind of id
            }
        }
        String padCode;
        int n = id;
        do {
            padCode = String.format("PAD%05d", ++n);
        } while (Backend.find("pads", "padCode", padCode) != null);
        Map<String, Object> pad = Backend.obj("userId", Backend.str(q.user.get("userId")), "padId", String.valueOf(id + 1),
                "padCode", padCode, "padName", "2".equals(grade) ? "Free trial phone" : "Cloud phone", "padGrade", grade,
                "padStatus", "1", "maintStatus", "0", "recoveryStatus", "1",
                "padType", "1", "padModel", "ARM", "controlProtocol", "2.0", "controlCode", "CTRL-LA",
                "videoCode", "VIDEO-LA", "roomName", room(q), "adPlayTime", "0");
        setLeft(pad, days * DAY);
        Backend.list("pads").add(pad);
        return padCode;
    }

    /**
     * Gives the phone that much time left (leftTimeInMilliSecond, which BackendPads.tick runs down and derives
     * expireTime and the other time fields from) and the flags the phone list shows.
     */
    static void setLeft(Map<String, Object> pad, long left) {
        pad.put("leftTimeInMilliSecond", String.valueOf(left));
        pad.put("expireFlag", left == 0 ? "1" : "0");
        pad.put("leftControlTime", String.valueOf(Math.min(left / 1000, "2".equals(pad.get("padGrade")) ? 3600 : 86400)));
        BackendPads.tick(pad);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---------------------------------------------------------------------------------------------- trials

    static String room(Backend.Req q) {
        String room = Backend.str(q.user.get("roomName"));
        return room.isEmpty() ? "LA" : room;
    }

    /** null if the user may get a trial phone now, else the refusal (3: had one; 4: none left in the room). */
    static Map<String, Object> trialRefusal(Backend.Req q) {
        boolean had = "1".equals(Backend.str(q.user.get("trialUsed")));
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            had |= "2".equals(Backend.str(p.get("padGrade")));
        }
        if (had) {
            return Backend.err(3, Backend.t(q, "You have already had a free trial phone", "你已領取過免費體驗雲手機"));
        }
        Map<String, Object> stock = Backend.find("trialStock", "roomName", room(q));
        if (stock == null || ((Number) stock.get("freeTrialPads")).longValue() <= 0) {
            return Backend.err(4, Backend.t(q, "Not enough trial phones, please try again later", "體驗雲手機不足，請稍後再試"));
        }
        return null;
    }

    /** A trial phone (1 day, grade 2) from the room's stock; its padCode. */
    static String giveTrial(Backend.Req q) {
        Map<String, Object> stock = Backend.find("trialStock", "roomName", room(q));
        stock.put("freeTrialPads", ((Number) stock.get("freeTrialPads")).longValue() - 1);
        q.user.put("trialUsed", "1");
        return newPad(q, "2", 1);
    }

    static Object checkPadProbation(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Map<String, Object> refusal = trialRefusal(q);
        return refusal != null ? refusal : Backend.ok(Backend.t(q, "You can get a free trial phone", "你可以領取免費體驗雲手機"));
    }

    /** Mails a 6-digit trial code to userEmail (good for 10 minutes, for this user). */
    static Object sendBindPadValidCode(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        String email = q.get("userEmail").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Backend.err(400, Backend.t(q, "Please enter a valid e-mail", "請輸入有效的郵箱"));
        }
        String code = String.format("%06d", Backend.random.nextInt(1000000));
        trialCodes.put(Backend.str(q.user.get("userId")), Backend.obj("email", email, "code", code,
                "time", System.currentTimeMillis()));
        Backend.mail(email, "Your free trial code", "Your code for a free trial cloud phone: " + code
                + " (valid for 10 minutes)");
        return Backend.ok(Backend.t(q, "The code has been sent to your e-mail", "驗證碼已發送到你的郵箱"));
    }

    /** A trial phone for the code mailed to this user (and e-mail, when given). */
    static Object bindPad(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Map<String, Object> sent = trialCodes.get(Backend.str(q.user.get("userId")));
        if (sent == null || !sent.get("code").equals(q.get("code").trim())
                || System.currentTimeMillis() - (Long) sent.get("time") > CODE_LIFE
                || !q.get("email").isEmpty() && !q.get("email").trim().equalsIgnoreCase(Backend.str(sent.get("email")))) {
            return Backend.err(400, Backend.t(q, "Incorrect or expired code", "驗證碼錯誤或已過期"));
        }
        Map<String, Object> refusal = trialRefusal(q);
        if (refusal != null) {
            return refusal;
        }
        trialCodes.remove(Backend.str(q.user.get("userId")));
        String padCode = giveTrial(q);
        return Backend.ok(Backend.t(q, "Your free trial phone " + padCode + " is ready", "免費體驗雲手機 " + padCode + " 已就緒"));
    }

    /** A trial phone at once for a Google or Facebook account (fields google / facebook); answers its padCode. */
    static Object thirdBindPad(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        if (Backend.str(q.user.get("google")).isEmpty() && Backend.str(q.user.get("facebook")).isEmpty()) {
            return Backend.err(400, Backend.t(q, "Please verify your e-mail to get a trial phone", "請先驗證郵箱"));
        }
        Map<String, Object> refusal = trialRefusal(q);
        return refusal != null ? refusal : Backend.ok(giveTrial(q));
    }

    // ------------------------------------------------------------------------------------------ agent shop

    /** Pictures of a page (moduleCode), from the pictures collection. */
    static Object getPicture(Backend.Req q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : Backend.list("pictures")) {
            if (q.get("moduleCode").equals(Backend.str(p.get("moduleCode")))) {
                out.add(p);
            }
        }
        return Backend.ok(out);
    }

    /** The goods page picture (a PNG: a blue panel with a white band). */
    static Object getGoodsPicture(Backend.Req q) throws Exception {
        BufferedImage img = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 360; x++) {
                img.setRGB(x, y, y > 80 && y < 120 ? 0xffffff : 0x1e88e5);
            }
        }
        return Backend.png(img);
    }


    static Object countFailTime(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        return Backend.ok(fails(q));
    }

    static long fails(Backend.Req q) {
        Object n = q.user.get("activationFails");
        return n == null ? 0 : ((Number) n).longValue();
    }

    /**
     * Redeems an exchange code (code; bizType 0 new phone, 1 with padCode extends it). From 3 failures on, validCode
     * must be an image code drawn by getActivationImage. A wrong code counts a failure; a good one clears them.
     */
    static Object checkActivationCode(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        if (fails(q) >= 3 && !takeImageCode(q.get("validCode").trim())) {
            return Backend.err(2, Backend.t(q, "Incorrect picture code", "圖片驗證碼錯誤"));
        }
        Map<String, Object> code = Backend.find("exchangeCodes", "code", q.get("code").trim().toUpperCase());
        if (code == null || !"0".equals(Backend.str(code.get("used")))) {
            q.user.put("activationFails", fails(q) + 1);
            return Backend.err(1, Backend.t(q, "Invalid exchange code", "兌換碼無效"));
        }
        String bizType = "1".equals(q.get("bizType")) ? "1" : "0";
        if ("1".equals(bizType) && ownPad(q, q.get("padCode")) == null) {
            return Backend.err(400, Backend.t(q, "This cloud phone is not yours", "該雲手機不屬於你"));
        }
        code.put("used", "1");
        q.user.put("activationFails", 0L);
        Map<String, Object> order = newOrder(q, bizType, 0, code.get("onlineTime"), "ACTIVATION_CODE",
                Backend.str(code.get("code")), "1".equals(bizType) ? q.get("padCode") : "", "0");
        deliver(q, order);
        return Backend.ok(order.get("padCode"));
    }

    static boolean takeImageCode(String text) {
        for (Map<String, Object> c : imageCodes) {
            if (c.get("code").equals(text) && System.currentTimeMillis() - (Long) c.get("time") < CODE_LIFE) {
                imageCodes.remove(c);
                return true;
            }
        }
        return false;
    }

    /** 3x5 glyphs of the digits, a row of 3 bits each. */
    static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** A fresh 4-digit image code, drawn as a PNG (each image code is good once, for 10 minutes). */
    static Object getActivationImage(Backend.Req q) throws Exception {
        String code = String.format("%04d", Backend.random.nextInt(10000));
        imageCodes.add(Backend.obj("code", code, "time", System.currentTimeMillis()));
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 120; x++) {
                int i = (x - 8) / 28;
                int gx = (x - 8) % 28 / 6;
                int gy = (y - 5) / 6;
                boolean ink = x >= 8 && i < 4 && gx < 3 && y >= 5 && gy < 5
                        && (DIGITS[code.charAt(i) - '0'][gy] >> (2 - gx) & 1) == 1;
                img.setRGB(x, y, ink ? 0x202020 : 0xf0f0f0);
            }
        }
        return Backend.png(img);
    }

    /** The newest image code, as a reader of the picture sees it (for tests, like /stub/outbox). */
    static Object activationImageText(Backend.Req q) {
        return Backend.ok(imageCodes.isEmpty() ? "" : imageCodes.get(imageCodes.size() - 1).get("code"));
    }
}
