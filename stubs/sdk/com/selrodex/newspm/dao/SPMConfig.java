// Stand-in for the newspm log/crash SDK's configuration row (no registry serves it), read from
// DbHelper's SPMConfig table: how many files the log folder may hold.
package com.selrodex.newspm.dao;

public class SPMConfig {

	private int sessiontemp;

	public int getSessiontemp() {
		return sessiontemp;
	}
}
