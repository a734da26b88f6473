/*
 * Callback contract whose single method receives a coin value as a String.
 */
package com.ixmerex.yijiashuo.publicData;

public interface IPublicHongbao {

	public void hongbaoInfo(String coin);

}
