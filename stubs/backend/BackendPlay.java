import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * playing a cloud phone: speed info, control/video nodes, control failure reports.
 */
final class BackendPlay {

    private BackendPlay() {
    }

    static void routes(Map<String, Backend.Handler> r) {
    }
}
