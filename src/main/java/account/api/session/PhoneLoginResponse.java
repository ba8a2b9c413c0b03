/*
 * Gson model for the decoded phone-login payload: the userInfo object as a GameCenterUser, which
 * PhoneLoginRequest also fills with the raw decoded text, and a msg string.
 */
package account.api.session;

import app.crypto.model.StatusResponse;
import com.belsanex.login.model.GameCenterUser;
import com.google.gson.annotations.SerializedName;

public class PhoneLoginResponse extends StatusResponse {
    @SerializedName("userInfo")
    public GameCenterUser user;

    @SerializedName("msg")
    public String message;

    public GameCenterUser getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
