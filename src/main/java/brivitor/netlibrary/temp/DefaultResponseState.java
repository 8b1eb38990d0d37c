/*
 * Supplies fixed status codes for IResponseState: 0 for success, and 10001 through 10006 for
 * token, login, timestamp and signature errors.
 */
package brivitor.netlibrary.temp;

import java.util.List;

public class DefaultResponseState implements IResponseState {
    @Override
    public int httpSuccess() {
        return 0;
    }

    @Override
    public int accessTokenExpired() {
        return 10001;
    }

    @Override
    public int refreshTokenExpired() {
        return 10002;
    }

    @Override
    public int otherPhoneLogin() {
        return 10003;
    }

    @Override
    public int timestampError() {
        return 10004;
    }

    @Override
    public int noAccessToken() {
        return 10005;
    }

    @Override
    public int signError() {
        return 10006;
    }

    @Override
    public List<Integer> otherError() {
        // Returns null rather than an empty list, so callers must handle a missing list.
        return null;
    }
}
