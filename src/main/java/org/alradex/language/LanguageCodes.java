/*
 * Holds a fixed table of languages, each with an English display name and three short codes, and
 * maps any of those codes back to its name. A static initializer fills one shared list once, when
 * the class is first initialized, so the table is complete before any lookup can run. The lookup
 * walks that list in insertion order and compares the requested code with each entry's two-letter
 * field and both three-letter fields. It returns the first matching entry's name. When nothing
 * matches, the caller's input comes back unchanged, so callers get either a language name or their
 * own text.
 */
package org.alradex.language;

import java.util.ArrayList;

/**
 * Declared final, so it cannot be subclassed; all of its state and behaviour are static, so
 * callers never need an instance.
 */
public final class LanguageCodes {
	/**
	 * The single table that both the initializer and the lookup use. It is public and not final,
	 * so other code can add, remove or reorder entries, or assign a whole new list. Each lookup
	 * reads whatever the field holds at the moment of the call. If null were assigned, the next
	 * lookup would throw NullPointerException from its for-each loop.
	 */
	public static ArrayList<Language> languages;

	static {
		// A new list is built inside the static block, which the JVM runs once during class
		// initialization, before any static method of this class executes. Because of that order,
		// toEnglishName always starts from the full table unless other code changes the field
		// afterwards.
		languages = new ArrayList<Language>();
		// Each row passes the English name first and then three codes; the extra spaces only align
		// the columns. The lookup compares against the entry's iso6391, iso6392T and iso6392B
		// fields and returns its name field. Rows are appended in the order written, and that is
		// the order every lookup scans them.
		languages.add(new Language("Abkhazian",                           "ab", "abk", "abk"));
		languages.add(new Language("Afar",                                "aa", "aar", "aar"));
		languages.add(new Language("Afrikaans",                           "af", "afr", "afr"));
		languages.add(new Language("Akan",                                "ak", "aka", "aka"));
		// Here the last two codes differ (sqi versus alb), so either spelling resolves to
		// Albanian. In most rows the two three-letter codes are identical, and then matching
		// either field finds the same entry.
		languages.add(new Language("Albanian",                            "sq", "sqi", "alb"));
		languages.add(new Language("Amharic",                             "am", "amh", "amh"));
		languages.add(new Language("Arabic",                              "ar", "ara", "ara"));
		languages.add(new Language("Aragonese",                           "an", "arg", "arg"));
		languages.add(new Language("Armenian",                            "hy", "hye", "arm"));
		languages.add(new Language("Assamese",                            "as", "asm", "asm"));
		languages.add(new Language("Avaric",                              "av", "ava", "ava"));
		languages.add(new Language("Avestan",                             "ae", "ave", "ave"));
		languages.add(new Language("Aymara",                              "ay", "aym", "aym"));
		languages.add(new Language("Azerbaijani",                         "az", "aze", "aze"));
		languages.add(new Language("Bambara",                             "bm", "bam", "bam"));
		languages.add(new Language("Bashkir",                             "ba", "bak", "bak"));
		languages.add(new Language("Basque",                              "eu", "eus", "baq"));
		languages.add(new Language("Belarusian",                          "be", "bel", "bel"));
		languages.add(new Language("Bengali",                             "bn", "ben", "ben"));
		languages.add(new Language("Bihari languages",                    "bh", "bih", "bih"));
		languages.add(new Language("Bislama",                             "bi", "bis", "bis"));
		languages.add(new Language("Bosnian",                             "bs", "bos", "bos"));
		languages.add(new Language("Breton",                              "br", "bre", "bre"));
		languages.add(new Language("Bulgarian",                           "bg", "bul", "bul"));
		languages.add(new Language("Burmese",                             "my", "mya", "bur"));
		// Alternative names for one language are joined with hyphens into a single string. A
		// lookup of ca or cat therefore returns the whole text Catalan-Valencian, and this class
		// offers no way to look up an entry by any part of its name.
		languages.add(new Language("Catalan-Valencian",                   "ca", "cat", "cat"));
		languages.add(new Language("Central Khmer",                       "km", "khm", "khm"));
		languages.add(new Language("Chamorro",                            "ch", "cha", "cha"));
		languages.add(new Language("Chechen",                             "ce", "che", "che"));
		languages.add(new Language("Chichewa-Chewa-Nyanja",               "ny", "nya", "nya"));
		languages.add(new Language("Chinese",                             "zh", "zho", "chi"));
		languages.add(new Language("Chuvash",                             "cv", "chv", "chv"));
		languages.add(new Language("Cornish",                             "kw", "cor", "cor"));
		languages.add(new Language("Corsican",                            "co", "cos", "cos"));
		languages.add(new Language("Cree",                                "cr", "cre", "cre"));
		languages.add(new Language("Croatian",                            "hr", "hrv", "hrv"));
		languages.add(new Language("Czech",                               "cs", "ces", "cze"));
		languages.add(new Language("Danish",                              "da", "dan", "dan"));
		languages.add(new Language("Divehi-Dhivehi-Maldivian",            "dv", "div", "div"));
		languages.add(new Language("Dutch-Flemish",                       "nl", "nld", "dut"));
		languages.add(new Language("Dzongkha",                            "dz", "dzo", "dzo"));
		// Worked lookup: toEnglishName("eng") checks every earlier row and finds no equal field.
		// At this row the second code equals "eng", so the method returns "English" without
		// testing the third field.
		languages.add(new Language("English",                             "en", "eng", "eng"));
		languages.add(new Language("Esperanto",                           "eo", "epo", "epo"));
		languages.add(new Language("Estonian",                            "et", "est", "est"));
		languages.add(new Language("Ewe",                                 "ee", "ewe", "ewe"));
		languages.add(new Language("Faroese",                             "fo", "fao", "fao"));
		languages.add(new Language("Fijian",                              "fj", "fij", "fij"));
		languages.add(new Language("Finnish",                             "fi", "fin", "fin"));
		languages.add(new Language("French",                              "fr", "fra", "fre"));
		languages.add(new Language("Fulah",                               "ff", "ful", "ful"));
		languages.add(new Language("Gaelic-Scottish Gaelic",              "gd", "gla", "gla"));
		languages.add(new Language("Galician",                            "gl", "glg", "glg"));
		languages.add(new Language("Ganda",                               "lg", "lug", "lug"));
		languages.add(new Language("Georgian",                            "ka", "kat", "geo"));
		// Traced example: for toEnglishName("ger"), the first field "de" and the second field
		// "deu" do not match, but the third field "ger" does, so "German" is returned. The lookups
		// "de" and "deu" give the same result at an earlier comparison in this row.
		languages.add(new Language("German",                              "de", "deu", "ger"));
		languages.add(new Language("Greek",                               "el", "ell", "gre"));
		languages.add(new Language("Guaran\u00ed",                        "gn", "grn", "grn"));
		languages.add(new Language("Gujarati",                            "gu", "guj", "guj"));
		languages.add(new Language("Haitian-Haitian Creole",              "ht", "hat", "hat"));
		languages.add(new Language("Hausa",                               "ha", "hau", "hau"));
		languages.add(new Language("Hebrew",                              "he", "heb", "heb"));
		languages.add(new Language("Herero",                              "hz", "her", "her"));
		languages.add(new Language("Hindi",                               "hi", "hin", "hin"));
		languages.add(new Language("Hiri Motu",                           "ho", "hmo", "hmo"));
		languages.add(new Language("Hungarian",                           "hu", "hun", "hun"));
		languages.add(new Language("Icelandic",                           "is", "isl", "ice"));
		languages.add(new Language("Ido",                                 "io", "ido", "ido"));
		languages.add(new Language("Igbo",                                "ig", "ibo", "ibo"));
		languages.add(new Language("Indonesian",                          "id", "ind", "ind"));
		languages.add(new Language("Interlingua",                         "ia", "ina", "ina"));
		languages.add(new Language("Interlingue",                         "ie", "ile", "ile"));
		languages.add(new Language("Inuktitut",                           "iu", "iku", "iku"));
		languages.add(new Language("Inupiaq",                             "ik", "ipk", "ipk"));
		languages.add(new Language("Irish",                               "ga", "gle", "gle"));
		languages.add(new Language("Italian",                             "it", "ita", "ita"));
		languages.add(new Language("Japanese",                            "ja", "jpn", "jpn"));
		languages.add(new Language("Javanese",                            "jv", "jav", "jav"));
		languages.add(new Language("Kalaallisut-Greenlandic",             "kl", "kal", "kal"));
		languages.add(new Language("Kannada",                             "kn", "kan", "kan"));
		languages.add(new Language("Kanuri",                              "kr", "kau", "kau"));
		languages.add(new Language("Kashmiri",                            "ks", "kas", "kas"));
		languages.add(new Language("Kazakh",                              "kk", "kaz", "kaz"));
		languages.add(new Language("Kikuyu-Gikuyu",                       "ki", "kik", "kik"));
		languages.add(new Language("Kinyarwanda",                         "rw", "kin", "kin"));
		languages.add(new Language("Kirghiz-Kyrgyz",                      "ky", "kir", "kir"));
		languages.add(new Language("Komi",                                "kv", "kom", "kom"));
		languages.add(new Language("Kongo",                               "kg", "kon", "kon"));
		languages.add(new Language("Korean",                              "ko", "kor", "kor"));
		languages.add(new Language("Kuanyama-Kwanyama",                   "kj", "kua", "kua"));
		languages.add(new Language("Kurdish",                             "ku", "kur", "kur"));
		languages.add(new Language("Lao",                                 "lo", "lao", "lao"));
		languages.add(new Language("Latin",                               "la", "lat", "lat"));
		languages.add(new Language("Latvian",                             "lv", "lav", "lav"));
		languages.add(new Language("Limburgan-Limburger-Limburgish",      "li", "lim", "lim"));
		languages.add(new Language("Lingala",                             "ln", "lin", "lin"));
		languages.add(new Language("Lithuanian",                          "lt", "lit", "lit"));
		languages.add(new Language("Luba-Katanga",                        "lu", "lub", "lub"));
		languages.add(new Language("Luxembourgish-Letzeburgesch",         "lb", "ltz", "ltz"));
		languages.add(new Language("Macedonian",                          "mk", "mkd", "mac"));
		languages.add(new Language("Malagasy",                            "mg", "mlg", "mlg"));
		languages.add(new Language("Malay",                               "ms", "msa", "may"));
		languages.add(new Language("Malayalam",                           "ml", "mal", "mal"));
		languages.add(new Language("Maltese",                             "mt", "mlt", "mlt"));
		languages.add(new Language("Manx",                                "gv", "glv", "glv"));
		languages.add(new Language("Maori",                               "mi", "mri", "mao"));
		languages.add(new Language("Marathi",                             "mr", "mar", "mar"));
		languages.add(new Language("Marshallese",                         "mh", "mah", "mah"));
		languages.add(new Language("Mongolian",                           "mn", "mon", "mon"));
		languages.add(new Language("Nauru",                               "na", "nau", "nau"));
		languages.add(new Language("Navajo-Navaho",                       "nv", "nav", "nav"));
		languages.add(new Language("Ndonga",                              "ng", "ndo", "ndo"));
		languages.add(new Language("Nepali",                              "ne", "nep", "nep"));
		languages.add(new Language("North Ndebele",                       "nd", "nde", "nde"));
		languages.add(new Language("Northern Sami",                       "se", "sme", "sme"));
		languages.add(new Language("Norwegian",                           "no", "nor", "nor"));
		languages.add(new Language("Norwegian Bokm\u00e5l",               "nb", "nob", "nob"));
		languages.add(new Language("Norwegian Nynorsk",                   "nn", "nno", "nno"));
		languages.add(new Language("Occitan",                             "oc", "oci", "oci"));
		languages.add(new Language("Ojibwa",                              "oj", "oji", "oji"));
		languages.add(new Language("Oriya",                               "or", "ori", "ori"));
		languages.add(new Language("Oromo",                               "om", "orm", "orm"));
		languages.add(new Language("Ossetian-Ossetic",                    "os", "oss", "oss"));
		languages.add(new Language("Pali",                                "pi", "pli", "pli"));
		languages.add(new Language("Panjabi-Punjabi",                     "pa", "pan", "pan"));
		languages.add(new Language("Pashto-Pushto",                       "ps", "pus", "pus"));
		languages.add(new Language("Persian",                             "fa", "fas", "per"));
		languages.add(new Language("Slavic languages",                   "sla", "sla", "sla"));
		languages.add(new Language("Polish",                              "pl", "pol", "pol"));
		languages.add(new Language("Portuguese",                          "pt", "por", "por"));
		languages.add(new Language("Quechua",                             "qu", "que", "que"));
		languages.add(new Language("Romanian-Moldavian-Moldovan",         "ro", "ron", "rum"));
		languages.add(new Language("Romansh",                             "rm", "roh", "roh"));
		languages.add(new Language("Rundi",                               "rn", "run", "run"));
		languages.add(new Language("Russian",                             "ru", "rus", "rus"));
		languages.add(new Language("Samoan",                              "sm", "smo", "smo"));
		languages.add(new Language("Sango",                               "sg", "sag", "sag"));
		languages.add(new Language("Sanskrit",                            "sa", "san", "san"));
		languages.add(new Language("Sardinian",                           "sc", "srd", "srd"));
		languages.add(new Language("Serbian",                             "sr", "srp", "srp"));
		languages.add(new Language("Shona",                               "sn", "sna", "sna"));
		languages.add(new Language("Sichuan Yi-Nuosu",                    "ii", "iii", "iii"));
		languages.add(new Language("Sindhi",                              "sd", "snd", "snd"));
		languages.add(new Language("Sinhala-Sinhalese",                   "si", "sin", "sin"));
		languages.add(new Language("Slovak",                              "sk", "slk", "slo"));
		languages.add(new Language("Slovenian",                           "sl", "slv", "slv"));
		languages.add(new Language("Somali",                              "so", "som", "som"));
		languages.add(new Language("South Ndebele",                       "nr", "nbl", "nbl"));
		languages.add(new Language("Southern Sotho",                      "st", "sot", "sot"));
		languages.add(new Language("Spanish-Castilian",                   "es", "spa", "spa"));
		languages.add(new Language("Sundanese",                           "su", "sun", "sun"));
		languages.add(new Language("Swahili",                             "sw", "swa", "swa"));
		languages.add(new Language("Swati",                               "ss", "ssw", "ssw"));
		languages.add(new Language("Swedish",                             "sv", "swe", "swe"));
		languages.add(new Language("Tagalog",                             "tl", "tgl", "tgl"));
		languages.add(new Language("Tahitian",                            "ty", "tah", "tah"));
		languages.add(new Language("Tajik",                               "tg", "tgk", "tgk"));
		languages.add(new Language("Tamil",                               "ta", "tam", "tam"));
		languages.add(new Language("Tatar",                               "tt", "tat", "tat"));
		languages.add(new Language("Telugu",                              "te", "tel", "tel"));
		languages.add(new Language("Thai",                                "th", "tha", "tha"));
		languages.add(new Language("Tibetan",                             "bo", "bod", "tib"));
		languages.add(new Language("Tigrinya",                            "ti", "tir", "tir"));
		languages.add(new Language("Tonga\u00a0(Tonga Islands)",          "to", "ton", "ton"));
		languages.add(new Language("Tsonga",                              "ts", "tso", "tso"));
		languages.add(new Language("Tswana",                              "tn", "tsn", "tsn"));
		languages.add(new Language("Turkish",                             "tr", "tur", "tur"));
		languages.add(new Language("Turkmen",                             "tk", "tuk", "tuk"));
		languages.add(new Language("Twi",                                 "tw", "twi", "twi"));
		languages.add(new Language("Uighur-Uyghur",                       "ug", "uig", "uig"));
		languages.add(new Language("Ukrainian",                           "uk", "ukr", "ukr"));
		languages.add(new Language("Urdu",                                "ur", "urd", "urd"));
		languages.add(new Language("Uzbek",                               "uz", "uzb", "uzb"));
		languages.add(new Language("Venda",                               "ve", "ven", "ven"));
		languages.add(new Language("Vietnamese",                          "vi", "vie", "vie"));
		languages.add(new Language("Volap\u00fck",                        "vo", "vol", "vol"));
		languages.add(new Language("Walloon",                             "wa", "wln", "wln"));
		languages.add(new Language("Welsh",                               "cy", "cym", "wel"));
		languages.add(new Language("Western Frisian",                     "fy", "fry", "fry"));
		languages.add(new Language("Wolof",                               "wo", "wol", "wol"));
		languages.add(new Language("Xhosa",                               "xh", "xho", "xho"));
		languages.add(new Language("Yiddish",                             "yi", "yid", "yid"));
		languages.add(new Language("Yoruba",                              "yo", "yor", "yor"));
		languages.add(new Language("Zhuang-Chuang",                       "za", "zha", "zha"));
		// This is the final row, so the table holds exactly these entries until other code changes
		// the public field. To add a language, add a row in this block with its name and three
		// codes. Its position matters only if a code it uses already appears in an earlier row,
		// because the earlier row wins.
		languages.add(new Language("Zulu",                                "zu", "zul", "zul"));
	}
	
	// Returns the English name for a two- or three-letter code, or the code itself if unknown.
	public static String toEnglishName(String code) {
		// The method makes one linear pass in list order, so its cost grows with the list size and
		// the result is found on the first hit. Each comparison calls equals on the entry's field
		// and passes the caller's code as the argument. A null code is therefore never
		// dereferenced here. The code is neither trimmed nor case-folded, so "EN" or " en" will
		// not match "en". If two rows ever shared a code, the earlier row would decide the result.
		for (Language lang : languages)
			if ((lang.iso6391.equals(code))|| (lang.iso6392T.equals(code))|| (lang.iso6392B.equals(code)))
				return lang.name;
		// This line is reached only when no entry matched, including when the list is empty. The
		// caller's own value comes back unchanged: toEnglishName("xx") returns "xx", and a null
		// code that matched nothing returns null. A miss has the same type as a hit, so a caller
		// that needs to detect an unknown code must compare the result with what it passed in.
		return(code);
	}
}
