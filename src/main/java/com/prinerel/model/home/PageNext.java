/*
 * Describes the request for the next page of a home feed. It holds a URL-encoded path, a map of
 * query arguments that Gson fills from "url" and "args", and a hasMore flag. Card id and type are
 * read from the argument map. The path is decoded each time it is read.
 */
package com.prinerel.model.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

public final class PageNext implements Serializable {

    @SerializedName("url")
    public String mPath = "";
    @SerializedName("args")
    public HashMap<String, String> mParams = new HashMap<>();
    /**
     * 是否有下一页数据
     */
    @Expose
    public boolean hasMore = true;

    /**
     * Parses the "cardId" argument. "12" gives 12, and a missing key or a null map gives 0. Text
     * that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public final int getCardId() {
        String cardId = null;
        HashMap<String, String> params = this.mParams;
        if (params != null) {
            cardId = params.get("cardId");
        }
        return cardId != null ? Integer.parseInt(cardId) : 0;
    }

    public final String getCardType() {
        HashMap<String, String> params = this.mParams;
        String cardType = null;
        if (params != null) {
            cardType = params.get("cardType");
        }
        // A missing "cardType" argument or a null map gives "", not null.
        return cardType != null ? cardType : "";
    }

    public final boolean getHasMore() {
        return this.hasMore;
    }

    public final HashMap<String, String> getMParams() {
        return this.mParams;
    }

    public final String getMPath() {
        try {
            // Decodes on every call and leaves the stored field encoded. For example, "a%2Fb+c"
            // becomes "a/b c", and a bad escape such as "%zz" makes URLDecoder throw
            // IllegalArgumentException.
            String decode = URLDecoder.decode(this.mPath, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(decode, "URLDecoder.decode(field, \"UTF-8\")");
            return decode;
        } catch (Throwable throwable) {
            // Rethrows the checked UnsupportedEncodingException from decode without declaring it.
            throw sneakyThrow(throwable);
        }
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setMParams(HashMap<String, String> params) {

        this.mParams = params;
    }

    public final void setMPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.mPath = path;
    }

    public String toString() {
        // Uses the decoded path, so toString can throw on the same input that getMPath rejects.
        return "PageNext(mPath='" + getMPath() + "', mParams=" + this.mParams + ")";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
