/*
 * Holds a statistics value template with an "{A}" placeholder in a public, non-final static field.
 */
package app.core2;

public final class StatsTemplate {
  public static String template = "11_4_{A}_0_0";
}
