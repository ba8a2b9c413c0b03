/*
 * Static report methods that accept arguments and discard them.
 */
package app.stat.report;

public class ReportStub {
  public static void noopReport(String event) {}
  public static void noopReportPair(String event, String value) {}
}
