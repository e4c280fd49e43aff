/*
 * Integer what-codes for messages sent to the TV player's handlers; InterruptProcessor posts
 * TO_END and BACK_TO_PLAY_FROM_INTERRUPT. All values here differ from one another, and any new
 * code must keep that true.
 */
package com.youku.player.utils;

public interface MessageID_TV {

    //ACTIVITY&FRAGMNET
    int CHANGE_LANGUAGE=600;
    int CHANGE_ASPECT_RATIO=601;
    int CHANGE_QUALITY=602;

    int PLAYER_PAUSE=201;
    int PLAYER_SEEK=205;

    int ON_CURRENT_POSITION_UPDATE = 256;
    int ON_RESIZE_CURRENT = 259;

    int UPDATE_PRE_AD_COUNT_DOWN = 1000;
    int UPDATE_CUR_POSITION_BY_HAND = 1001;

    int ON_LOADED = 250;
    int ON_LOADING = 251;
    int ON_COMPLETION = 252;

    int ON_ERROR=260;
    int ON_SWITCH_LARGE = 253;
    int ON_SWITCH_SMALL = 254;
    int ON_TIME_OUT = 257;

    int ON_ERROR_EXITPLAY=299;
    int TO_END = 249;

    int BACK_TO_PLAY_FROM_INTERRUPT = 700;
}
