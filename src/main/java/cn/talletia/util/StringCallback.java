/*
 * Callback that receives a request's response as one string.
 */
package cn.talletia.util;

public interface StringCallback  {
	
	public void parseString(String requestResponse);

	
}
