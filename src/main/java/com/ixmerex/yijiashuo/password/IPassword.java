/*
 * Callback that receives each kouling request's result on success.
 */
package com.ixmerex.yijiashuo.password;

public interface IPassword {
	public void getModSecurity(String kouling);
	
	public void decodeModSecurity(String str);
}
