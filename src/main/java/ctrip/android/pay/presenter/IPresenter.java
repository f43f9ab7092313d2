/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package ctrip.android.pay.presenter;

public interface IPresenter {
}
