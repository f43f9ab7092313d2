/*
 * Provides one method that returns the fixed string "AliPay" and one that does nothing.
 */
package com.ctrip.test;

public class TestThridPaySdk {

    public String getAliPaySdk(){

        return "AliPay";
    }
    public void getBaiduPaySdk(){

    }
}
