/*
 * Lets a module supply a per-page JSON summary string.
 */
package ctrip.business.performance;

public interface CTMonitorPageSummary {

    String getPageSummaryData();

}
