package app.util2;

import java.util.List;
import java.util.Random;

/**
 * Picks entries of a list at random, e.g. the next search hint.
 */
public class CyclicPicker {

    private static final Random RANDOM = new Random();

    /**
     * A random entry; null for an empty list.
     */
    public static <T> T pick(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(RANDOM.nextInt(list.size()));
    }
}
