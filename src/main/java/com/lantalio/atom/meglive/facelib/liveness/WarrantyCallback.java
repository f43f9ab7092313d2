package com.lantalio.atom.meglive.facelib.liveness;

/**
 * Hands the authorization outcome back to the presenter.
 */
class WarrantyCallback {
    final LivenessPresenter presenter;

    WarrantyCallback(LivenessPresenter presenter) {
        this.presenter = presenter;
    }

    void onResult(boolean granted) {
        presenter.doWarrantyResult(granted);
    }
}
