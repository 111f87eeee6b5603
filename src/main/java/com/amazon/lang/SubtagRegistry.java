package com.amazon.lang;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

/**
 * This class holds a cached version of the IANA Subtag Registry.  It knows
 * how to access the information in the registry.  In addition to what is
 * in the registry, it knows about codes derived from ISO standards--which
 * the registry merely references.
 */
final class SubtagRegistry {

    /**
     * Every entry has a '|' on both sides, including the first and last, and isGrandfathered
     * relies on that to match whole tags only. The "&" entry splits the list: irregular tags come
     * before it and regular ones after. The whole string is lowercased once here, so new entries
     * may be typed in any case.
     */
    public final String TRIE =
        ("|art-lojban|cel-gaulish|en-GB-oed|i-ami|i-bnn|i-default|i-enochian|i-hak"+
        "|i-klingon|i-lux|i-mingo|i-navajo|i-pwn|i-tao|i-tay|i-tsu|no-bok|no-nyn"+
        "|sgn-BE-FR|sgn-BE-NL|sgn-CH-DE"+
        "|zh-guoyu|zh-hakka|zh-min|zh-min-nan|zh-xiang"+
        "|&"+
        "|az-Arab|az-Cyrl|az-Latn|be-Latn|bs-Cyrl|bs-Latn|de-1901|de-1996|de-AT-1901|de-AT-1996|de-CH-1901|de-CH-1996|de-DE-1901|de-DE-1996"+
        "|en-boont|en-scouse|es-419|iu-Cans|iu-Latn|mn-Cyrl|mn-Mong|sgn-BR|sgn-CO|sgn-DE|sgn-DK|sgn-ES|sgn-FR|sgn-GB|sgn-GR|sgn-IE|sgn-IT|sgn-JP|sgn-MX|sgn-NI|sgn-NL|sgn-NO|sgn-PT|sgn-SE|sgn-US|sgn-ZA|sl-nedis|sl-rozaj|sr-Cyrl|sr-Latn"+
        "|tg-Arab|tg-Cyrl|uz-Cyrl|uz-Latn|yi-Latn"+
        "|zh-cmn|zh-cmn-Hans|zh-cmn-Hant|zh-gan|zh-Hans|zh-Hans-CN|zh-Hans-HK|zh-Hans-MO|zh-Hans-SG|zh-Hans-TW|zh-Hant|zh-Hant-CN|zh-Hant-HK|zh-Hant-MO|zh-Hant-SG|zh-Hant-TW"+
        "|zh-wuu|").toLowerCase(Locale.US);

    /**
     * Maps a subtag type ("language", "region", "variant" or "grandfathered") to a Hashtable that
     * maps a lowercase tag to its replacement. Both levels are filled once in the constructor.
     */
    public final Hashtable replacements = new Hashtable();

    // three-letter language codes
    public final String[] threeLetterLanguages = {
        "aao",
        "abh",
        "abv",
        "acm",
        "acq",
        "acw",
        "acx",
        "acy",
        "adf",
        "ads",
        "aeb",
        "aec",
        "aed",
        "aen",
        "afb",
        "afg",
        "ajp",
        "apc",
        "apd",
        "arb",
        "arq",
        "ars",
        "ary",
        "arz",
        "ase",
        "asf",
        "asp",
        "asq",
        "asw",
        "auz",
        "avl",
        "ayh",
        "ayl",
        "ayn",
        "ayp",
        "bbz",
        "bfi",
        "bfk",
        "bjn",
        "bog",
        "bqn",
        "bqy",
        "btj",
        "bve",
        "bvl",
        "bvu",
        "bzs",
        "cdo",
        "cds",
        "cjy",
        "cmn",
        "coa",
        "cpx",
        "csc",
        "csd",
        "cse",
        "csf",
        "csg",
        "csl",
        "csn",
        "csq",
        "csr",
        "czh",
        "czo",
        "doq",
        "dse",
        "dsl",
        "dup",
        "ecs",
        "esl",
        "esn",
        "eso",
        "eth",
        "fcs",
        "fse",
        "fsl",
        "fss",
        "gan",
        "gom",
        "gse",
        "gsg",
        "gsm",
        "gss",
        "gus",
        "hab",
        "haf",
        "hak",
        "hds",
        "hji",
        "hks",
        "hos",
        "hps",
        "hsh",
        "hsl",
        "hsn",
        "icl",
        "ils",
        "inl",
        "ins",
        "ise",
        "isg",
        "isr",
        "jak",
        "jax",
        "jcs",
        "jhs",
        "jos",
        "jsl",
        "jus",
        "kgi",
        "knn",
        "kvb",
        "kvk",
        "kvr",
        "kxd",
        "lbs",
        "lce",
        "lcf",
        "liw",
        "lls",
        "lsg",
        "lsl",
        "lso",
        "lsp",
        "lst",
        "lzh",
        "max",
        "mdl",
        "meo",
        "mfa",
        "mfb",
        "mfs",
        "min",
        "mnp",
        "mqg",
        "mre",
        "msd",
        "msi",
        "msr",
        "mui",
        "mzc",
        "mzg",
        "mzy",
        "nan",
        "nbs",
        "ncs",
        "nsi",
        "nsl",
        "nsp",
        "nsr",
        "nzs",
        "okl",
        "orn",
        "ors",
        "pel",
        "pga",
        "pks",
        "prl",
        "prz",
        "psc",
        "psd",
        "pse",
        "psg",
        "psl",
        "pso",
        "psp",
        "psr",
        "rms",
        "rsi",
        "rsl",
        "sdl",
        "sfb",
        "sfs",
        "sgg",
        "sgx",
        "shu",
        "slf",
        "sls",
        "sqs",
        "ssh",
        "ssp",
        "ssr",
        "svk",
        "swc",
        "swh",
        "swl",
        "syy",
        "tmw",
        "tse",
        "tsm",
        "tsq",
        "tss",
        "tsy",
        "tza",
        "ugn",
        "ugy",
        "ukl",
        "uks",
        "urk",
        "uzn",
        "uzs",
        "vgt",
        "vkk",
        "vkt",
        "vsi",
        "vsl",
        "vsv",
        "wuu",
        "xki",
        "xml",
        "xmm",
        "xms",
        "yds",
        "ysl",
        "yue",
        "zib",
        "zlm",
        "zmi",
        "zsl",
        "zsm",
    };
    /*
     * Script Codes
     */
    public final String[] scriptCodes = {
        "Arab",
        "Armi",
        "Armn",
        "Avst",
        "Bali",
        "Bamu",
        "Batk",
        "Beng",
        "Blis",
        "Bopo",
        "Brah",
        "Brai",
        "Bugi",
        "Buhd",
        "Cakm",
        "Cans",
        "Cari",
        "Cham",
        "Cher",
        "Cirt",
        "Copt",
        "Cprt",
        "Cyrl",
        "Cyrs",
        "Deva",
        "Dsrt",
        "Egyd",
        "Egyh",
        "Egyp",
        "Ethi",
        "Geok",
        "Geor",
        "Glag",
        "Goth",
        "Gran",
        "Grek",
        "Gujr",
        "Guru",
        "Hang",
        "Hani",
        "Hano",
        "Hans",
        "Hant",
        "Hebr",
        "Hira",
        "Hmng",
        "Hrkt",
        "Hung",
        "Inds",
        "Ital",
        "Java",
        "Jpan",
        "Kali",
        "Kana",
        "Khar",
        "Khmr",
        "Knda",
        "Kore",
        "Kthi",
        "Lana",
        "Laoo",
        "Latf",
        "Latg",
        "Latn",
        "Lepc",
        "Limb",
        "Lina",
        "Linb",
        "Lisu",
        "Lyci",
        "Lydi",
        "Mand",
        "Mani",
        "Maya",
        "Merc",
        "Mero",
        "Mlym",
        "Mong",
        "Moon",
        "Mtei",
        "Mymr",
        "Nkgb",
        "Nkoo",
        "Ogam",
        "Olck",
        "Orkh",
        "Orya",
        "Osma",
        "Perm",
        "Phag",
        "Phli",
        "Phlp",
        "Phlv",
        "Phnx",
        "Plrd",
        "Prti",
        "Qaaa..Qabx",
        "Rjng",
        "Roro",
        "Runr",
        "Samr",
        "Sara",
        "Sarb",
        "Saur",
        "Sgnw",
        "Shaw",
        "Sinh",
        "Sund",
        "Sylo",
        "Syrc",
        "Syre",
        "Syrj",
        "Syrn",
        "Tagb",
        "Tale",
        "Talu",
        "Taml",
        "Tavt",
        "Telu",
        "Teng",
        "Tfng",
        "Tglg",
        "Thaa",
        "Thai",
        "Tibt",
        "Ugar",
        "Vaii",
        "Visp",
        "Wara",
        "Xpeo",
        "Xsux",
        "Yiii",
        "Zinh",
        "Zmth",
        "Zsym",
        "Zxxx",
        "Zyyy",
        "Zzzz"
    };

