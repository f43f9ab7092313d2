package ctrip.business.handle.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field of a SOTP bean as serialized, at its index, with its wire type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializeField {
    int index() default 0;

    SerializeType type() default SerializeType.Default;

    int length() default 0;

    boolean require() default false;

    String format() default "";

    String serverType() default "";
}
