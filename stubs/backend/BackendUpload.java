import java.util.Map;

/**
 * Part of the backend stand-in (see Backend.java): the endpoints of
 * uploading apps and files to a cloud phone.
 */
final class BackendUpload {

    private BackendUpload() {
    }

    static void routes(Map<String, Backend.Handler> r) {
    }
}