    /**
     * Holds exactly 26 strings, one per first letter 'a' to 'z' in order, each listing the second
     * letters that form a valid two-letter region code. isValidRegion indexes this array by letter
     * offset, so a missing or reordered row shifts every later letter to the wrong row.
     */
    final String[] regionSecondLetters = {
        "acdefgilmnoqrstuwxz",
        "abdefghijlmnorstuvwyz",
        "acdfghiklmnoprsuvxyz",
        "degjkmoz",
        "aceghrstu",
        "ijkmorx",
        "abdefghilmnpqrstuwy",
        "kmnrtu",
        "cdelmnoqrst",
        "emop",
        "eghimnprwyz",
        "abcikrstuvy",
        "acdefghklmnopqrstuvwxyz",
        "acefgiloprtuz",
        "m",
        "aefghklmnrstwy",
        "am",
        "eosuw",
        "abcdeghijklmnortuvyz",
        "acdfghjklmnoprtvwz",
        "agmsyz",
        "aceginu",
        "fs",
        "abcdefghijklmnopqrstuvwxyz",
        "detu",
        "amrwz"
    };
    /**
     * Must stay in ascending order, because isValidRegion looks codes up with Arrays.binarySearch.
     */
    final String[] numericRegions = {
        "001",
        "002",
        "005",
        "009",
        "011",
        "013",
        "014",
        "015",
        "017",
        "018",
        "019",
        "021",
        "029",
        "030",
        "034",
        "035",
        "039",
        "053",
        "054",
        "057",
        "061",
        "142",
        "143",
        "145",
        "150",
        "151",
        "154",
        "155",
        "419"
    };
    /*
     * variant tags
     */
    public final String[] variantTags = {
        "1606nict",
        "1694acad",
        "1901",
        "1959acad",
        "1994",
        "1996",
        "alalc97",
        "aluku",
        "arevela",
        "arevmda",
        "baku1926",
        "biske",
        "boont",
        "fonipa",
        "fonupa",
        "hepburn",
        "heploc",
        "hognorsk",
        "kkcor",
        "lipaw",
        "monoton",
        "ndyuka",
        "nedis",
        "njiva",
        "osojs",
        "pamaka",
        "pinyin",
        "polyton",
        "rozaj",
        "scotland",
        "scouse",
        "solba",
        "tarask",
        "uccor",
        "ucrcor",
        "valencia",
        "wadegile"
    };
    /**
     * Filled from likelySubtags in the constructor. Within this class it is only read after that.
     */
    private final Hashtable defaultTags;
    /**
     * Each row is {key, expanded tag} and is copied into defaultTags by the constructor. Keys keep
     * the case produced by LocaleTags.canonicalizeTag, because lookups are case-sensitive. The
     * trailing comments only name the language or region.
     */
    private final String[][] likelySubtags = {
        {"aa", "aa-Latn-ET"}, // Afar
        {"ab", "ab-Cyrl-GE"}, // Abkhasian
        {"ady", "ady-Cyrl-RU"}, // Adyghe
        {"af", "af-Latn-ZA"}, // Afrikaans
        {"ak", "ak-Latn-GH"}, // Akan
        {"am", "am-Ethi-ET"}, // Amharic
        {"ar", "ar-Arab-EG"}, // Arabic
        {"as", "as-Beng-IN"}, // Assamese
        {"asa", "asa-Latn-TZ"}, // Asa
        {"ast", "ast-Latn-ES"}, // Asturian
        {"av", "av-Cyrl-RU"}, // Avaric
        {"ay", "ay-Latn-BO"}, // Aymara
        {"az", "az-Latn-AZ"}, // Azerbaijani
        {"az-Arab", "az-Arab-IR"}, // azeri
        {"az-IR", "az-Arab-IR"}, // azeri
        {"ba", "ba-Cyrl-RU"}, // Bashkir
        {"be", "be-Cyrl-BY"}, // Belarusian
        {"bem", "bem-Latn-ZM"}, // Bemba
        {"bez", "bez-Latn-TZ"}, // Bena
        {"bg", "bg-Cyrl-BG"}, // Bulgarian
        {"bi", "bi-Latn-VU"}, // Bislama
        {"bm", "bm-Latn-ML"}, // Bambara
        {"bn", "bn-Beng-BD"}, // Bengali
        {"bo", "bo-Tibt-CN"}, // Tibetan
        {"br", "br-Latn-FR"}, // Breton
        {"brx", "brx-Deva-IN"}, // Bodo
        {"bs", "bs-Latn-BA"}, // Bosnian
        {"byn", "byn-Ethi-ER"}, // Blin
        {"ca", "ca-Latn-ES"}, // Catalan
        {"cch", "cch-Latn-NG"}, // Atsam
        {"ce", "ce-Cyrl-RU"}, // Chechen
        {"ceb", "ceb-Latn-PH"}, // Cebuano
        {"cgg", "cgg-Latn-UG"}, // Chiga
        {"ch", "ch-Latn-GU"}, // Chamorro
        {"chk", "chk-Latn-FM"}, // Chuukese
        {"chr", "chr-Cher-US"}, // Cherokee
        {"cs", "cs-Latn-CZ"}, // Czech
        {"cy", "cy-Latn-GB"}, // Welsh
        {"da", "da-Latn-DK"}, // Danish
        {"dav", "dav-Latn-KE"}, // Dawida
        {"de", "de-Latn-DE"}, // German
        {"dv", "dv-Thaa-MV"}, // Divehi
        {"dz", "dz-Tibt-BT"}, // Dzongkha
        {"ebu", "ebu-Latn-KE"}, // Embu
        {"ee", "ee-Latn-GH"}, // Ewe
        {"efi", "efi-Latn-NG"}, // Efik
        {"el", "el-Grek-GR"}, // Greek
        {"en", "en-Latn-US"}, // English
        {"es", "es-Latn-ES"}, // Spanish
        {"et", "et-Latn-EE"}, // Estonian
        {"eu", "eu-Latn-ES"}, // Basque
        {"fa", "fa-Arab-IR"}, // Persian
        {"ff", "ff-Latn-SN"}, // Fulah
        {"fi", "fi-Latn-FI"}, // Finnish
        {"fil", "fil-Latn-PH"}, // Filipino
        {"fj", "fj-Latn-FJ"}, // Fijian
        {"fo", "fo-Latn-FO"}, // Faroese
        {"fr", "fr-Latn-FR"}, // French
        {"fur", "fur-Latn-IT"}, // Friulian
        {"fy", "fy-Latn-NL"}, // Frisian
        {"ga", "ga-Latn-IE"}, // Irish
        {"gaa", "gaa-Latn-GH"}, // Ga
        {"gag", "gag-Latn-MD"}, // Gagauz
        {"gd", "gd-Latn-GB"}, // Scottish Gaelic
        {"gez", "gez-Ethi-ET"}, // Geez
        {"gil", "gil-Latn-KI"}, // Gilbertese
        {"gl", "gl-Latn-ES"}, // Gallegan
        {"gn", "gn-Latn-PY"}, // Guarani
        {"gsw", "gsw-Latn-CH"}, // Swiss German
        {"gu", "gu-Gujr-IN"}, // Gujarati
        {"guz", "guz-Latn-KE"}, // Gusii
        {"gv", "gv-Latn-GB"}, // Manx
        {"ha", "ha-Latn-NG"}, // Hausa
        {"ha-Arab", "ha-Arab-SD"}, // Hausa (Arabic)
        {"ha-SD", "ha-Arab-SD"}, // Hausa (Arabic)
        {"haw", "haw-Latn-US"}, // Hawaiian
        {"he", "he-Hebr-IL"}, // Hebrew
        {"hi", "hi-Deva-IN"}, // Hindi
        {"hil", "hil-Latn-PH"}, // Hiligaynon
        {"ho", "ho-Latn-PG"}, // Hiri Motu
        {"hr", "hr-Latn-HR"}, // Croatian
        {"ht", "ht-Latn-HT"}, // Haitian
        {"hu", "hu-Latn-HU"}, // Hungarian
        {"hy", "hy-Armn-AM"}, // Armenian
        {"id", "id-Latn-ID"}, // Indonesian
        {"ig", "ig-Latn-NG"}, // Igbo
        {"ii", "ii-Yiii-CN"}, // Sichuan Yi
        {"ilo", "ilo-Latn-PH"}, // Iloko
        {"in", "in-Latn-ID"}, // Indonesian
        {"inh", "inh-Cyrl-RU"}, // Ingush
        {"is", "is-Latn-IS"}, // Icelandic
        {"it", "it-Latn-IT"}, // Italian
        {"iw", "iw-Hebr-IL"}, // Hebrew
        {"ja", "ja-Jpan-JP"}, // Japanese
        {"jmc", "jmc-Latn-TZ"}, // Machame
        {"jv", "jv-Latn-ID"}, // Javanese
        {"ka", "ka-Geor-GE"}, // Georgian
        {"kab", "kab-Latn-DZ"}, // Kabyle
        {"kaj", "kaj-Latn-NG"}, // Jju
        {"kam", "kam-Latn-KE"}, // Kamba
        {"kbd", "kbd-Cyrl-RU"}, // Kabardian
        {"kcg", "kcg-Latn-NG"}, // Tyap
        {"kde", "kde-Latn-TZ"}, // Makonde
        {"kea", "kea-Latn-CV"}, // Kabuverdianu
        {"kfo", "kfo-Latn-CI"}, // Koro
        {"kg", "kg-Latn-CD"}, // Kongo
        {"kha", "kha-Latn-IN"}, // Khasi
        {"khq", "khq-Latn-ML"}, // Koyra Chiini
        {"ki", "ki-Latn-KE"}, // Kikuyu
        {"kj", "kj-Latn-NA"}, // Kuanyama
        {"kk", "kk-Cyrl-KZ"}, // Kazakh
        {"kl", "kl-Latn-GL"}, // Kalaallisut
        {"kln", "kln-Latn-KE"}, // Kalenjin
        {"km", "km-Khmr-KH"}, // Khmer
        {"kn", "kn-Knda-IN"}, // Kannada
        {"ko", "ko-Kore-KR"}, // Korean
        {"koi", "koi-Cyrl-RU"}, // Komi-Permyak
        {"kok", "kok-Deva-IN"}, // Konkani
        {"kos", "kos-Latn-FM"}, // Kosraean
        {"kpe", "kpe-Latn-LR"}, // Kpelle
        {"kpv", "kpv-Cyrl-RU"}, // Komi-Zyrian
        {"krc", "krc-Cyrl-RU"}, // Karachay-Balkar
        {"ks", "ks-Arab-IN"}, // Kashmiri
        {"ksb", "ksb-Latn-TZ"}, // Shambala
        {"ksh", "ksh-Latn-DE"}, // Colognian
        {"ku", "ku-Arab-IQ"}, // Kurdish
        {"ku-Latn", "ku-Latn-TR"}, // Kurdish (Latin)
        {"ku-SY", "ku-Latn-SY"}, // Kurdish (Latin)
        {"ku-TR", "ku-Latn-TR"}, // Kurdish (Latin)
        {"kum", "kum-Cyrl-RU"}, // Kumyk
        {"kw", "kw-Latn-GB"}, // Cornish
        {"ky", "ky-Cyrl-KG"}, // Kyrgyz
        {"la", "la-Latn-VA"}, // Latin
        {"lag", "lag-Latn-TZ"}, // Langi
        {"lah", "lah-Arab-PK"}, // Lahnda
        {"lb", "lb-Latn-LU"}, // Luxembourgish
        {"lbe", "lbe-Cyrl-RU"}, // Lak
        {"lez", "lez-Cyrl-RU"}, // Lezgian
        {"lg", "lg-Latn-UG"}, // Ganda
        {"ln", "ln-Latn-CD"}, // Lingala
        {"lo", "lo-Laoo-LA"}, // Lao
        {"lt", "lt-Latn-LT"}, // Lithuanian
        {"lua", "lua-Latn-CD"}, // Luba-Lulua
        {"luo", "luo-Latn-KE"}, // Luo
        {"luy", "luy-Latn-KE"}, // Luyia
        {"lv", "lv-Latn-LV"}, // Latvian
        {"mai", "mai-Deva-IN"}, // Maithili
        {"mas", "mas-Latn-KE"}, // Masai
        {"mdf", "mdf-Cyrl-RU"}, // Moksha
        {"mdh", "mdh-Latn-PH"}, // Magindanao
        {"mer", "mer-Latn-KE"}, // Meru
        {"mfe", "mfe-Latn-MU"}, // Morisyen
        {"mg", "mg-Latn-MG"}, // Malagasy
        {"mh", "mh-Latn-MH"}, // Marshallese
        {"mi", "mi-Latn-NZ"}, // Maori
        {"mk", "mk-Cyrl-MK"}, // Macedonian
        {"ml", "ml-Mlym-IN"}, // Malayalam
        {"mn", "mn-Cyrl-MN"}, // Mongolian
        {"mn-CN", "mn-Mong-CN"}, // Mongolian
        {"mn-Mong", "mn-Mong-CN"}, // Mongolian (Traditional Mongolian)
        {"mr", "mr-Deva-IN"}, // Marathi
        {"ms", "ms-Latn-MY"}, // Malay
        {"mt", "mt-Latn-MT"}, // Maltese
        {"my", "my-Mymr-MM"}, // Burmese
        {"myv", "myv-Cyrl-RU"}, // Erzya
        {"na", "na-Latn-NR"}, // Nauru
        {"naq", "naq-Latn-NA"}, // Nama
        {"nb", "nb-Latn-NO"}, // Norwegian Bokmål
        {"nd", "nd-Latn-ZW"}, // North Ndebele
        {"nds", "nds-Latn-DE"}, // Low German
        {"ne", "ne-Deva-NP"}, // Nepali
        {"niu", "niu-Latn-NU"}, // Niuean
        {"nl", "nl-Latn-NL"}, // Dutch
        {"nn", "nn-Latn-NO"}, // Norwegian Nynorsk
        {"nr", "nr-Latn-ZA"}, // South Ndebele
        {"nso", "nso-Latn-ZA"}, // Pedi
        {"ny", "ny-Latn-MW"}, // Chewa
        {"nyn", "nyn-Latn-UG"}, // Nyankole
        {"oc", "oc-Latn-FR"}, // Occitan
        {"om", "om-Latn-ET"}, // Oromo
        {"or", "or-Orya-IN"}, // Oriya
        {"os", "os-Cyrl-GE"}, // Ossetic
        {"pa", "pa-Guru-IN"}, // Punjabi
        {"pa-Arab", "pa-Arab-PK"}, // Punjabi (Arabic)
        {"pa-PK", "pa-Arab-PK"}, // Punjabi (Arabic)
        {"pag", "pag-Latn-PH"}, // Pangasinan
        {"pap", "pap-Latn-AN"}, // Papiamento
        {"pau", "pau-Latn-PW"}, // Palauan
        {"pl", "pl-Latn-PL"}, // Polish
        {"pon", "pon-Latn-FM"}, // Pohnpeian
        {"ps", "ps-Arab-AF"}, // Pashto
        {"pt", "pt-Latn-BR"}, // Portuguese
        {"qu", "qu-Latn-PE"}, // Quechua
        {"rm", "rm-Latn-CH"}, // Raeto-Romance
        {"rn", "rn-Latn-BI"}, // Rundi
        {"ro", "ro-Latn-RO"}, // Romanian
        {"rof", "rof-Latn-TZ"}, // Rombo
        {"ru", "ru-Cyrl-RU"}, // Russian
        {"rw", "rw-Latn-RW"}, // Kinyarwanda
        {"rwk", "rwk-Latn-TZ"}, // Rwa
        {"sa", "sa-Deva-IN"}, // Sanskrit
        {"sah", "sah-Cyrl-RU"}, // Yakut
        {"saq", "saq-Latn-KE"}, // Samburu
        {"sat", "sat-Latn-IN"}, // Santali
        {"sd", "sd-Arab-IN"}, // Sindhi
        {"se", "se-Latn-NO"}, // Northern Sami
        {"seh", "seh-Latn-MZ"}, // Sena
        {"ses", "ses-Latn-ML"}, // Koyraboro Senni
        {"sg", "sg-Latn-CF"}, // Sango
        {"shi", "shi-Latn-MA"}, // Tachelhit
        {"si", "si-Sinh-LK"}, // Sinhala
        {"sid", "sid-Latn-ET"}, // Sidamo
        {"sk", "sk-Latn-SK"}, // Slovak
        {"sl", "sl-Latn-SI"}, // Slovenian
        {"sm", "sm-Latn-WS"}, // Samoan
        {"sn", "sn-Latn-ZW"}, // Shona
        {"so", "so-Latn-SO"}, // Somali
        {"sq", "sq-Latn-AL"}, // Albanian
        {"sr", "sr-Cyrl-RS"}, // Serbian
        {"sr-ME", "sr-Latn-ME"}, // Serbian (Latin)
        {"ss", "ss-Latn-ZA"}, // Swati
        {"ssy", "ssy-Latn-ER"}, // Saho
        {"st", "st-Latn-ZA"}, // Sotho
        {"su", "su-Latn-ID"}, // Sundanese
        {"sv", "sv-Latn-SE"}, // Swedish
        {"sw", "sw-Latn-TZ"}, // Swahili
        {"swb", "swb-Arab-KM"}, // Comorian
        {"syr", "syr-Syri-SY"}, // Syriac
        {"ta", "ta-Taml-IN"}, // Tamil
        {"te", "te-Telu-IN"}, // Telugu
        {"teo", "teo-Latn-UG"}, // Teso
        {"tet", "tet-Latn-TL"}, // Tetum
        {"tg", "tg-Cyrl-TJ"}, // Tajik
        {"th", "th-Thai-TH"}, // Thai
        {"ti", "ti-Ethi-ET"}, // Tigrinya
        {"tig", "tig-Ethi-ER"}, // Tigre
        {"tk", "tk-Latn-TM"}, // Turkmen
        {"tkl", "tkl-Latn-TK"}, // Tokelau
        {"tl", "tl-Latn-PH"}, // Tagalog
        {"tn", "tn-Latn-ZA"}, // Tswana
        {"to", "to-Latn-TO"}, // Tonga
        {"tpi", "tpi-Latn-PG"}, // Tok Pisin
        {"tr", "tr-Latn-TR"}, // Turkish
        {"trv", "trv-Latn-TW"}, // Taroko
        {"ts", "ts-Latn-ZA"}, // Tsonga
        {"tsg", "tsg-Latn-PH"}, // Tausug
        {"tt", "tt-Cyrl-RU"}, // Tatar
        {"tts", "tts-Thai-TH"}, // Northeastern Thai
        {"tvl", "tvl-Latn-TV"}, // Tuvalu
        {"ty", "ty-Latn-PF"}, // Tahitian
        {"tyv", "tyv-Cyrl-RU"}, // Tuvinian
        {"tzm", "tzm-Latn-MA"}, // Tamazight
        {"udm", "udm-Cyrl-RU"}, // Udmurt
        {"ug", "ug-Arab-CN"}, // Uyghur
        {"uk", "uk-Cyrl-UA"}, // Ukrainian
        {"uli", "uli-Latn-FM"}, // Ulithian
        {"und", "en-Latn-US"},
        {"und-AD", "ca-Latn-AD"}, //  (Andorra)
        {"und-AE", "ar-Arab-AE"}, //  (United Arab Emirates)
        {"und-AF", "fa-Arab-AF"}, //  (Afghanistan)
        {"und-AL", "sq-Latn-AL"}, //  (Albania)
        {"und-AM", "hy-Armn-AM"}, //  (Armenia)
        {"und-AN", "pap-Latn-AN"}, //  (Netherlands Antilles)
        {"und-AO", "pt-Latn-AO"}, //  (Angola)
        {"und-AR", "es-Latn-AR"}, //  (Argentina)
        {"und-AS", "sm-Latn-AS"}, //  (American Samoa)
        {"und-AT", "de-Latn-AT"}, //  (Austria)
        {"und-AW", "nl-Latn-AW"}, //  (Aruba)
        {"und-AX", "sv-Latn-AX"}, //  (Åland Islands)
        {"und-AZ", "az-Latn-AZ"}, //  (Azerbaijan)
        {"und-Arab", "ar-Arab-EG"}, //  (Arabic)
        {"und-Arab-CN", "ug-Arab-CN"}, //  (China)
        {"und-Arab-IN", "ur-Arab-IN"}, //  (India)
        {"und-Arab-NG", "ha-Arab-NG"}, //  (Nigeria)
        {"und-Arab-PK", "ur-Arab-PK"}, //  (Pakistan)
        {"und-Armn", "hy-Armn-AM"}, //  (Armenian)
        {"und-BA", "bs-Latn-BA"}, //  (Bosnia and Herzegovina)
        {"und-BD", "bn-Beng-BD"}, //  (Bangladesh)
        {"und-BE", "nl-Latn-BE"}, //  (Belgium)
        {"und-BF", "fr-Latn-BF"}, //  (Burkina Faso)
        {"und-BG", "bg-Cyrl-BG"}, //  (Bulgaria)
        {"und-BH", "ar-Arab-BH"}, //  (Bahrain)
        {"und-BI", "rn-Latn-BI"}, //  (Burundi)
        {"und-BJ", "fr-Latn-BJ"}, //  (Benin)
        {"und-BL", "fr-Latn-BL"}, //  (Saint Barthelemy)
        {"und-BN", "ms-Latn-BN"}, //  (Brunei)
        {"und-BO", "es-Latn-BO"}, //  (Bolivia)
        {"und-BR", "pt-Latn-BR"}, //  (Brazil)
        {"und-BT", "dz-Tibt-BT"}, //  (Bhutan)
        {"und-BY", "be-Cyrl-BY"}, //  (Belarus)
        {"und-Beng", "bn-Beng-BD"}, //  (Bengali)
        {"und-CD", "sw-Latn-CD"}, //  (Congo - Kinshasa)
        {"und-CF", "fr-Latn-CF"}, //  (Central African Republic)
        {"und-CG", "fr-Latn-CG"}, //  (Congo - Brazzaville)
        {"und-CH", "de-Latn-CH"}, //  (Switzerland)
        {"und-CI", "fr-Latn-CI"}, //  (Cote d'Ivoire)
        {"und-CL", "es-Latn-CL"}, //  (Chile)
        {"und-CM", "fr-Latn-CM"}, //  (Cameroon)
        {"und-CN", "zh-Hans-CN"}, //  (China)
        {"und-CO", "es-Latn-CO"}, //  (Colombia)
        {"und-CP", "fr-Latn-CP"}, //  (Clipperton Island)
        {"und-CR", "es-Latn-CR"}, //  (Costa Rica)
        {"und-CU", "es-Latn-CU"}, //  (Cuba)
        {"und-CV", "pt-Latn-CV"}, //  (Cape Verde)
        {"und-CY", "el-Grek-CY"}, //  (Cyprus)
        {"und-CZ", "cs-Latn-CZ"}, //  (Czech Republic)
        {"und-Cher", "chr-Cher-US"}, //  (Cherokee)
        {"und-Cyrl", "ru-Cyrl-RU"}, //  (Russian)
        {"und-Cyrl-BA", "sr-Cyrl-BA"}, //  (Bosnia and Herzegovina)
        {"und-Cyrl-GE", "ab-Cyrl-GE"}, //  (Georgia)
        {"und-DE", "de-Latn-DE"}, //  (Germany)
        {"und-DJ", "aa-Latn-DJ"}, //  (Djibouti)
        {"und-DK", "da-Latn-DK"}, //  (Denmark)
        {"und-DO", "es-Latn-DO"}, //  (Dominican Republic)
        {"und-DZ", "ar-Arab-DZ"}, //  (Algeria)
        {"und-Deva", "hi-Deva-IN"}, //  (Hindi)
        {"und-EA", "es-Latn-EA"}, //  (Ceuta and Melilla)
        {"und-EC", "es-Latn-EC"}, //  (Ecuador)
        {"und-EE", "et-Latn-EE"}, //  (Estonia)
        {"und-EG", "ar-Arab-EG"}, //  (Egypt)
        {"und-EH", "ar-Arab-EH"}, //  (Western Sahara)
        {"und-ER", "ti-Ethi-ER"}, //  (Eritrea)
        {"und-ES", "es-Latn-ES"}, //  (Spain)
        {"und-Ethi", "am-Ethi-ET"}, //  (Ethiopic)
        {"und-FI", "fi-Latn-FI"}, //  (Finland)
        {"und-FM", "chk-Latn-FM"}, //  (Micronesia)
        {"und-FO", "fo-Latn-FO"}, //  (Faroe Islands)
        {"und-FR", "fr-Latn-FR"}, //  (France)
        {"und-GA", "fr-Latn-GA"}, //  (Gabon)
        {"und-GE", "ka-Geor-GE"}, //  (Georgia)
        {"und-GF", "fr-Latn-GF"}, //  (French Guiana)
        {"und-GH", "ak-Latn-GH"}, //  (Ghana)
        {"und-GL", "kl-Latn-GL"}, //  (Greenland)
        {"und-GN", "fr-Latn-GN"}, //  (Guinea)
        {"und-GP", "fr-Latn-GP"}, //  (Guadeloupe)
        {"und-GQ", "es-Latn-GQ"}, //  (Equatorial Guinea)
        {"und-GR", "el-Grek-GR"}, //  (Greece)
        {"und-GT", "es-Latn-GT"}, //  (Guatemala)
        {"und-GW", "pt-Latn-GW"}, //  (Guinea-Bissau)
        {"und-Geor", "ka-Geor-GE"}, //  (Georgian)
        {"und-Grek", "el-Grek-GR"}, //  (Greek)
        {"und-Gujr", "gu-Gujr-IN"}, //  (Gujarati)
        {"und-Guru", "pa-Guru-IN"}, //  (Panjabi)
        {"und-HK", "zh-Hant-HK"}, //  (Hong Kong SAR China)
        {"und-HN", "es-Latn-HN"}, //  (Honduras)
        {"und-HR", "hr-Latn-HR"}, //  (Croatia)
        {"und-HT", "ht-Latn-HT"}, //  (Haiti)
        {"und-HU", "hu-Latn-HU"}, //  (Hungary)
        {"und-Hani", "zh-Hans-CN"}, //  (Simplified Chinese)
        {"und-Hans", "zh-Hans-CN"}, //  (Simplified Chinese)
        {"und-Hant", "zh-Hant-TW"}, //  (Traditional Chinese)
        {"und-Hebr", "he-Hebr-IL"}, //  (Hebrew)
        {"und-IC", "es-Latn-IC"}, //  (Canary Islands)
        {"und-ID", "id-Latn-ID"}, //  (Indonesia)
        {"und-IL", "he-Hebr-IL"}, //  (Israel)
        {"und-IN", "hi-Deva-IN"}, //  (India)
        {"und-IQ", "ar-Arab-IQ"}, //  (Iraq)
        {"und-IR", "fa-Arab-IR"}, //  (Iran)
        {"und-IS", "is-Latn-IS"}, //  (Iceland)
        {"und-IT", "it-Latn-IT"}, //  (Italy)
        {"und-JO", "ar-Arab-JO"}, //  (Jordan)
        {"und-JP", "ja-Jpan-JP"}, //  (Japan)
        {"und-Jpan", "ja-Jpan-JP"}, //  (Japanese)
        {"und-KG", "ky-Cyrl-KG"}, //  (Kyrgyzstan)
        {"und-KH", "km-Khmr-KH"}, //  (Cambodia)
        {"und-KM", "ar-Arab-KM"}, //  (Comoros)
        {"und-KP", "ko-Kore-KP"}, //  (Korea-North)
        {"und-KR", "ko-Kore-KR"}, //  (Korea-South)
        {"und-KW", "ar-Arab-KW"}, //  (Kuwait)
        {"und-KZ", "ru-Cyrl-KZ"}, //  (Kazakhstan)
        {"und-Khmr", "km-Khmr-KH"}, //  (Khmer)
        {"und-Knda", "kn-Knda-IN"}, //  (Kannada)
        {"und-Kore", "ko-Kore-KR"}, //  (Korean)
        {"und-LA", "lo-Laoo-LA"}, //  (Laos)
        {"und-LB", "ar-Arab-LB"}, //  (Lebanon)
        {"und-LI", "de-Latn-LI"}, //  (Liechtenstein)
        {"und-LK", "si-Sinh-LK"}, //  (Sri Lanka)
        {"und-LS", "st-Latn-LS"}, //  (Lesotho)
        {"und-LT", "lt-Latn-LT"}, //  (Lithuania)
        {"und-LU", "fr-Latn-LU"}, //  (Luxembourg)
        {"und-LV", "lv-Latn-LV"}, //  (Latvia)
        {"und-LY", "ar-Arab-LY"}, //  (Libya)
        {"und-Laoo", "lo-Laoo-LA"}, //  (Lao)
        {"und-Latn-CN", "za-Latn-CN"}, //  (China)
        {"und-Latn-CY", "tr-Latn-CY"}, //  (Cyprus)
        {"und-Latn-DZ", "fr-Latn-DZ"}, //  (Algeria)
        {"und-Latn-ER", "aa-Latn-ER"}, //  (Eritrea)
        {"und-Latn-KM", "fr-Latn-KM"}, //  (Comoros)
        {"und-Latn-MA", "fr-Latn-MA"}, //  (Morocco)
        {"und-Latn-MK", "sq-Latn-MK"}, //  (Macedonia)
        {"und-Latn-SY", "fr-Latn-SY"}, //  (Syria)
        {"und-Latn-TN", "fr-Latn-TN"}, //  (Tunisia)
        {"und-MA", "ar-Arab-MA"}, //  (Morocco)
        {"und-MC", "fr-Latn-MC"}, //  (Monaco)
        {"und-MD", "ro-Latn-MD"}, //  (Moldova)
        {"und-ME", "sr-Latn-ME"}, //  (Montenegro)
        {"und-MF", "fr-Latn-MF"}, //  (Saint Martin)
        {"und-MG", "mg-Latn-MG"}, //  (Madagascar)
        {"und-MK", "mk-Cyrl-MK"}, //  (Macedonia)
        {"und-ML", "bm-Latn-ML"}, //  (Mali)
        {"und-MM", "my-Mymr-MM"}, //  (Myanmar (Burma))
        {"und-MN", "mn-Cyrl-MN"}, //  (Mongolia)
        {"und-MO", "zh-Hant-MO"}, //  (Macau SAR China)
        {"und-MQ", "fr-Latn-MQ"}, //  (Martinique)
        {"und-MR", "ar-Arab-MR"}, //  (Mauritania)
        {"und-MT", "mt-Latn-MT"}, //  (Malta)
        {"und-MU", "mfe-Latn-MU"}, //  (Mauritius)
        {"und-MV", "dv-Thaa-MV"}, //  (Maldives)
        {"und-MX", "es-Latn-MX"}, //  (Mexico)
        {"und-MY", "ms-Latn-MY"}, //  (Malaysia)
        {"und-MZ", "pt-Latn-MZ"}, //  (Mozambique)
        {"und-Mlym", "ml-Mlym-IN"}, //  (Malayalam)
        {"und-Mong", "mn-Mong-CN"}, //  (Mongolian)
        {"und-Mymr", "my-Mymr-MM"}, //  (Myanmar (Burma))
        {"und-NA", "kj-Latn-NA"}, //  (Namibia)
        {"und-NC", "fr-Latn-NC"}, //  (New Caledonia)
        {"und-NE", "ha-Latn-NE"}, //  (Niger)
        {"und-NI", "es-Latn-NI"}, //  (Nicaragua)
        {"und-NL", "nl-Latn-NL"}, //  (Netherlands)
        {"und-NO", "nb-Latn-NO"}, //  (Norway)
        {"und-NP", "ne-Deva-NP"}, //  (Nepal)
        {"und-OM", "ar-Arab-OM"}, //  (Oman)
        {"und-Orya", "or-Orya-IN"}, //  (Oriya)
        {"und-PA", "es-Latn-PA"}, //  (Panama)
        {"und-PE", "es-Latn-PE"}, //  (Peru)
        {"und-PF", "fr-Latn-PF"}, //  (French Polynesia)
        {"und-PG", "tpi-Latn-PG"}, //  (Papua New Guinea)
        {"und-PH", "fil-Latn-PH"}, //  (Philippines)
        {"und-PK", "ur-Arab-PK"}, //  (Pakistan)
        {"und-PL", "pl-Latn-PL"}, //  (Poland)
        {"und-PM", "fr-Latn-PM"}, //  (Saint Pierre and Miquelon)
        {"und-PR", "es-Latn-PR"}, //  (Puerto Rico)
        {"und-PS", "ar-Arab-PS"}, //  (Palestinian Territories)
        {"und-PT", "pt-Latn-PT"}, //  (Portugal)
        {"und-PW", "pau-Latn-PW"}, //  (Palau)
        {"und-PY", "gn-Latn-PY"}, //  (Paraguay)
        {"und-QA", "ar-Arab-QA"}, //  (Qatar)
        {"und-RE", "fr-Latn-RE"}, //  (Reunion)
        {"und-RO", "ro-Latn-RO"}, //  (Romania)
        {"und-RS", "sr-Cyrl-RS"}, //  (Serbia)
        {"und-RU", "ru-Cyrl-RU"}, //  (Russia)
        {"und-RW", "rw-Latn-RW"}, //  (Rwanda)
        {"und-SA", "ar-Arab-SA"}, //  (Saudi Arabia)
        {"und-SC", "fr-Latn-SC"}, //  (Seychelles)
        {"und-SD", "ar-Arab-SD"}, //  (Sudan)
        {"und-SE", "sv-Latn-SE"}, //  (Sweden)
        {"und-SI", "sl-Latn-SI"}, //  (Slovenia)
        {"und-SJ", "nb-Latn-SJ"}, //  (Svalbard and Jan Mayen)
        {"und-SK", "sk-Latn-SK"}, //  (Slovakia)
        {"und-SM", "it-Latn-SM"}, //  (San Marino)
        {"und-SN", "fr-Latn-SN"}, //  (Senegal)
        {"und-SO", "so-Latn-SO"}, //  (Somalia)
        {"und-SR", "nl-Latn-SR"}, //  (Suriname)
        {"und-ST", "pt-Latn-ST"}, //  (Sao Tome and Principe)
        {"und-SV", "es-Latn-SV"}, //  (El Salvador)
        {"und-SY", "ar-Arab-SY"}, //  (Syria)
        {"und-Sinh", "si-Sinh-LK"}, //  (Sinhala)
        {"und-TD", "fr-Latn-TD"}, //  (Chad)
        {"und-TG", "fr-Latn-TG"}, //  (Togo)
        {"und-TH", "th-Thai-TH"}, //  (Thailand)
        {"und-TJ", "tg-Cyrl-TJ"}, //  (Tajikistan)
        {"und-TK", "tkl-Latn-TK"}, //  (Tokelau)
        {"und-TL", "pt-Latn-TL"}, //  (Timor-Leste)
        {"und-TM", "tk-Latn-TM"}, //  (Turkmenistan)
        {"und-TN", "ar-Arab-TN"}, //  (Tunisia)
        {"und-TO", "to-Latn-TO"}, //  (Tonga)
        {"und-TR", "tr-Latn-TR"}, //  (Turkey)
        {"und-TV", "tvl-Latn-TV"}, //  (Tuvalu)
        {"und-TW", "zh-Hant-TW"}, //  (Taiwan)
        {"und-TZ", "sw-Latn-TZ"}, //  (Tanzania)
        {"und-Taml", "ta-Taml-IN"}, //  (Tamil)
        {"und-Telu", "te-Telu-IN"}, //  (Telugu)
        {"und-Tfng", "shi-Tfng-MA"}, //  (Tifinagh)
        {"und-Thaa", "dv-Thaa-MV"}, //  (Thaana)
        {"und-Thai", "th-Thai-TH"}, //  (Thai)
        {"und-Tibt", "bo-Tibt-CN"}, //  (Tibetan)
        {"und-UA", "uk-Cyrl-UA"}, //  (Ukraine)
        {"und-UG", "sw-Latn-UG"}, //  (Uganda)
        {"und-UY", "es-Latn-UY"}, //  (Uruguay)
        {"und-UZ", "uz-Cyrl-UZ"}, //  (Uzbekistan)
        {"und-VA", "la-Latn-VA"}, //  (Vatican City)
        {"und-VE", "es-Latn-VE"}, //  (Venezuela)
        {"und-VN", "vi-Latn-VN"}, //  (Vietnam)
        {"und-VU", "fr-Latn-VU"}, //  (Vanuatu)
        {"und-WF", "fr-Latn-WF"}, //  (Wallis and Futuna)
        {"und-WS", "sm-Latn-WS"}, //  (Samoa)
        {"und-YE", "ar-Arab-YE"}, //  (Yemen)
        {"und-YT", "fr-Latn-YT"}, //  (Mayotte)
        {"und-Yiii", "ii-Yiii-CN"}, //  (Yi)
        {"ur", "ur-Arab-PK"}, // Urdu
        {"uz", "uz-Cyrl-UZ"}, // Uzbek
        {"uz-AF", "uz-Arab-AF"}, // Uzbek
        {"uz-Arab", "uz-Arab-AF"}, // Uzbek
        {"ve", "ve-Latn-ZA"}, // Venda
        {"vi", "vi-Latn-VN"}, // Vietnamese
        {"vun", "vun-Latn-TZ"}, // Vunjo
        {"wal", "wal-Ethi-ET"}, // Wolaytta
        {"war", "war-Latn-PH"}, // Waray
        {"wo", "wo-Latn-SN"}, // Wolof
        {"xh", "xh-Latn-ZA"}, // Xhosa
        {"xog", "xog-Latn-UG"}, // Soga
        {"yap", "yap-Latn-FM"}, // Yapese
        {"yo", "yo-Latn-NG"}, // Yoruba
        {"za", "za-Latn-CN"}, // Zhuang
        {"zh", "zh-Hans-CN"}, // Chinese
        {"zh-HK", "zh-Hant-HK"}, // Chinese (Traditional)
        {"zh-Hani", "zh-Hans-CN"}, // Chinese (Simplified)
        {"zh-Hant", "zh-Hant-TW"}, // Chinese (Traditional)
        {"zh-MO", "zh-Hant-MO"}, // Chinese (Traditional)
        {"zh-TW", "zh-Hant-TW"}, // Chinese (Traditional)
        {"zu", "zu-Latn-ZA"}, // Zulu
    };

