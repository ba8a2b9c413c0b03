/*
 * Gson model for the decoded login config: the lazy_load object nests an item whose value is a
 * list of entries, each holding code, mcc and name strings.
 */
package account.api;

import app.crypto.model.StatusResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigResponse extends StatusResponse {
    /**
     * Gson leaves absent keys null, so any level of this chain may be null when the payload omits
     * it.
     */
    @SerializedName("lazy_load")
    public LazyLoadConfig lazyLoad;


    public LazyLoadConfig getLazyLoad() {
        return lazyLoad;
    }

    /** The "lazy_load" section: its "item" holds the country list. */
    public static class LazyLoadConfig {
        @SerializedName("item")
        public LazyLoadEntry item;

        public LazyLoadEntry getItem() {
            return item;
        }
    }

    public static class LazyLoadEntry {
        @SerializedName("value")
        public List<ConfigItem> value;

        public List<ConfigItem> getValue() {
            return value;
        }
    }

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
