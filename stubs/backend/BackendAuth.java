import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * sign-in, sign-up, password reset, third-party login, e-mail binding, version check.
 */
final class BackendAuth {

    private BackendAuth() {
    }

    static void routes(Map<String, Backend.Handler> r) {
    }
}
