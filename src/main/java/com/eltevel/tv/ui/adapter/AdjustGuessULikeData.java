/*
 * Turns the cached guess-you-like results in Youku.mGuessULike into one HorizonalDataChannel row
 * for display. getData returns null when either the cache or its results list is missing.
 * Otherwise the row starts with a fixed image header item tagged GOCHANGE, followed by one
 * GOPLAYER item per result, in list order.
 */
package com.eltevel.tv.ui.adapter;

import com.eltevel.tv.Youku;
import com.eltevel.tv.c.R;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HorizonalDataChannel;

import java.util.ArrayList;
import java.util.List;

public class AdjustGuessULikeData {

	public static HorizonalDataChannel getData() {

		HorizonalDataChannel horizonalData = null;

		if (Youku.mGuessULike != null && Youku.mGuessULike.results != null) {

			ArrayList<GuessULike.GuessULikeItem> guessULList = Youku.mGuessULike.results;

			List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
			horizonalData = new HorizonalDataChannel("猜你喜欢", items, 3);

			// The image item is added before the loop, so index 0 is always the header with
			// layoutType 0 and results start at index 1 with layoutType 1. An empty results list
			// still yields a row holding only the header.
			HorizonalDataChannel.Item imageItem = horizonalData.new Item();
			imageItem.imageResourceId = R.drawable.image_head_guessulike;
			imageItem.actionType = ActionType.GOCHANGE;
			imageItem.layoutType = 0;
			items.add(imageItem);

			for (GuessULike.GuessULikeItem guessULItem : guessULList) {
				HorizonalDataChannel.Item horizonalDataItem = horizonalData.new Item();
				horizonalDataItem.itemImageUrl = guessULItem.picUrl;
				horizonalDataItem.itemName = guessULItem.title;
				horizonalDataItem.itemVideoid = guessULItem.code;
				horizonalDataItem.layoutType = 1;
				horizonalDataItem.actionType = ActionType.GOPLAYER;
				items.add(horizonalDataItem);
			}
		}
		return horizonalData;
	}
}
