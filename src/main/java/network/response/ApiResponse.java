/*
 * Gson target whose JSON data member is deserialized into the typed data field.
 */
package network.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @SerializedName("data")
    public T data;

    /** data实体 */
    public T getData() {
        return data;
    }
}
