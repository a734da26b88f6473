/*
 * Declares one callback that takes a list of city models to refresh.
 */
package com.ixmerex.yijiashuo.location;

import com.ixmerex.yijiashuo.model.CityModell;

import java.util.ArrayList;

public interface ILocation {
    public void refreshCityList(ArrayList<CityModell> mList);
}
