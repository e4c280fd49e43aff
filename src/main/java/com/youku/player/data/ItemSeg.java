/*
 * One play-URL entry held as plain strings that the constructor sets once. Only the play address,
 * the address with the pre-roll joined in and the pre-roll's address can be read back; id, size
 * and seconds are stored but never read here.
 */
package com.youku.player.data;

/**
 * One entry of the play-URL list: its id, size and seconds as the server gives them, the play
 * address, the address of the same video with its pre-roll joined in, and the pre-roll's own
 * address.
 */
public class ItemSeg {
	private String _Id;
	private String _Size;
	private String _Seconds;
	private String _Url;
	private String adUrl;
	private String ad;

	public ItemSeg(String id, String size, String seconds, String url, String adUrl, String ad) {
		this._Id = id;
		this._Size = size;
		this._Seconds = seconds;
		this._Url = url;
		this.adUrl = adUrl;
		this.ad = ad;
	}

	public String get_Url() {
		return _Url;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getAd() {
		return ad;
	}
}
