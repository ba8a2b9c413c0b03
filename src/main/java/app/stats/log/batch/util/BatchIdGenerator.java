package app.stats.log.batch.util;

import java.util.UUID;

/**
 * Makes the id that marks the items of one list answer as one batch, for lists whose answer
 * carries none of its own.
 */
public final class BatchIdGenerator {

    private BatchIdGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
