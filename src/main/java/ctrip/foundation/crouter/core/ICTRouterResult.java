package ctrip.foundation.crouter.core;

/** Receives the outcome of a routed request (see {@link ICTRouterCompleteListener}). */
public interface ICTRouterResult {
}
