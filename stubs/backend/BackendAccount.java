import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * account screens: avatar, messages, coupons, orders, fault feedback, share.
 */
final class BackendAccount {

    private BackendAccount() {
    }

    static void routes(Map<String, Backend.Handler> r) {
    }
}
