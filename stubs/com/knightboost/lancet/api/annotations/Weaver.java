// Stand-in for Lancet's weaving annotation com.knightboost.lancet.api.annotations.Weaver
// (build-time weaver, not served): marks a class of hooks.
package com.knightboost.lancet.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Weaver {
}
