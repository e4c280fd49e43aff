/*
 * Holds an audiolang number with a language string and a title, all set by the constructor.
 */
package com.youku.player.data;

public class Language {
	public int audiolang;
	public String language;
	public String title;

	public Language(int audiolang, String language, String title) {
		this.audiolang = audiolang;
		this.language = language;
		this.title = title;
	}
}
