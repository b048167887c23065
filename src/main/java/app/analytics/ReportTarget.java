package app.analytics;

public final class ReportTarget {

    // The analytics collector's address, set by the system property analytics.report.target.
    public static String get() {
        return System.getProperty("analytics.report.target", "http://127.0.0.1:8080/report");
    }
}
