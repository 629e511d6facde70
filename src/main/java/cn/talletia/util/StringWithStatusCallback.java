/*
 * Callback that receives a status code along with the response content.
 */
package cn.talletia.util;

public interface StringWithStatusCallback {

	public void parseString(int statusCode, String content);
}
