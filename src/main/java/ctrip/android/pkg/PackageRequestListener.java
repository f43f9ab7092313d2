package ctrip.android.pkg;

import java.util.ArrayList;

/** Result of asking the package service for the newest packages; error is null on success. */
public interface PackageRequestListener {
    void onPackageRequestCallback(ArrayList<PackageModel> packageModels, Error error);
}
