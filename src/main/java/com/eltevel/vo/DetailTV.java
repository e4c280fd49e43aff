/*
 * Response wrapper pairing a detail object and a details object with a status.
 */
package com.eltevel.vo;

import com.youku.lib.data.DetailTmp;
import com.youku.lib.data.Details;

public class DetailTV {
	public DetailTmp detail;
	public Details details;
	public String status;
}
