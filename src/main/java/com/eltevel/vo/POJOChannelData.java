/*
 * Pairs a channel's recommendation block with its body block. Both are set once in the constructor
 * and exposed only through getters, so the references cannot be swapped later.
 */
package com.eltevel.vo;

import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;

public class POJOChannelData {
    private ChannelRecommend mChannelRecommend;
    private ChannelBody mChannelBody;

    /**
     * Stores both references as given, nulls included.
     */
    public POJOChannelData(ChannelRecommend mChannelRecommend,
            ChannelBody mChannelBody) {
        super();
        this.mChannelRecommend = mChannelRecommend;
        this.mChannelBody = mChannelBody;
    }

    public ChannelRecommend getChannelRecommend() {
        return mChannelRecommend;
    }
    public ChannelBody getChannelBody() {
        return mChannelBody;
    }
}
