package account.api;

import app.crypto.model.StatusResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Config payload. lazyLoad stays null when the response has no "lazy_load" key.
 */
public class ConfigResponse extends StatusResponse {
    @SerializedName("lazy_load")
    public LazyLoadConfig lazyLoad;


    public LazyLoadConfig getLazyLoad() {
        return lazyLoad;
    }

    public static class LazyLoadConfig {
        public LazyLoadEntry getItem() {
            throw null;
        }
    }

    public static class LazyLoadEntry {
    }

    /**
     * One config entry. The JSON key "mcc" maps to mobileCountryCode.
     */
    public static class ConfigItem {
        @SerializedName("code")
        public String code;

        @SerializedName("mcc")
        public String mobileCountryCode;

        @SerializedName("name")
        public String name;

        public String getCode() {
            return code;
        }

        public String getMobileCountryCode() {
            return mobileCountryCode;
        }

        public String getName() {
            return name;
        }
    }
}
