/*
 * Loads native library langland once, at class initialization, then exposes its functions: one
 * static, from path, query and timestamp, and six instance ones returning Strings.
 */
package cc.obnovo.config;

/**
 * 调用so核心库初始化配置
 */
public class LangLandInit {

	static{
		System.loadLibrary("langland");  
	}

	public static native String getRequestMd5(String path, String query, String timestamp);	
	
	public native String signKey();	// 签名密钥
	public native String venderId(); // 供应商Id
	public native String clientId(); // 客户端编号
	public native String clientSecret(); // 客户端秘钥
	public native String rigsSignKey(); // rigs私钥
	public native String shareKey();	// 分享密钥

}
