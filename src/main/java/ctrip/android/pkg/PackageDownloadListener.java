package ctrip.android.pkg;

import java.util.List;

/** Result of downloading (and installing) one or several packages; error is null on success. */
public abstract class PackageDownloadListener {
    public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
    }

    public void onPackagesDownloadCallback(List<PackageModel> packageModels, List<Error> errors) {
    }
}
