package ctrip.business.cityselector.custom;

import ctrip.business.cityselector.data.CTCitySelectorModel;

/**
 * Loads the selector's city data (a host may supply one; the default hands on the config's model).
 */
public interface CTCitySelectorCityDataDownloader {

    void start(Callback callback);

    void stop();

    interface Callback {
        void onResult(Status status, CTCitySelectorModel model);
    }

    enum Status {
        SUCCESS,
        FAIL
    }
}
