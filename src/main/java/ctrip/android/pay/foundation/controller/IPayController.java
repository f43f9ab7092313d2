package ctrip.android.pay.foundation.controller;

/**
 * A controller the pay host activities look up by class name in GlobalDataController.
 */
public interface IPayController {
}
