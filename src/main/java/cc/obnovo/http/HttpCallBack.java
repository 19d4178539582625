/*
 * A deprecated callback pair that receives either a raw response string or a status code with an
 * error string.
 */
package cc.obnovo.http;

@Deprecated
public abstract class HttpCallBack {
	public abstract void onSuccess(String response);

	public abstract void onFailure(int statusCode, String error);
}
