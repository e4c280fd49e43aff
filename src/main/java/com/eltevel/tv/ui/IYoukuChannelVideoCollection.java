/*
 * Contract for a view that shows one channel's videos and reports the clicked result through
 * OnVideoClick.
 */
package com.eltevel.tv.ui;

import com.eltevel.vo.YoukuChannelVidoes;

public interface IYoukuChannelVideoCollection {

    void setChannel(YoukuChannelVidoes vidoes);

    void setOnVideoClickListener(OnVideoClick listener);

    public interface OnVideoClick {
        void onVideoClick(YoukuChannelVidoes.Result result);
    }
}
