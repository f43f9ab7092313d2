/*
 * Carries the selector's config, empty state, event listener and selected-media manager, all fixed
 * when the object is built from a Builder. Builder setters return the builder so calls can be
 * chained. build() copies the four current references into a new params object, so later setter
 * calls don't change params that were already built. Any field that was never set stays null.
 */
package ctrip.base.ui.mediatools.selector.model;

import ctrip.base.ui.mediatools.selector.SelectedMediaInfoListManager;
import ctrip.base.ui.mediatools.selector.list.CTMediaListSelectorEmptyState;
import ctrip.base.ui.mediatools.selector.listener.OnMediaSelectorEventListener;

public class CTMediaSelectorParams {
    private final CTMediaSelectorConfig config;
    private final CTMediaListSelectorEmptyState emptyState;
    private final OnMediaSelectorEventListener listener;
    private final SelectedMediaInfoListManager selectedMediaInfoListManager;

    /**
     * Reads the builder's private fields directly, which is allowed because Builder is nested in
     * this class. A null builder throws NullPointerException.
     */
    public CTMediaSelectorParams(Builder builder) {
        config = builder.config;
        selectedMediaInfoListManager = builder.selectedMediaInfoListManager;
        emptyState = builder.emptyState;
        listener = builder.listener;
    }

    public CTMediaSelectorConfig getConfig() {
        return config;
    }

    public CTMediaListSelectorEmptyState getEmptyState() {
        return emptyState;
    }

    public OnMediaSelectorEventListener getEventListener() {
        return listener;
    }

    public SelectedMediaInfoListManager getSelectedMediaInfoListManager() {
        return selectedMediaInfoListManager;
    }

    public static class Builder {
        private CTMediaSelectorConfig config;
        private SelectedMediaInfoListManager selectedMediaInfoListManager;
        private CTMediaListSelectorEmptyState emptyState;
        private OnMediaSelectorEventListener listener;

        /**
         * Each call makes a new object from the builder's current values, so one builder can
         * produce several params objects.
         */
        public CTMediaSelectorParams build() {
            return new CTMediaSelectorParams(this);
        }

        public Builder setConfig(CTMediaSelectorConfig config) {
            this.config = config;
            return this;
        }

        public Builder setEmptyState(CTMediaListSelectorEmptyState emptyState) {
            this.emptyState = emptyState;
            return this;
        }

        public Builder setEventListener(OnMediaSelectorEventListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectedMediaInfoListManager(SelectedMediaInfoListManager selectedMediaInfoListManager) {
            this.selectedMediaInfoListManager = selectedMediaInfoListManager;
            return this;
        }
    }
}
