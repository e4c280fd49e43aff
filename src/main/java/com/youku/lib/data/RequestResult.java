/*
 * Extends CommonResult with a numeric error code for submit requests, read next to the status.
 */
package com.youku.lib.data;

/**
 * 提交类接口的结果：status 之外带有错误码 code（例如 400 时提示重试）。
 */
public class RequestResult extends CommonResult {

	public int code;
}
