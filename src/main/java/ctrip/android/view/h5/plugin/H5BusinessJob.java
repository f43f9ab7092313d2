package ctrip.android.view.h5.plugin;

/**
 * The business-job base under its older name, kept for the jobs written against it (pay, call,
 * CRN): one type, so the web and CRN dispatchers reach the same job.
 */
public abstract class H5BusinessJob extends ctrip.common.hybrid.pluginv2.H5BusinessJob {
}
