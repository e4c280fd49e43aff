/*
 * Recommendation response: status plus result items, each with pay flag, codes and ids, owner,
 * picture, duration, title and play amount.
 */
package com.eltevel.vo;

import java.util.ArrayList;

public class GuessULike {
    public String status;
    public ArrayList<GuessULikeItem> results;
    public class GuessULikeItem {
        public boolean pay;
        public String code;
        public String itemId;
        public String channelId;
        public String ownerName;
        public String picUrl;
        public String totalTime;
        public String title;
        public String playAmount;
        public String ownerId;
        public String ownerCode;
        public String dma;
    }
}
