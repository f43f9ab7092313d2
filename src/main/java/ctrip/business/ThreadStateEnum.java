package ctrip.business;

/** State of a request's thread, keyed by its token in {@link ThreadStateManager}. */
public enum ThreadStateEnum {
    activite, cancel, finish
}
