package ctrip.business.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import ctrip.business.enumclass.IEnum;

/** Finds wire enums ({@link IEnum}) by their int value. */
public class EnumUtil {

    /** The constant of the enum with this value, or null. */
    public static Object getEnumByValue(int value, Class<?> enumClass) {
        Object[] constants = enumClass.getEnumConstants();
        if (constants != null) {
            for (Object c : constants) {
                if (c instanceof IEnum && ((IEnum) c).getValue() == value) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The constants whose (non-zero) value bits are all set in flags, as an array of the enum's
     * type.
     */
    public static Object[] getEnumArrByValue(int flags, Class<?> enumClass) {
        List<Object> found = new ArrayList<>();
        Object[] constants = enumClass.getEnumConstants();
        if (constants != null) {
            for (Object c : constants) {
                if (c instanceof IEnum) {
                    int v = ((IEnum) c).getValue();
                    if (v != 0 && (flags & v) == v) {
                        found.add(c);
                    }
                }
            }
        }
        return found.toArray((Object[]) Array.newInstance(enumClass, found.size()));
    }
}
