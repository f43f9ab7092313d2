/*
 * Wallet bean that can copy itself: clone gives a new object whose fields match this one, with a
 * list of its own.
 */
package ctrip.android.pay.fastpay.sender.service;

import java.util.ArrayList;

import ctrip.android.pay.foundation.server.model.WalletDetailInformationModel;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.PriceType;

/**
 * Wallet part of a quick-pay submit.
 */
public class BindPayWalletInformationModel extends CtripBusinessBean implements Cloneable {
    private static final long serialVersionUID = 1L;
    public PriceType walletAmount = new PriceType();
    public int walletStatus = 0;
    public int walletPayType = 0;
    public ArrayList<WalletDetailInformationModel> walletDetailsList = new ArrayList<>();
    public boolean supportCycleDeduct = false;
    public String caption = "";

    @Override
    public BindPayWalletInformationModel clone() {
        try {
            BindPayWalletInformationModel clone = (BindPayWalletInformationModel) super.clone();
            // A new ArrayList lets the copy add or remove details without touching the original's
            // list; the detail items inside it are still the same objects. A null list stays null.
            clone.walletDetailsList = walletDetailsList == null ? null : new ArrayList<>(walletDetailsList);
            return clone;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
