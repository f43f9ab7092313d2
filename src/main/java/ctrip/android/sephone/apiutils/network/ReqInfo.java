/*
 * Mutable holder for a count, two text fields, a value, a code and a type, with two shared static
 * instances. toString gives "[count,t1,t2]v1,".
 */
package ctrip.android.sephone.apiutils.network;

public class ReqInfo {
    int count;
    String t1 = "";
    String t2 = "";
    String v1 = "";
    int code;
    int type;

    public static ReqInfo reqInfo1 = new ReqInfo();
    public static ReqInfo reqInfo2 = new ReqInfo();

    @Override
    public String toString() {
        return "[" + count + "," + t1 + "," + t2 + "]" + v1 + ",";
    }

    public String getValue() {
        return v1;
    }
}
