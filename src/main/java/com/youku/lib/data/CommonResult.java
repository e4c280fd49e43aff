/*
 * Generic response; isSuccess is true only for status "success" in any case, and false for null.
 */
package com.youku.lib.data;

/** 通用的请求结果
 */
public class CommonResult {
	 
	public String status;
	public String msg;//错误信息
	
	public boolean isSuccess()
	{
		return "success".equalsIgnoreCase(status);
	}
}
