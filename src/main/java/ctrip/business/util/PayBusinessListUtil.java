package ctrip.business.util;

/** The pay models' name for {@link ListUtil} (cloneList copies each bean of a list). */
public class PayBusinessListUtil extends ListUtil {
}
