/* Stand-in for Baidu location's LocationClientOption (not served): what a location fix should hold. */
package com.baidu.location;

public class LocationClientOption {
    private boolean mIsNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
