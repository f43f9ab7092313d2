/*
 * Base presenter that keeps its constructor's view in a protected, nullable mView.
 */
package trip.pay.sdk.base

open class TripPayBasePresenter<T : ITripPayBaseView> {
    protected var mView: T?;

    constructor(view: T) {
        mView = view;
    }
}
