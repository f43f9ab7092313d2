/*
 * Wraps a native JavaScript engine: callers create a context handle, run scripts against it and
 * must release it, while scripts call back through hybridCallNative.
 */
package ctrip.android.fx.jsc;

import android.text.TextUtils;

import ctrip.business.AppCheckHandle;

public class JSCoreExecutor {

    private static final String tag = "UBTMobileAgent-JSCoreExecutor";

    private static final String AppCheckFlag = "App$Check$Args$:";

    static {
        // Load failures are printed and swallowed so the class still initializes; the native
        // methods then throw UnsatisfiedLinkError when called.
        try{
            System.loadLibrary("bridge");
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static native long createJSCContext();

    public static native void releaseJSC(long ctx);

    public static native String execJsWithContext(long ctx, String js);


    public static String hybridCallNative(String jsonArgs) {
        String ret = "";
        // Empty input, or input without the prefix, returns "". For "App$Check$Args$:{..}" the
        // handler receives "{..}", because replace strips every occurrence of the prefix.
        if(!TextUtils.isEmpty(jsonArgs) && jsonArgs.startsWith(AppCheckFlag)){
            ret = AppCheckHandle.getInstance().handle(jsonArgs.replace(AppCheckFlag,""));
        }
        return ret;
    }


    public static void testJSCore(){
        long ctx = JSCoreExecutor.createJSCContext();
        try {
            JSCoreExecutor.execJsWithContext(ctx, "(function(){return callNative(\"123\")})()");
        } finally {
            JSCoreExecutor.releaseJSC(ctx);
        }
    }
}
