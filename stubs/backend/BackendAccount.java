import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * account screens: user info and avatar, notices (also read by the main screen), coupons, orders, fault feedback.
 *
 * Avatars: upload/uploadUserHeadImage keeps the picture (part scriptFile, JPEG or PNG) in memory and sets the account's
 * imageUrl to the address this stand-in serves it at (upload/headImage.html?id=N on the host the upload came to).
 * Collections: notices, coupons, orders (seed.json), faultTypes ({classId, className, classNameZh}), faults (saved
 * feedback). A coupon of status "0" whose couponExpiredTimeStr (yyyy-MM-dd) has passed is answered as "2" (expired).
 * Orders are paged by pageNo, ORDER_PAGE_SIZE a page, newest first; totalPage is 0 without orders.
 * Operator endpoints (as the server's console would): /stub/notice (email, title, content) posts a notice to a user;
 * /stub/records (collection, email) lists a user's records of a collection (e.g. faults, uploads).
 */
final class BackendAccount {

    static final int ORDER_PAGE_SIZE = 10;
    static final Pattern EMAIL = Pattern.compile("\\w+(\\.\\w+)*@\\w+(\\.\\w+)+");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Uploaded avatars by id (the id in their address). */
    static final Map<String, byte[]> HEAD_IMAGES = new HashMap<>();

    private BackendAccount() {
    }

    static void routes(Map<String, Backend.Handler> r) {
        r.put("/osfingerauth/user/getUserInfo.html", BackendAccount::getUserInfo);
        r.put("/osfingerupload/upload/uploadUserHeadImage.html", BackendAccount::uploadUserHeadImage);
        r.put("/osfingerupload/upload/headImage.html", BackendAccount::headImage);
        r.put("/osfingerauth/userNotice/getUserNoticePage.html", BackendAccount::getUserNoticePage);
        r.put("/osfingerauth/notice/updateUserNotice.html", BackendAccount::updateUserNotice);
        r.put("/osfingerauth/coupon/getCouponList.html", BackendAccount::getCouponList);
        r.put("/osfingerauth/order/getOrders.html", BackendAccount::getOrders);
        r.put("/osfingerauth/geFault/getFaultList.html", BackendAccount::getFaultList);
        r.put("/osfingerauth/fault/saveFault.html", BackendAccount::saveFault);
        r.put("/stub/notice", BackendAccount::postNotice);
        r.put("/stub/records", BackendAccount::records);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user's records of the collection, newest first by the time field, without their userId. */
    static List<Map<String, Object>> newestFirst(String collection, String timeField, Backend.Req q) {
        List<Map<String, Object>> mine = Backend.owned(collection, q);
        mine.sort(Comparator.comparing((Map<String, Object> m) -> Backend.str(m.get(timeField))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : mine) {
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.remove("userId");
            out.add(c);
        }
        return out;
    }

    /** SettingActivity / MainActivity: the signed-in user's e-mail and avatar address ("" without one). */
    static Object getUserInfo(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        return Backend.ok(Backend.obj("userId", Backend.str(q.user.get("userId")),
                "userEmail", Backend.str(q.user.get("userEmail")), "imageUrl", Backend.str(q.user.get("imageUrl"))));
    }

    /** The new avatar (part scriptFile, a JPEG or PNG picture): kept, and the account's imageUrl points at it. */
    static Object uploadUserHeadImage(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Backend.Upload file = q.files.get("scriptFile");
        byte[] d = file == null ? new byte[0] : file.data;
        boolean jpeg = d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8;
        boolean png = d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G';
        if (!jpeg && !png) {
            return Backend.err(400, Backend.t(q, "Please choose a picture", "請選擇圖片"));
        }
        String id = String.valueOf(HEAD_IMAGES.size() + 1);
        HEAD_IMAGES.put(id, d);
        String url = "http://" + (q.host.isEmpty() ? "api.service.example" : q.host)
                + "/osfingerupload/upload/headImage.html?id=" + id;
        q.user.put("imageUrl", url);
        return Backend.ok(Backend.obj("imageUrl", url));
    }

    /** The avatar picture of an imageUrl (its bytes), or an error answer for an unknown id. */
    static Object headImage(Backend.Req q) {
        byte[] d = HEAD_IMAGES.get(q.get("id"));
        return d != null ? d : Backend.err(404, "No such picture");
    }

    /** pageNum, pageSize (optional; without pageSize all): the user's notices, newest first. */
    static Object getUserNoticePage(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        List<Map<String, Object>> all = newestFirst("notices", "createTime", q);
        int size = num(q.get("pageSize"), 0);
        int from = size <= 0 ? 0 : Math.min(Math.max(0, num(q.get("pageNum"), 1) - 1) * size, all.size());
        int to = size <= 0 ? all.size() : Math.min(from + size, all.size());
        return Backend.ok(new ArrayList<>(all.subList(from, to)));
    }

    /** userNoticeId (empty: any of the user's with that noticeId), noticeId: marks the user's notice read. */
    static Object updateUserNotice(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        for (Map<String, Object> n : Backend.owned("notices", q)) {
            boolean id = q.get("userNoticeId").isEmpty() || q.get("userNoticeId").equals(Backend.str(n.get("userNoticeId")));
            if (id && q.get("noticeId").equals(Backend.str(n.get("noticeId")))) {
                n.put("userNoticeStatus", "1");
                return Backend.ok(Backend.t(q, "Read", "已讀"));
            }
        }
        return Backend.err(1, Backend.t(q, "No such notice", "沒有該公告"));
    }

    /** The user's coupons {couponList}, each with its state: "0" usable, "1" used, "2" expired. */
    static Object getCouponList(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        String today = LocalDate.now().toString();
        List<Map<String, Object>> list = newestFirst("coupons", "couponExpiredTimeStr", q);
        for (Map<String, Object> c : list) {
            String expires = Backend.str(c.get("couponExpiredTimeStr"));
            if ("0".equals(Backend.str(c.get("couponStatus"))) && !expires.isEmpty() && expires.compareTo(today) < 0) {
                c.put("couponStatus", "2");
            }
        }
        return Backend.ok(Backend.obj("couponList", list));
    }

    /** pageNo (from 1): a page of the user's orders {orderList, pageNo, totalPage, totalCount}, newest first. */
    static Object getOrders(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        List<Map<String, Object>> all = newestFirst("orders", "orderCreateTime", q);
        int pageNo = Math.max(1, num(q.get("pageNo"), 1));
        int totalPage = (all.size() + ORDER_PAGE_SIZE - 1) / ORDER_PAGE_SIZE;
        int from = Math.min((pageNo - 1) * ORDER_PAGE_SIZE, all.size());
        List<Map<String, Object>> page = new ArrayList<>(all.subList(from, Math.min(from + ORDER_PAGE_SIZE, all.size())));
        return Backend.ok(Backend.obj("orderList", page, "pageNo", pageNo, "totalPage", totalPage, "totalCount", all.size()));
    }

    /** The fault types [{className, classId}] in the request's language. */
    static Object getFaultList(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : Backend.list("faultTypes")) {
            out.add(Backend.obj("className", Backend.str(t.get(q.zh() ? "classNameZh" : "className")),
                    "classId", Backend.str(t.get("classId"))));
        }
        return Backend.ok(out);
    }

    /** labelId (a fault type), padCode ("" or one of the user's phones), content, contact (e-mail), contactType. */
    static Object saveFault(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        String padCode = q.get("padCode");
        if (Backend.find("faultTypes", "classId", q.get("labelId")) == null) {
            return Backend.err(1, Backend.t(q, "Please choose the type of fault", "請選擇故障類型"));
        }
        if (!padCode.isEmpty() && !ownsPad(q, padCode)) {
            return Backend.err(2, Backend.t(q, "No such cloud phone", "沒有該雲手機"));
        }
        if (!EMAIL.matcher(q.get("contact").trim()).matches()) {
            return Backend.err(3, Backend.t(q, "Please enter your e-mail", "請輸入郵箱"));
        }
        if (q.get("content").trim().isEmpty()) {
            return Backend.err(4, Backend.t(q, "Please describe the fault", "請描述故障"));
        }
        Backend.list("faults").add(Backend.obj("faultId", String.valueOf(Backend.list("faults").size() + 1),
                "userId", Backend.str(q.user.get("userId")), "labelId", q.get("labelId"), "padCode", padCode,
                "content", q.get("content").trim(), "contact", q.get("contact").trim(), "contactType", q.get("contactType"),
                "createTime", LocalDateTime.now().format(TIME)));
        return Backend.ok(Backend.t(q, "Thank you, we received your report", "感謝您的反饋"));
    }

    static boolean ownsPad(Backend.Req q, String padCode) {
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            if (padCode.equals(Backend.str(p.get("padCode")))) {
                return true;
            }
        }
        return false;
    }

    /** Operator: posts an unread notice (email, title, content) to the user; answers its userNoticeId. */
    static Object postNotice(Backend.Req q) {
        Map<String, Object> a = Backend.account(q.get("email"));
        if (a == null || q.get("content").trim().isEmpty()) {
            return Backend.err(1, "No such account, or no content");
        }
        long max = 0;
        for (Map<String, Object> n : Backend.list("notices")) {
            max = Math.max(max, Math.max(num(Backend.str(n.get("userNoticeId")), 0), num(Backend.str(n.get("noticeId")), 0)));
        }
        Backend.list("notices").add(Backend.obj("userId", Backend.str(a.get("userId")), "userNoticeId", max + 1,
                "noticeId", max + 2, "noticeTitle", q.get("title"), "noticeContent", q.get("content"),
                "createTime", LocalDateTime.now().format(TIME), "popStatus", "0", "userNoticeStatus", "0"));
        return Backend.ok(max + 1);
    }

    /** Operator: the user's (email) records of the collection, oldest first. */
    static Object records(Backend.Req q) {
        Map<String, Object> a = Backend.account(q.get("email"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : Backend.list(q.get("collection"))) {
            if (a != null && Backend.str(a.get("userId")).equals(Backend.str(f.get("userId")))) {
                out.add(f);
            }
        }
        return Backend.ok(out);
    }
}
