/*
 * A plain counter with no bounds: increase and decrease can pass any limit, so callers compare
 * values() themselves, and reset restores the constructor's value.
 */
package com.youku.lib.util;

/**
 * 重试计数：从初始值开始，可加可减，reset 回到初始值。
 * 播放请求用它数已发出的次数（从0加），多屏播放用它数剩余的次数（从n减）。
 */
public class RetryTime {

	private final int initial;
	private int value;

	public RetryTime(int initial) {
		this.initial = initial;
		this.value = initial;
	}

	public int values() {
		return value;
	}

	public void increase() {
		value++;
	}

	public void decrease() {
		value--;
	}

	public void reset() {
		value = initial;
	}
}
