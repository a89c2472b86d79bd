/*
 * Checks LanguageCodes.toEnglishName: the two-letter code and both three-letter codes of a row map
 * to one name, and an unlisted code is returned unchanged.
 */
package org.alradex.language;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageCodesTest {
	@Test
	public void everyCodeOfARowGivesItsNameAndAnUnknownCodeComesBack() {
		assertEquals("German", LanguageCodes.toEnglishName("de"));
		assertEquals("German", LanguageCodes.toEnglishName("deu"));
		assertEquals("German", LanguageCodes.toEnglishName("ger"));
		assertEquals("xyz", LanguageCodes.toEnglishName("xyz"));
	}
}
