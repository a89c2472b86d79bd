/*
 * Holds one language's name and codes. All four fields are final, set only by the constructor and
 * never checked, so any of them may be null.
 */
package org.alradex.language;

/**
 * One row of the LanguageCodes table: the English name and its ISO 639-1, 639-2/T and 639-2/B codes.
 */
public final class Language {
	public final String name;
	public final String iso6391;
	public final String iso6392T;
	public final String iso6392B;

	public Language(String name, String iso6391, String iso6392T, String iso6392B) {
		this.name = name;
		this.iso6391 = iso6391;
		this.iso6392T = iso6392T;
		this.iso6392B = iso6392B;
	}
}
