package ctrip.business.performance;

/**
 * One monitor of CTMonitor, started once all configured modules are built.
 */
public interface CTMonitorModule {
    void start();

    void stop();
}
