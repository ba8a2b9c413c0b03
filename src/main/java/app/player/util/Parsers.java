package app.player.util;

/**
 * Reads the numbers a player page reports as text. Values that are not numbers give 0.
 */
public final class Parsers {

    private Parsers() {
    }

    /**
     * A decimal value is truncated, so "12.8" gives 12.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }

    public static float parseFloat(String value) {
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
