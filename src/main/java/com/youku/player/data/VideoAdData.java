/*
 * Holds pre-roll and pause ad data in static fields and derives the playback ranges of the
 * pre-roll ads. init() builds consecutive start and end offsets by summing the AL of each of
 * preAD's VAL items, resets every SU entry's isSend flag to false, and zeroes the pause position.
 * preAD must be assigned before init(), since both steps read it.
 */
package com.youku.player.data;

import java.util.ArrayList;

public class VideoAdData {

    /**
     * Start and end of one pre-roll ad as running sums of AL.
     */
    public static class Pos {
        public int startPos;
        public int endPos;


        public Pos(final int startPos, final int endPos) {
            this.startPos = startPos;
            this.endPos = endPos;
        }
    }

    // AD POS
    public static AdInfo preAD;
    public static AdInfo pauseAD;
    private static ArrayList<Pos> preADPosList;
    private static int adPositionOnPause = 0;

    private static boolean hasPreAD = false;

    public static boolean isHasPreAD() {
        return hasPreAD;
    }

    public static void setHasPreAD(final boolean value) {
        hasPreAD = value;
    }

    /**
     * 0 when there is no preAD or no VAL list.
     */
    public static int getPreADSize() {
        return (preAD != null && preAD.VAL != null) ? preAD.VAL.size() : 0;
    }

    public static void init() {
        initPreADPosList();
        initAD_SU(preAD);
        adPositionOnPause = 0;
    }

    /**
     * Example: AL values 15 and 30 give ranges (0,15) and (15,45). Null items are skipped without
     * adding a range, so list indexes can differ from VAL indexes once a null occurs.
     */
    public static void initPreADPosList() {
        if (preAD != null && preAD.VAL != null && preAD.VAL.size() > 0) {
            int curADStartPosition;
            int curADEndPosition = 0;
            preADPosList = new ArrayList<Pos>();
            for (int i = 0; i < preAD.VAL.size(); i++) {
                if (preAD.VAL.get(i) != null) {
                    curADStartPosition = curADEndPosition;
                    curADEndPosition += preAD.VAL.get(i).AL;
                    preADPosList.add(new Pos(curADStartPosition, curADEndPosition));
                }
            }
        }
    }

    /**
     * Marks every SU entry of every item as unsent again; null items and null entries are skipped.
     */
    public static void initAD_SU(final AdInfo adInfo) {
        if (adInfo != null && adInfo.VAL != null && adInfo.VAL.size() > 0) {
            AdInfo.VAL_Item curVA;
            for (int i = 0; i < adInfo.VAL.size(); i++) {
                curVA = adInfo.VAL.get(i);
                if (curVA != null && curVA.SU != null && curVA.SU.size() > 0) {
                    for (int j = 0; j < curVA.SU.size(); j++) {
                        if (curVA.SU.get(j) != null) {
                            curVA.SU.get(j).isSend = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when no ranges exist.
     */
    public static ArrayList<Pos> getPreADPosList() {
        return (preADPosList != null && preADPosList.size() > 0) ? preADPosList : null;
    }

    public static int getAdPositionOnPause() {
        return adPositionOnPause;
    }

    public static void setAdPositionOnPause(int adPositionOnPause) {
        VideoAdData.adPositionOnPause = adPositionOnPause;
    }

}
