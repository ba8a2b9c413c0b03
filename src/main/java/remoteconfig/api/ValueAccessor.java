/*
 * Reads one config value as a string, boolean or number, or as a possibly null object of a given
 * class.
 */
package remoteconfig.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueAccessor {
    @NotNull
    String getString();

    boolean getBoolean();

    double getDouble();

    long getLong();

    int getInt();

    @Nullable
    <T> T getObject(@NotNull Class<T> clazz);
}
