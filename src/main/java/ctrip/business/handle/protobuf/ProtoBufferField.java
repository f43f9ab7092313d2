package ctrip.business.handle.protobuf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field of a protobuf-encoded bean: its tag, data type and label. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoBufferField {
    int tag();

    Datatype type();

    Label label() default Label.OPTIONAL;

    enum Datatype {
        BOOL, INT32, INT64, STRING, MESSAGE, Price, ENUM, DOUBLE, BYTES
    }

    enum Label {
        OPTIONAL, REQUIRED, REPEATED
    }
}
