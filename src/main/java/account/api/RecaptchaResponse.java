/*
 * Gson model for the decoded recaptcha payload: a token under recaptcha, a key under key and a msg
 * text, with status inherited from StatusResponse.
 */
package account.api;

import app.crypto.model.StatusResponse;
import com.google.gson.annotations.SerializedName;

public class RecaptchaResponse extends StatusResponse {
    @SerializedName("recaptcha")
    public String recaptchaToken;

    @SerializedName("key")
    public String recaptchaKey;

    @SerializedName("msg")
    public String message;

    public String getRecaptchaKey() {
        return recaptchaKey;
    }

    public String getMessage() {
        return message;
    }

    public String getRecaptchaToken() {
        return recaptchaToken;
    }
}
