/*
 * Variant of Temp whose entries arrive in results; translate() moves them into items and copies
 * each entry's code into itemCode.
 */
package com.youku.player.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class TempWithImages extends Temp {
	public ArrayList<ItemVideo> results;

	public void translate() {
		if (results != null && results.size() > 0) {
			// items now refers to the same list object as results.
			items = results;
			for (ItemVideo v : items) {
				// Entries with a null or empty code keep their current itemCode.
				if (v != null && !TextUtils.isEmpty(v.code)) {
					v.itemCode = v.code;
				}
			}
		}
	}
}
