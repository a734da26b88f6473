package com.ixmerex.yijiashuo.commonInterface;

/**
 * IGuide takes the coordinates as doubles, LocationGuide as strings.
 */
public interface IGuide {
    void LocationGuide(String latitude,String longitude,String address,String buildName);
    void IGuide(double latitude,double longitude,String address);
}
