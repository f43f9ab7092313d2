// Stand-in for Lancet's weaving annotation com.knightboost.lancet.api.annotations.Proxy (build-time
// weaver, not served); kept in class files only, read by no code at run time.
package com.knightboost.lancet.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Proxy {
    String value();
}
