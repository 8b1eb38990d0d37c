import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * buying and renewing: goods, orders, PayPal confirmation, trials, exchange codes.
 */
final class BackendPay {

    private BackendPay() {
    }

    static void routes(Map<String, Backend.Handler> r) {
    }
}
