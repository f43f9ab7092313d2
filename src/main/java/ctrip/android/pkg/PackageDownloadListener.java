package ctrip.android.pkg;

import java.util.List;

/** Result of downloading (and installing) one or several packages; error is null on success. */
public abstract class PackageDownloadListener {
    private volatile boolean invoked;

    public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
        invoked = true;
    }

    /** Whether a result was already handed to this listener (a subclass calls super after checking). */
    public boolean isInvoked() {
        return invoked;
    }

    public void onPackagesDownloadCallback(List<PackageModel> packageModels, List<Error> errors) {
    }
}