    /**
     * Returns null when the type is unknown or the tag has no replacement. Keys are lowercase and
     * matched exactly, and this method does not change case, so callers must pass lowercase tags.
     * Hashtable rejects null keys, so a null type, or a null tag for a known type, throws
     * NullPointerException.
     */
    public String findReplacement(String type, String tag) {
        if (replacements.containsKey(type)) {
            return (String) ((Hashtable) replacements.get(type)).get(tag);
        }
        return null;
    }

    /**
     * Checks a region subtag. A code starting with a digit must appear in numericRegions. A code
     * starting with a letter must have a second letter allowed for that first letter.
     */
    public boolean isValidRegion(String c) {
        if (c != null && c.length() >= 2) {
            // Lowercasing with Locale.US matches the lowercase tables under any default locale, so
            // "GB" and "gb" are treated alike.
            c = c.toLowerCase(Locale.US);
            char ch1 = c.charAt(0);
            if (Character.isDigit(ch1)) {
                // Arrays.binarySearch needs numericRegions in ascending order, so new codes must
                // be inserted in sorted position or valid ones will be missed. Only an exact
                // listed code such as "419" succeeds; "4190" and "01" return false.
                return Arrays.binarySearch(numericRegions, c) >= 0;
            } else if (ch1 >= 'a' && ch1 <= 'z') {
                // regionSecondLetters has one row per first letter, 'a' at 0 through 'z' at 25,
                // and each row lists the allowed second letters. Example: "US" becomes "us", and
                // row 'u' - 'a' = 20 holds "agmsyz", which contains 's', so the region is valid.
                return regionSecondLetters[ch1 - 'a'].indexOf(c.charAt(1))
                       >= 0;
            } else {
                // A first character outside 'a'..'z' lands here, which also keeps the row index
                // within 0..25.
                return false;
            }
        } else {
            // Null and strings shorter than two characters are rejected.
            return false;
        }
    }

