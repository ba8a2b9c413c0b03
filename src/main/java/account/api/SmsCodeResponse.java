/*
 * Gson model for the send-code reply: the server's msg text on top of the status from
 * StatusResponse.
 */
package account.api;

import app.crypto.model.StatusResponse;
import com.google.gson.annotations.SerializedName;

public class SmsCodeResponse extends StatusResponse {
    @SerializedName("msg")
    public String message;

    public String getMessage() {
        return message;
    }
}
