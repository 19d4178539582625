package cc.obnovo.datacenter.model;

/**
 * 信息提示
 * 
 */

public abstract class LLTips {
	
	/**
	 * 获取最终提示给用户的信息
	 */
	public abstract String getTips();
	
}
