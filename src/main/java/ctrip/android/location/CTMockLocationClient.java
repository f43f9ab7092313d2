/*
 * Feeds a fixed coordinate to location listeners in place of real fixes. startLocating schedules
 * delivery 200 ms later, and the coordinate is then cached and reported as a success.
 */
package ctrip.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;

class CTMockLocationClient extends CTBaseLocationClient {

    private CTCoordinate2D mMockCoordinate = null;

    /**
     * mockCoordinate must be non-null, because its provider is read in the super call.
     */
    public CTMockLocationClient(Context context, CTCoordinate2D mockCoordinate) {
        super(context, mockCoordinate.provider);
        mMockCoordinate = mockCoordinate;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

    }

    @Override
    public void startLocating() {
        if(mMockCoordinate != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LocationLogUtil.d("CTMockLocationClient startLocating provider:" + mProvider);
                    // Only the internal_mock and sys_mock providers deliver; with any other
                    // provider, no coordinate is ever reported.
                    if("internal_mock".equals(mProvider) || "sys_mock".equals(mProvider)) {
                        processGpsLocation(mMockCoordinate);
                    }
                }
            }, 200);
        }
    }

    protected void processGpsLocation(CTCoordinate2D coor) {
        LocationLogUtil.d("BaseLocationClient processGpsLocation coor:" + coor);
        CTLocationUtil.setCachedCoordinate(coor);
        notifyCoordinateSuccess(coor, false);
    }

}
