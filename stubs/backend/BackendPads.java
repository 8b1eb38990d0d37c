import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * the cloud-phone list and main screen: pads, user info, commands, screenshots, notices, config, tasks, gather reports.
 */
final class BackendPads {

    private BackendPads() {
    }

    static void routes(Map<String, Backend.Handler> r) {
    }
}
