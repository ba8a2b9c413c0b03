/*
 * Holds one rule in three public fields. They are filled either by the constructor or by Gson,
 * which maps the JSON keys class, method and level onto them through the SerializedName
 * annotations.
 */
package app.browser;

import com.google.gson.annotations.SerializedName;

public final class ClassRule {
    @SerializedName("class")
    public String className;
    @SerializedName("method")
    public String methodName;
    @SerializedName("level")
    public int level;

    public final String getClassName() {
        return this.className;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getMethodName() {
        return this.methodName;
    }

    public ClassRule(String className, String methodName, int level) {
        this.className = className;
        this.methodName = methodName;
        this.level = level;
    }
}
