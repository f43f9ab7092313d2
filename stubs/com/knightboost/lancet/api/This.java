// Stand-in for Lancet's runtime class com.knightboost.lancet.api.This (Lancet is a build-time
// bytecode weaver that no registry serves). Without the weaver nothing replaces these calls with
// the hooked call's target object, so reaching one means a hook ran un-woven: it fails loudly.
package com.knightboost.lancet.api;

public final class This {
    private This() {
    }

    public static Object get() {
        throw new UnsupportedOperationException("Lancet hook called without weaving");
    }
}
