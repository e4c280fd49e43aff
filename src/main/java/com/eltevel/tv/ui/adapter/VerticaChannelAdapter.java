/*
 * Vertical channel adapter that only chooses item layouts: one large horizontal channel poster for
 * the header adapter and four poster layouts for the body adapter, leaving data handling to
 * VerticalDataAdapter.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;

import com.eltevel.tv.c.R;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.POJOData;

import java.util.List;

public class VerticaChannelAdapter extends VerticalDataAdapter {
	public VerticaChannelAdapter(Context context, List<POJOData> verticalList,
			HomeFirstTags.TagItem tagItem) {
		super(context, verticalList, tagItem);
	}

	@Override
	protected void addHeaderLayouts(HorizonalDataAdapter headerAdapter) {
		headerAdapter
				.AddType(R.layout.item_poster_channel_large_horizontal);
	}

	@Override
	protected void addBodyLayouts(HorizonalDataAdapter bodyItemAdapter) {
		// The body adapter gets four layouts, added in this order.
		bodyItemAdapter
				.AddType(R.layout.item_poster_hori_200_300_for_title);
		bodyItemAdapter.AddType(R.layout.item_poster_hori_200_300);
		bodyItemAdapter.AddType(R.layout.item_poster_hori_180_180);
		bodyItemAdapter.AddType(R.layout.item_poster_hori_320_180);
	}
}