    /**
     * Returns true for a lowercase two-letter ISO 639-1 code or a listed three-letter language code.
     */
    public boolean hasLanguage(String language) {
        return Arrays.binarySearch(TWO_LETTER_LANGUAGES, language) >= 0
                || Arrays.binarySearch(threeLetterLanguages, language) >= 0;
    }

    private static final String[] TWO_LETTER_LANGUAGES = Locale.getISOLanguages();

    static {
        Arrays.sort(TWO_LETTER_LANGUAGES);
    }

    public boolean isValidScript(String s) {
        return Iso3CodeValidator.isValid(s);
    }

    /**
     * Returns true if the string is a grandfathered tag.
     * @param tag the string.
     * @param strict true if only the regular combinations listed after the
     *   '&' marker are matched; the irregular tags before it are not.
     * @return true if a valid tag.
     */
    public boolean isGrandfathered(String tag, boolean strict) {
        // Both delimiters are part of the search key, so only whole entries match. For example,
        // "zh-min" finds "|zh-min|" and never the front of "|zh-min-nan|". Lowercasing with
        // Locale.US keeps this comparison the same under any default locale, because TRIE is
        // lowercased the same way. A null tag throws NullPointerException here.
        int ind = TRIE.indexOf('|' + tag.toLowerCase(Locale.US) + '|');
        if (ind < 0) {
            return false;
        }
        // Entries after the '&' marker have higher indexes, so strict mode accepts only those. For
        // example, "i-klingon" sits before the marker, so it gives false when strict and true
        // otherwise. "zh-cmn-Hans" sits after it and gives true either way. No entry contains '&',
        // so the first '&' found is always the marker.
        return strict
            ? TRIE.indexOf("&")
                  < ind
            : true;
    }

