/*
 * Static report methods taking strings or a long, discarding them.
 */
package app.stat.report;

public class ReportStubExtra {
  public static void noopReportTriple(String event, String key, String value) {}

  public static void noopReportLong(long value) {}
}
