import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * the cloud-phone list and main screen: pads, user info, commands, screenshots, notices, config, tasks
 * (the gather reports are BackendPlay's).
 *
 * A pad's remaining time is its leftTimeInMilliSecond, which runs down with the clock from the first time the pad is
 * read (a pad at 0 is expired: expireFlag "1"); days/hours/minutes/seconds are derived from it. Control and video
 * nodes are listed on this machine (Backend.bind). Screenshots are PNGs drawn from the pad's state and served by a
 * small HTTP listener of this process on Backend.bind (an ephemeral port). Account fields used here: crashLogPlan
 * ("invited": config asks to join the crash-log plan; "joined": logs are uploaded), crashAward, shareTaskTaken.
 */
final class BackendPads {

    private static final long DAY = 86400000L;
    /** The award for joining the crash-log plan: one day more on each running pad. */
    private static final long CRASH_AWARD_MS = DAY;
    /** When each pad record's time was last brought up to date. */
    private static final Map<Map<String, Object>, Long> TICKS = new IdentityHashMap<>();
    private static HttpServer images;

    private BackendPads() {
    }

    static void routes(Map<String, Backend.Handler> r) {
        r.put("/osfingerlogin/pad/getPadList.html", BackendPads::getPadList);
        r.put("/osfingerauth/pad/updateUserPadName.html", BackendPads::updateUserPadName);
        r.put("/osfingerauth/pad/padExpire.html", BackendPads::padExpire);
        r.put("/osfingerauth/config/getConfig.html", BackendPads::getConfig);
        r.put("/osfingerauth/user/getAgreeUploadCrashAward.html", BackendPads::getAgreeUploadCrashAward);
        r.put("/osfingerauth/tktask/receiveShareTask.html", BackendPads::receiveShareTask);
        r.put("/osfingercommand/command/screen.html", BackendPads::screen);
        r.put("/osfingercommand/command/reboot.html", BackendPads::reboot);
        r.put("/osfingercommand/command/resetPad.html", BackendPads::resetPad);
        r.put("/stub/user", BackendPads::stubUser);
    }

    static long num(Object o) {
        try {
            return Long.parseLong(Backend.str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Runs the pad's time down to now and derives the time fields and the expiry flags from it (too late: its last day). */
    static Map<String, Object> tick(Map<String, Object> pad) {
        long now = System.currentTimeMillis();
        Long last = TICKS.put(pad, now);
        long left = Math.max(0, num(pad.get("leftTimeInMilliSecond")) - (last == null ? 0 : now - last));
        pad.put("leftTimeInMilliSecond", String.valueOf(left));
        pad.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now + left)));
        if (left == 0) {
            pad.put("expireFlag", "1");
        }
        pad.put("isTooLate", left > 0 && left < DAY ? "1" : "0");
        long s = (left + 999) / 1000;
        pad.put("leftOnlineTime", String.valueOf(s / 86400));
        pad.put("leftTimeInHour", String.valueOf(s % 86400 / 3600));
        pad.put("leftTimeInMinute", String.valueOf(s % 3600 / 60));
        pad.put("leftTimeInSecond", String.valueOf(s % 60));
        return pad;
    }

    /** The user's pad of that code, brought up to date, or null. */
    static Map<String, Object> pad(Backend.Req q, String padCode) {
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            if (padCode.equals(Backend.str(p.get("padCode")))) {
                return tick(p);
            }
        }
        return null;
    }

    static Map<String, Object> node(Map<String, Object> record, String listKey) {
        Map<String, Object> out = Backend.obj();
        out.putAll(record);
        List<Object> infos = new ArrayList<>();
        for (Object o : (List<?>) record.get(listKey)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> info = Backend.obj();
            info.putAll((Map<String, Object>) o);
            info.computeIfPresent("controlIp", (k, v) -> Backend.bind);
            info.computeIfPresent("videoDomain", (k, v) -> Backend.bind);
            infos.add(info);
        }
        out.put(listKey, infos);
        return out;
    }

    /**
     * pageNum, pageSize: the user's pads with their time, isShowBombBox ("0" none, "1" one paid pad, "2" one trial
     * pad, "3" several pads near their end that the prompt has not been shown for), and the control and video nodes
     * those pads use.
     */
    static Object getPadList(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        List<Object> pads = new ArrayList<>();
        List<Map<String, Object>> late = new ArrayList<>();
        List<Object> controls = new ArrayList<>();
        List<Object> videos = new ArrayList<>();
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            tick(p);
            Map<String, Object> out = Backend.obj();
            out.putAll(p);
            out.remove("userId");
            pads.add(out);
            if ("1".equals(p.get("isTooLate")) && !"1".equals(p.get("padExpireReminded"))) {
                late.add(p);
            }
            Map<String, Object> c = Backend.find("controls", "controlCode", Backend.str(p.get("controlCode")));
            if (c != null && controls.stream().noneMatch(x -> ((Map<?, ?>) x).get("controlCode").equals(c.get("controlCode")))) {
                controls.add(node(c, "controlInfoList"));
            }
            Map<String, Object> v = Backend.find("videos", "videoCode", Backend.str(p.get("videoCode")));
            if (v != null && videos.stream().noneMatch(x -> ((Map<?, ?>) x).get("videoCode").equals(v.get("videoCode")))) {
                videos.add(node(v, "videoInfoList"));
            }
        }
        String bombBox = late.isEmpty() ? "0" : late.size() > 1 ? "3" : "2".equals(late.get(0).get("padGrade")) ? "2" : "1";
        return Backend.ok(Backend.obj("padList", page(q, pads), "isShowBombBox", bombBox, "controlList", controls,
                "videoList", videos));
    }

    static List<Object> page(Backend.Req q, List<Object> all) {
        int size = (int) num(q.get("pageSize"));
        int from = size <= 0 ? 0 : (int) Math.max(0, num(q.get("pageNum")) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), size <= 0 ? all.size() : Math.min(from + size, all.size())));
    }

    /** padCode, userPadName (1 to 12 characters after trimming). */
    static Object updateUserPadName(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Map<String, Object> p = pad(q, q.get("padCode"));
        String name = q.get("userPadName").trim();
        if (p == null) {
            return Backend.err(1, Backend.t(q, "No such cloud phone", "沒有該雲手機"));
        }
        if (name.isEmpty() || name.length() > 12) {
            return Backend.err(2, Backend.t(q, "The name must have 1 to 12 characters", "名稱須為1到12個字符"));
        }
        p.put("padName", name);
        return Backend.ok(Backend.t(q, "Renamed", "修改成功"));
    }

    /** The expiry prompt was shown: the pads near their end now are marked reminded. */
    static Object padExpire(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            if ("1".equals(tick(p).get("isTooLate"))) {
                p.put("padExpireReminded", "1");
            }
        }
        return Backend.ok(Backend.t(q, "Recorded", "已記錄"));
    }

    static Object getConfig(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        String plan = Backend.str(q.user.get("crashLogPlan"));
        return Backend.ok(Backend.obj("popCrashstatus", "invited".equals(plan) ? "1" : "0",
                "userUploadCrashStatus", "joined".equals(plan) ? "1" : "0"));
    }

    /** Joins the crash-log plan; the first time, each running pad of the user gets one day more. */
    static Object getAgreeUploadCrashAward(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        q.user.put("crashLogPlan", "joined");
        if ("1".equals(q.user.get("crashAward"))) {
            return Backend.err(1, Backend.t(q, "The award was already received", "已領取過獎勵"));
        }
        q.user.put("crashAward", "1");
        for (Map<String, Object> p : Backend.owned("pads", q)) {
            if (!"1".equals(tick(p).get("expireFlag"))) {
                p.put("leftTimeInMilliSecond", String.valueOf(num(p.get("leftTimeInMilliSecond")) + CRASH_AWARD_MS));
                tick(p);
            }
        }
        return Backend.ok(Backend.t(q, "Thank you! One day was added to your cloud phones",
                "謝謝！您的雲手機已增加一天"));
    }

    /** The share task: given once per account (0); answers 1 once it was taken. */
    static Object receiveShareTask(Backend.Req q) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        if ("1".equals(q.user.get("shareTaskTaken"))) {
            return Backend.err(1, Backend.t(q, "You have already taken this task", "您已領取過該任務"));
        }
        q.user.put("shareTaskTaken", "1");
        return Backend.ok(Backend.t(q, "Share task received", "已領取分享任務"));
    }

    /** A command may go to a running pad of the user only: its error, or null. */
    static Object refuse(Backend.Req q, Map<String, Object> p) {
        if (p == null) {
            return Backend.err(1, Backend.t(q, "No such cloud phone", "沒有該雲手機"));
        }
        if ("1".equals(p.get("expireFlag"))) {
            return Backend.err(2, Backend.t(q, "This cloud phone has expired", "該雲手機已過期"));
        }
        if ("1".equals(p.get("maintStatus"))) {
            return Backend.err(3, Backend.t(q, "This cloud phone is under maintenance", "該雲手機維護中"));
        }
        if ("0".equals(p.get("padStatus"))) {
            return Backend.err(4, Backend.t(q, "This cloud phone is offline", "該雲手機離線"));
        }
        return null;
    }

    /** padCode, rotate: the address of a PNG of the pad's screen now. */
    static Object screen(Backend.Req q) throws Exception {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Map<String, Object> p = pad(q, q.get("padCode"));
        Object refused = refuse(q, p);
        if (refused != null) {
            return refused;
        }
        return Backend.ok("http://" + Backend.bind + ":" + images().getAddress().getPort() + "/screen/"
                + p.get("padCode") + ".png?t=" + System.nanoTime());
    }

    static Object reboot(Backend.Req q) {
        return command(q, "rebootCount", "%s is rebooting", "%s 正在重啟");
    }

    static Object resetPad(Backend.Req q) {
        return command(q, "resetCount", "%s is being reset", "%s 正在重置");
    }

    static Object command(Backend.Req q, String counter, String en, String zh) {
        if (q.user == null) {
            return Backend.expired(q);
        }
        Map<String, Object> p = pad(q, q.get("padCode"));
        Object refused = refuse(q, p);
        if (refused != null) {
            return refused;
        }
        p.put(counter, num(p.get(counter)) + 1);
        return Backend.ok(String.format(Backend.t(q, en, zh), p.get("padCode")));
    }

    /** For tests (like /stub/outbox): email → that account's pads, notices, uploads and gather reports. */
    static Object stubUser(Backend.Req q) {
        Map<String, Object> a = Backend.account(q.get("email"));
        if (a == null) {
            return Backend.err(1, "No such account");
        }
        String id = Backend.str(a.get("userId"));
        Map<String, Object> out = Backend.obj("account", a);
        for (String c : new String[]{"pads", "notices", "uploads", "gatherReports"}) {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> r : Backend.list(c)) {
                if (id.equals(Backend.str(r.get("userId")))) {
                    l.add(r);
                }
            }
            out.put(c, l);
        }
        return Backend.ok(out);
    }

    // ---------------------------------------------------------------------------------------------- screenshots

    static synchronized HttpServer images() throws Exception {
        if (images == null) {
            System.setProperty("java.awt.headless", "true");
            images = HttpServer.create(new InetSocketAddress(Backend.bind, 0), 20);
            images.createContext("/screen/", BackendPads::serveScreen);
            images.setExecutor(Executors.newCachedThreadPool());
            images.start();
        }
        return images;
    }

    static void serveScreen(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/screen/".length());
            String code = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
            Map<String, Object> p;
            synchronized (Backend.LOCK) {
                p = Backend.find("pads", "padCode", code);
                p = p == null ? null : Backend.obj("padCode", code, "padName", p.get("padName"),
                        "rebootCount", num(p.get("rebootCount")), "resetCount", num(p.get("resetCount")));
            }
            if (p == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] png = draw(p);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** A phone screen: a colour of the pad's code, its code and name, and how often it was rebooted and reset. */
    static byte[] draw(Map<String, Object> p) throws Exception {
        BufferedImage img = new BufferedImage(180, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((p.get("padCode").hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 180, 320);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 180, 16);
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
            g.drawString(Backend.str(p.get("padCode")), 10, 60);
            g.drawString(Backend.str(p.get("padName")), 10, 80);
            g.drawString("reboots " + p.get("rebootCount") + ", resets " + p.get("resetCount"), 10, 100);
        } catch (Throwable noFonts) {
            // a machine without fonts: the colour alone tells the pads apart
        }
        g.dispose();
        return Backend.png(img);
    }
}