    /**
     * Expands a tag to its likely full form from the likelySubtags table, for example "sr-ME" to
     * "sr-Latn-ME". A null tag is rejected with IllegalArgumentException before any lookup.
     */
    public String toCanonicalTag(String tag, boolean full) {
        if (tag == null) {
            throw new IllegalArgumentException("null");
        }

        // The canonical form is used only for the lookups below. Expansion runs when full is true,
        // or, even when full is false, for a language listed in specialLanguages.
        String canonical = LocaleTags.canonicalizeTag(tag);

        // 1 selects the language subtag
        if (full || specialLanguages
                .contains(LocaleTags.getSubtag(1, canonical))) {
            // Walks from the full canonical tag toward shorter parents and returns the first one
            // found in defaultTags. The loop ends only on a hit or once getParentTag yields an
            // empty string.
            while (canonical.length() > 0) {
                // This is an exact, case-sensitive match. The keys in likelySubtags must therefore
                // be spelled exactly as LocaleTags.canonicalizeTag spells them, in mixed case such
                // as "az-Arab" or "und-AD".
                if (defaultTags.containsKey(canonical)) {
                    return (String) defaultTags.get(canonical);
                }
                canonical = LocaleTags.getParentTag(canonical);
            }
        }

        // Reached when expansion was skipped or no ancestor matched. The argument comes back as
        // passed in, not as the canonicalized string.
        return tag;
    }

