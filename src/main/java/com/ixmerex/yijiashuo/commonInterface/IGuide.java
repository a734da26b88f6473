package com.ixmerex.yijiashuo.commonInterface;

/**
 * Coordinates arrive as doubles, while distances arrive as strings.
 */
public interface IGuide {
    void LocationGuide(String address,String area,String distenceFrom,String distenceTo);
    void IGuide(double lantude,double longtude,String address);
}
