package ctrip.business.handle.annotation;

/** Wire type of a serialized SOTP field. */
public enum SerializeType {
    Default, Boolean, Int1, Int2, Int4, Int10, Int20, Code2, Code4, Date, DateTime, Price, Dynamic, Dynamic10, List, NullableClass
}