    /**
     * Builds the replacement tables and defaultTags. Each instance builds its own copies;
     * getInstance hands out one shared instance.
     */
    protected SubtagRegistry() {
        Hashtable sub;

        // fix redundant or deprecated language and region subtag
        sub = new Hashtable();
        // Keys and values in every table built here are lowercase, matching how findReplacement
        // expects to be called.
        sub.put("in", "id");
        sub.put("iw", "he");
        sub.put("ji", "yi");
        sub.put("jw", "jv");
        sub.put("mo", "ro");
        replacements.put("language", sub);

        sub = new Hashtable();
        sub.put("bu", "mm");
        sub.put("dd", "de");
        sub.put("fx", "fr");
        sub.put("tp", "tl");
        sub.put("yd", "ye");
        sub.put("zr", "cd");
        replacements.put("region", sub);

        // check redundant, deprecated variants and variant combinations
        sub = new Hashtable();
        // Both the old and the new variant appear in variantTags.
        sub.put("heploc", "alalc97");
        replacements.put("variant", sub);

        // check redundant and deprecated grandfathered and language-region and
        // language-extension
        sub = new Hashtable();
        // Grandfathered keys use the same lowercase spelling as TRIE. Not every TRIE entry has a
        // replacement here ("i-default" and "en-gb-oed" do not), and findReplacement returns null
        // for those.
        sub.put("art-lojban", "jbo");
        sub.put("i-ami", "ami");
        sub.put("i-bnn", "bnn");
        sub.put("i-hak", "hak");
        sub.put("i-klingon", "tlh");
        sub.put("i-lux", "lb");
        sub.put("i-navajo", "nv");
        sub.put("i-pwn", "pwn");
        sub.put("i-tao", "tao");
        sub.put("i-tay", "tay");
        sub.put("i-tsu", "tsu");
        sub.put("no-bok", "nb");
        sub.put("no-nyn", "nn");
        sub.put("sgn-be-fr", "sfb");
        sub.put("sgn-be-nl", "vgt");
        sub.put("sgn-ch-de", "sgg");
        sub.put("zh-guoyu", "cmn");
        sub.put("zh-hakka", "hak");
        sub.put("zh-min-nan", "nan");
        sub.put("zh-xiang", "hsn");

        // The entries from here down are among those listed after the '&' marker in TRIE.
        sub.put("sgn-br", "bzs");
        sub.put("sgn-co", "csn");
        sub.put("sgn-de", "gsg");
        sub.put("sgn-dk", "dsl");
        sub.put("sgn-es", "ssp");
        sub.put("sgn-fr", "fsl");
        sub.put("sgn-gb", "bfi");
        sub.put("sgn-gr", "gss");
        sub.put("sgn-ie", "isg");
        sub.put("sgn-it", "ise");
        sub.put("sgn-jp", "jsl");
        sub.put("sgn-mx", "mfs");
        sub.put("sgn-ni", "ncs");
        sub.put("sgn-nl", "dse");
        sub.put("sgn-no", "nsl");
        sub.put("sgn-pt", "psr");
        sub.put("sgn-se", "swl");
        sub.put("sgn-us", "ase");
        sub.put("sgn-za", "sfs");

        sub.put("zh-cmn", "cmn");
        // A replacement value may hold several subtags, as "cmn-hans" does here.
        sub.put("zh-cmn-hans", "cmn-hans");
        sub.put("zh-cmn-hant", "cmn-hant");
        sub.put("zh-gan", "gan");
        sub.put("zh-wuu", "wuu");
        replacements.put("grandfathered", sub);

        defaultTags = new Hashtable();
        // Field initializers run before the constructor body, so likelySubtags is already filled
        // when this loop reads it. If a key appears twice in likelySubtags, only its last mapping
        // is kept.
        for (int i = 0; i < likelySubtags.length; i++) {
            defaultTags.put(likelySubtags[i][0], likelySubtags[i][1]);
        }
    }

    /**
     * Returns the single instance held by InstanceHolder. The JVM initializes that nested class on
     * first use, so the instance is built once, lazily, and is fully visible to every thread.
     */
    public static SubtagRegistry getInstance() {
        return InstanceHolder.instance;
    }
    /**
     * Languages whose tags toCanonicalTag expands even when full is false. "und" is listed so tags
     * such as "und-CN" expand too.
     */
    private static final HashSet specialLanguages = new HashSet();

    static {
        specialLanguages.add("zh");
        specialLanguages.add("sh");
        specialLanguages.add("sr");
        specialLanguages.add("az");
        specialLanguages.add("uz");
        specialLanguages.add("und");
    }

    protected static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched, which happens on the first call to
         * getInstance.
         */
        static final SubtagRegistry instance = new SubtagRegistry();
    }
}
