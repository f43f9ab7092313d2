// Stand-in for Lancet's runtime class com.knightboost.lancet.api.Origin (Lancet is a build-time
// bytecode weaver that no registry serves). Without the weaver nothing replaces these calls with
// the original method, so reaching one means a hook ran un-woven: it fails loudly.
package com.knightboost.lancet.api;

public final class Origin {
    private Origin() {
    }

    public static <T> T call() {
        throw new UnsupportedOperationException("Lancet hook called without weaving");
    }

    public static void callVoid() {
        throw new UnsupportedOperationException("Lancet hook called without weaving");
    }
}
