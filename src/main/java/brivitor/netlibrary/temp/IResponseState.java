package brivitor.netlibrary.temp;

import java.util.List;

public interface IResponseState {

    /**
     *@Description Http request success flag
     */
    int httpSuccess();

    /**
     *@Description Access token expired
     */
    int accessTokenExpired();

    /**
     *@Description Refresh token expired
     */
    int refreshTokenExpired();

    /**
     *@Description Logged in elsewhere
     */
    int otherPhoneLogin();

    /**
     *@Description timestamp is invalid
     */
    int timestampError();

    /**
     *@Description no access_token
     */
    int noAccessToken();

    /**
     *@Description Signature error
     */
    int signError();

    /**
     *@Description Other customization error
     */
    List<Integer> otherError();
}
