/*
 * Wraps a horizontal channel with a type, an index and an offset. Every field has a getter and
 * setter, so any holder can change them after construction.
 */
package com.eltevel.vo;

public class POJOData {
    private HorizonalDataChannel mHorizonalDataChannel;
    private int index;
    private int offSet;
    private int mType;

    /**
     * Argument order is channel, type, index, offset, unlike the field order, so callers must pass
     * type before index.
     */
    public POJOData(HorizonalDataChannel mHorizonalDataChannel, int type, int index, int offSet) {
        super();
        this.mHorizonalDataChannel = mHorizonalDataChannel;
        this.index = index;
        this.offSet = offSet;
        this.mType = type;
    }

    /**
     * Returns the stored reference, not a copy.
     */
    public HorizonalDataChannel getmHorizonalDataChannel() {
        return mHorizonalDataChannel;
    }

    public void setmHorizonalDataChannel(HorizonalDataChannel mHorizonalDataChannel) {
        this.mHorizonalDataChannel = mHorizonalDataChannel;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOffSet() {
        return offSet;
    }

    public void setOffSet(int offSet) {
        this.offSet = offSet;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
