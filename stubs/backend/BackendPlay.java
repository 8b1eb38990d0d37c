import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * playing a cloud phone: speed info, control/video nodes, control failure reports.
 *
 * The control and video nodes of seed.json ("controls", "videos"; a node with "down":"1" is one that does not
 * answer) listen on Backend.bind at their ports. A control node also speaks the line protocol the native player
 * stand-in (stubs/native/libredfinger2.0.c) uses: "PLAY padCode userId session" is answered "OK seconds" (the
 * pad's control time left), "EXPIRED" (not a live session) or "DENIED" (not the user's pad); then each "PING"
 * gets "PONG"; when the player hangs up, the seconds played are taken off the pad's leftControlTime.
 */
final class BackendPlay {

    private BackendPlay() {
    }

    static void routes(Map<String, Backend.Handler> r) {
        r.put("/osfingerauth/pad/sendSpeedInfo.html", BackendPlay::sendSpeedInfo);
        r.put("/gatherControlFail", BackendPlay::gatherControlFail);
        r.put("/gatherRequestFail", BackendPlay::gatherRequestFail);
        r.put("/stub/playReports", BackendPlay::playReports);
        Thread t = new Thread(BackendPlay::openNodes, "nodes");
        t.setDaemon(true);
        t.start();
    }

    /** PlayFragment, first delay sample of a session: padCode, connectTime (ms); kept in "speedInfos". */
    static Object sendSpeedInfo(Backend.Req q) {
        if (q.user == null || Backend.find("pads", "padCode", q.get("padCode")) == null) {
            return Backend.err(400, Backend.t(q, "Unknown cloud phone", "未知的雲手機"));
        }
        Backend.list("speedInfos").add(Backend.obj("userId", q.get("userId"), "padCode", q.get("padCode"),
                "connectTime", q.get("connectTime")));
        return Backend.ok("");
    }

    /** NetworkReportedHelper: errCode, padCode, controlIp, controlPort, roomName; kept in "gatherReports". */
    static Object gatherControlFail(Backend.Req q) {
        return gather(q, "control", "padCode", "controlIp", "controlPort", "roomName");
    }

    /** NetworkReportedHelper: errCode, url; kept in "gatherReports". */
    static Object gatherRequestFail(Backend.Req q) {
        return gather(q, "request", "url");
    }

    static Object gather(Backend.Req q, String kind, String... fields) {
        if (q.get("errCode").isEmpty()) {
            return Backend.err(400, "errCode missing");
        }
        Map<String, Object> report = Backend.obj("kind", kind, "userId", q.get("userId"), "errCode", q.get("errCode"));
        for (String f : fields) {
            report.put(f, q.get(f));
        }
        Backend.list("gatherReports").add(report);
        return Backend.ok("");
    }

    /** What a reader of the stand-in's records sees: the speed infos and gather reports (padCode: only that pad's). */
    static Object playReports(Backend.Req q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String c : new String[]{"speedInfos", "gatherReports"}) {
            for (Map<String, Object> m : Backend.list(c)) {
                if (q.get("padCode").isEmpty() || q.get("padCode").equals(Backend.str(m.get("padCode")))) {
                    Map<String, Object> copy = Backend.obj("collection", c);
                    copy.putAll(m);
                    out.add(copy);
                }
            }
        }
        return Backend.ok(out);
    }

    /** Once main() has loaded the seed (and so set Backend.bind), listens at every node that is not down. */
    @SuppressWarnings("unchecked")
    static void openNodes() {
        try {
            while (!Backend.db.containsKey("controls") || !Backend.db.containsKey("videos")) {
                Thread.sleep(50);
            }
            List<Integer> control = new ArrayList<>();
            List<Integer> video = new ArrayList<>();
            synchronized (Backend.LOCK) {
                for (Map<String, Object> c : Backend.list("controls")) {
                    for (Map<String, Object> n : (List<Map<String, Object>>) c.get("controlInfoList")) {
                        if (!"1".equals(n.get("down"))) control.add(((Number) n.get("controlPort")).intValue());
                    }
                }
                for (Map<String, Object> v : Backend.list("videos")) {
                    for (Map<String, Object> n : (List<Map<String, Object>>) v.get("videoInfoList")) {
                        if (!"1".equals(n.get("down"))) video.add(((Number) n.get("videoPort")).intValue());
                    }
                }
            }
            for (int port : control) listen(port, true);
            for (int port : video) listen(port, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void listen(int port, boolean control) throws Exception {
        if (!control && port == 0) {
            return;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(Backend.bind, port), 50);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serveNode(s, control), "node-" + port);
                    c.setDaemon(true);
                    c.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "node-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** A video node only takes the connection; a control node runs the session protocol above. */
    static void serveNode(Socket s, boolean control) {
        String padCode = null;
        long start = 0;
        try (Socket socket = s) {
            if (!control) {
                while (socket.getInputStream().read() >= 0) {
                    // held open until the client hangs up
                }
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split(" ");
                String answer;
                if (w[0].equals("PING")) {
                    answer = "PONG";
                } else if (w[0].equals("PLAY") && w.length == 4) {
                    synchronized (Backend.LOCK) {
                        Map<String, Object> pad = Backend.find("pads", "padCode", w[1]);
                        if (!w[2].equals(Backend.sessions.get(w[3]))) {
                            answer = "EXPIRED";
                        } else if (pad == null || !w[2].equals(Backend.str(pad.get("userId")))) {
                            answer = "DENIED";
                        } else {
                            answer = "OK " + seconds(pad);
                            padCode = w[1];
                            start = System.currentTimeMillis();
                        }
                    }
                } else {
                    answer = "ERROR";
                }
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            // the player has gone
        } finally {
            if (padCode != null) {
                synchronized (Backend.LOCK) {
                    Map<String, Object> pad = Backend.find("pads", "padCode", padCode);
                    long used = (System.currentTimeMillis() - start) / 1000;
                    pad.put("leftControlTime", String.valueOf(Math.max(0, seconds(pad) - used)));
                }
            }
        }
    }

    static long seconds(Map<String, Object> pad) {
        try {
            return Long.parseLong(Backend.str(pad.get("leftControlTime")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
