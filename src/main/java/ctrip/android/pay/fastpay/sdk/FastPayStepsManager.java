package ctrip.android.pay.fastpay.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Step lists of the quick-pay cashier per operate code (FastPayParamParser checks the codes):
 * 11001 bind a card and pay, 11002 set the wallet, 11003 pay with a bound card, 11004 read the
 * account (password) info again. Step ids are those FastPayActivity registers (1000 bind status,
 * 1001 wallet bind card, 1002 password and submit, 1003 account info, 1004 frozen check,
 * 1005 wallet set, 1007 stage info).
 */
public class FastPayStepsManager extends StepsManager {

    /**
     * Set before the cashier opens another page (bind card, password, H5), read when it returns.
     */
    public boolean isJumpToOtherPage = false;

    public FastPayStepsManager(int stepBusiness, HashMap<Integer, PayStep> stepHashMap, Activity callBackActivity) {
        super(stepBusiness, stepHashMap, callBackActivity);
    }

    @Override
    public ArrayList<Integer> getStepList(int stepBusiness) {
        switch (stepBusiness) {
            case 11001:
                return new ArrayList<>(Arrays.asList(1004, 1003, 1001));
            case 11002:
                return new ArrayList<>(Arrays.asList(1004, 1003, 1005));
            case 11003:
                return new ArrayList<>(Arrays.asList(1000, 1007, 1002));
            case 11004:
                return new ArrayList<>(Arrays.asList(1003));
            default:
                return new ArrayList<>();
        }
    }
}
