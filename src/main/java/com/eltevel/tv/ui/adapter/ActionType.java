/*
 * Holds the string tags that item builders store in actionType to choose what a selected item
 * does.
 */
package com.eltevel.tv.ui.adapter;

public class ActionType {
	public static String GODETAIL = "go_detail";
	public static String GOPLAYER = "go_player";
	public static String GOHISTORY = "go_history";
	public static String GOCHANGE = "go_change";
	public static String GOFILTER = "go_filter";
}
