/*
 * Holds fixed tables of language-tag data: irregular and grandfathered tags, language, region,
 * script and variant codes, alias maps, and likely-subtag expansions. Callers reach one shared
 * instance through getInstance, which a nested holder class creates lazily. The constructor fills
 * the four alias tables and builds a hash table from the likely-subtag pairs, and no method here
 * changes them afterwards. Language and region checks search sorted arrays or per-letter strings,
 * and irregular-tag checks search one delimited string. canonicalize canonicalizes a tag and then
 * walks it up through parent tags until a likely-subtag entry gives its expanded form.
 */
package com.amazon.codes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

/**
  * LocaleTags is a singleton providing information about various
  * valid tags and known tags.
  */
final class LocaleTags {
    // The irregular tags; entries before '&' are grandfathered
    public final String irregularTags = "|art-lojban|cel-gaulish|en-GB-oed|i-ami|i-bnn|i-default|i-enochian|i-hak|i-klingon|i-lux|i-mingo|i-navajo|i-pwn|i-tao|i-tay|i-tsu|no-bok|no-nyn|sgn-BE-FR|sgn-BE-NL|sgn-CH-DE|zh-guoyu|zh-hakka|zh-min|zh-min-nan|zh-xiang|&|az-Arab|az-Cyrl|az-Latn|be-Latn|bs-Cyrl|bs-Latn|de-1901|de-1996|de-AT-1901|de-AT-1996|de-CH-1901|de-CH-1996|de-DE-1901|de-DE-1996|en-boont|en-scouse|es-419|iu-Cans|iu-Latn|mn-Cyrl|mn-Mong|sgn-BR|sgn-CO|sgn-DE|sgn-DK|sgn-ES|sgn-FR|sgn-GB|sgn-GR|sgn-IE|sgn-IT|sgn-JP|sgn-MX|sgn-NI|sgn-NL|sgn-NO|sgn-PT|sgn-SE|sgn-US|sgn-ZA|sl-nedis|sl-rozaj|sr-Cyrl|sr-Latn|tg-Arab|tg-Cyrl|uz-Cyrl|uz-Latn|yi-Latn|zh-cmn|zh-cmn-Hans|zh-cmn-Hant|zh-gan|zh-Hans|zh-Hans-CN|zh-Hans-HK|zh-Hans-MO|zh-Hans-SG|zh-Hans-TW|zh-Hant|zh-Hant-CN|zh-Hant-HK|zh-Hant-MO|zh-Hant-SG|zh-Hant-TW|zh-wuu|".toLowerCase(Locale.US);

    /**
     * Maps a category name ("language", "region", "variant" or "grandfathered") to a Hashtable
     * from a lowercase code to its replacement code. The constructor fills all four. The field is
     * final, but the inner tables stay mutable through this public reference.
     */
    public final Hashtable aliasMaps = new Hashtable();

    /**
     * Looks up in two steps, first the category table and then the code inside it. For example,
     * lookupAlias("region", "bu") yields "mm", while lookupAlias("region", "BU") yields null,
     * because keys are stored lowercase and Hashtable matching is exact.
     */
    public String lookupAlias(String category, String code) {
        // A null category throws NullPointerException here, because Hashtable does not accept null
        // keys.
        Hashtable t = (Hashtable)aliasMaps.get(category);
        // An unknown category gives a null table, and the method falls through to the null return
        // below instead of failing.
        if (t != null) {
            // A code with no alias gives null rather than the code itself, so callers must keep
            // the original when null comes back.
            return (String)t.get(code);
        }
        // Null means either the category or the code has no entry, and the caller cannot tell
        // which.
        return null;
    }

    // 3-letter language codes
    public final String[] threeLetterLanguages =
        {"aao", "abh", "abv", "acm", "acq", "acw", "acx", "acy", "adf",
        "ads", "aeb", "aec", "aed", "aen", "afb", "afg", "ajp", "apc",
        "apd", "arb", "arq", "ars", "ary", "arz", "ase", "asf", "asp",
        "asq", "asw", "auz", "avl", "ayh", "ayl", "ayn", "ayp", "bbz",
        "bfi", "bfk", "bjn", "bog", "bqn", "bqy", "btj", "bve", "bvl",
        "bvu", "bzs", "cdo", "cds", "cjy", "cmn", "coa", "cpx", "csc",
        "csd", "cse", "csf", "csg", "csl", "csn", "csq", "csr", "czh",
        "czo", "doq", "dse", "dsl", "dup", "ecs", "esl", "esn", "eso",
        "eth", "fcs", "fse", "fsl", "fss", "gan", "gom", "gse", "gsg",
        "gsm", "gss", "gus", "hab", "haf", "hak", "hds", "hji", "hks",
        "hos", "hps", "hsh", "hsl", "hsn", "icl", "ils", "inl", "ins",
        "ise", "isg", "isr", "jak", "jax", "jcs", "jhs", "jos", "jsl",
        "jus", "kgi", "knn", "kvb", "kvk", "kvr", "kxd", "lbs", "lce",
        "lcf", "liw", "lls", "lsg", "lsl", "lso", "lsp", "lst", "lzh",
        "max", "mdl", "meo", "mfa", "mfb", "mfs", "min", "mnp", "mqg",
        "mre", "msd", "msi", "msr", "mui", "mzc", "mzg", "mzy", "nan",
        "nbs", "ncs", "nsi", "nsl", "nsp", "nsr", "nzs", "okl", "orn",
        "ors", "pel", "pga", "pks", "prl", "prz", "psc", "psd", "pse",
        "psg", "psl", "pso", "psp", "psr", "rms", "rsi", "rsl", "sdl",
        "sfb", "sfs", "sgg", "sgx", "shu", "slf", "sls", "sqs", "ssh",
        "ssp", "ssr", "svk", "swc", "swh", "swl", "syy", "tmw", "tse",
        "tsm", "tsq", "tss", "tsy", "tza", "ugn", "ugy", "ukl", "uks",
        "urk", "uzn", "uzs", "vgt", "vkk", "vkt", "vsi", "vsl", "vsv",
        "wuu", "xki", "xml", "xmm", "xms", "yds", "ysl", "yue", "zib",
        "zlm", "zmi", "zsl", "zsm"
    };

    // Script codes
    public final String[] scriptCodes = {"Arab", "Armi", "Armn", "Avst", "Bali",
    "Bamu", "Batk", "Beng", "Blis", "Bopo", "Brah", "Brai", "Bugi", "Buhd",
    "Cakm", "Cans", "Cari", "Cham", "Cher", "Cirt", "Copt", "Cprt", "Cyrl",
    "Cyrs", "Deva", "Dsrt", "Egyd", "Egyh", "Egyp", "Ethi", "Geok", "Geor",
    "Glag", "Goth", "Gran", "Grek", "Gujr", "Guru", "Hang", "Hani", "Hano",
    "Hans", "Hant", "Hebr", "Hira", "Hmng", "Hrkt", "Hung", "Inds", "Ital",
    "Java", "Jpan", "Kali", "Kana", "Khar", "Khmr", "Knda", "Kore", "Kthi",
    "Lana", "Laoo", "Latf", "Latg", "Latn", "Lepc", "Limb", "Lina", "Linb",
    "Lisu", "Lyci", "Lydi", "Mand", "Mani", "Maya", "Merc", "Mero", "Mlym",
    "Mong", "Moon", "Mtei", "Mymr", "Nkgb", "Nkoo", "Ogam", "Olck", "Orkh",
    "Orya", "Osma", "Perm", "Phag", "Phli", "Phlp", "Phlv", "Phnx", "Plrd",
    "Prti", "Qaaa..Qabx", "Rjng", "Roro", "Runr", "Samr", "Sara", "Sarb",
    "Saur", "Sgnw", "Shaw", "Sinh", "Sund", "Sylo", "Syrc", "Syre", "Syrj",
    "Syrn", "Tagb", "Tale", "Talu", "Taml", "Tavt", "Telu", "Teng", "Tfng",
    "Tglg", "Thaa", "Thai", "Tibt", "Ugar", "Vaii", "Visp", "Wara", "Xpeo",
    "Xsux", "Yiii", "Zinh", "Zmth", "Zsym", "Zxxx", "Zyyy", "Zzzz"};

    // Valid second letters of two-letter region codes, indexed by first letter 'a'..'z'
    final String[] regionCodesByLetter = {
        "acdefgilmnoqrstuwxz", "abdefghijlmnorstuvwyz", "acdfghiklmnoprsuvxyz",
        "degjkmoz", "aceghrstu", "ijkmorx", "abdefghilmnpqrstuwy", "kmnrtu",
        "cdelmnoqrst", "emop", "eghimnprwyz", "abcikrstuvy",
        "acdefghklmnopqrstuvwxyz", "acefgiloprtuz", "m",
        "aefghklmnrstwy", "am", "eosuw", "abcdeghijklmnortuvyz",
        "acdfghjklmnoprtvwz", "agmsyz", "aceginu", "fs",
        "abcdefghijklmnopqrstuvwxyz", "detu", "amrwz"
    };

    // Numeric region codes, sorted for binary search
    final String[] numericRegionCodes = {
        "001", "002", "005", "009", "011", "013", "014", "015", "017", "018", "019",
        "021", "029", "030", "034", "035", "039", "053", "054", "057", "061", "142",
        "143", "145", "150", "151", "154", "155", "419"
    };

    // Valid variants
    public final String[] variantCodes = {
        "1606nict", "1694acad", "1901", "1959acad", "1994",
        "1996", "alalc97", "aluku", "arevela", "arevmda",
        "baku1926", "biske", "boont", "fonipa", "fonupa",
        "hepburn", "heploc", "hognorsk", "kkcor", "lipaw",
        "monoton", "ndyuka", "nedis", "njiva", "osojs",
        "pamaka", "pinyin", "polyton", "rozaj", "scotland",
        "scouse", "solba", "tarask", "uccor", "ucrcor",
        "valencia", "wadegile"
    };

    /**
     * Built once by the constructor from likelySubtagPairs, so canonicalize can test each
     * candidate tag with a hash lookup instead of scanning the pair array.
     */
    private final Hashtable likelySubtags;

    /**
     * Each row is {partial tag, full language-script-region tag}. For example, "az-IR" expands to
     * "az-Arab-IR" and bare "und" to "en-Latn-US". Keys keep their mixed case (titlecase script,
     * uppercase region) and lookups are exact, so "zh-tw" does not match "zh-TW". Keys must stay
     * unique, because the constructor keeps only the last value for a repeated key.
     */
    private final String[][] likelySubtagPairs = {
        { "aa", "aa-Latn-ET" },
        { "ab", "ab-Cyrl-GE" },
        { "ady", "ady-Cyrl-RU" },
        { "af", "af-Latn-ZA" },
        { "ak", "ak-Latn-GH" },
        { "am", "am-Ethi-ET" },
        { "ar", "ar-Arab-EG" },
        { "as", "as-Beng-IN" },
        { "asa", "asa-Latn-TZ" },
        { "ast", "ast-Latn-ES" },
        { "av", "av-Cyrl-RU" },
        { "ay", "ay-Latn-BO" },
        { "az", "az-Latn-AZ" },
        { "az-Arab", "az-Arab-IR" },
        { "az-IR", "az-Arab-IR" },
        { "ba", "ba-Cyrl-RU" },
        { "be", "be-Cyrl-BY" },
        { "bem", "bem-Latn-ZM" },
        { "bez", "bez-Latn-TZ" },
        { "bg", "bg-Cyrl-BG" },
        { "bi", "bi-Latn-VU" },
        { "bm", "bm-Latn-ML" },
        { "bn", "bn-Beng-BD" },
        { "bo", "bo-Tibt-CN" },
        { "br", "br-Latn-FR" },
        { "brx", "brx-Deva-IN" },
        { "bs", "bs-Latn-BA" },
        { "byn", "byn-Ethi-ER" },
        { "ca", "ca-Latn-ES" },
        { "cch", "cch-Latn-NG" },
        { "ce", "ce-Cyrl-RU" },
        { "ceb", "ceb-Latn-PH" },
        { "cgg", "cgg-Latn-UG" },
        { "ch", "ch-Latn-GU" },
        { "chk", "chk-Latn-FM" },
        { "chr", "chr-Cher-US" },
        { "cs", "cs-Latn-CZ" },
        { "cy", "cy-Latn-GB" },
        { "da", "da-Latn-DK" },
        { "dav", "dav-Latn-KE" },
        { "de", "de-Latn-DE" },
        { "dv", "dv-Thaa-MV" },
        { "dz", "dz-Tibt-BT" },
        { "ebu", "ebu-Latn-KE" },
        { "ee", "ee-Latn-GH" },
        { "efi", "efi-Latn-NG" },
        { "el", "el-Grek-GR" },
        { "en", "en-Latn-US" },
        { "es", "es-Latn-ES" },
        { "et", "et-Latn-EE" },
        { "eu", "eu-Latn-ES" },
        { "fa", "fa-Arab-IR" },
        { "ff", "ff-Latn-SN" },
        { "fi", "fi-Latn-FI" },
        { "fil", "fil-Latn-PH" },
        { "fj", "fj-Latn-FJ" },
        { "fo", "fo-Latn-FO" },
        { "fr", "fr-Latn-FR" },
        { "fur", "fur-Latn-IT" },
        { "fy", "fy-Latn-NL" },
        { "ga", "ga-Latn-IE" },
        { "gaa", "gaa-Latn-GH" },
        { "gag", "gag-Latn-MD" },
        { "gd", "gd-Latn-GB" },
        { "gez", "gez-Ethi-ET" },
        { "gil", "gil-Latn-KI" },
        { "gl", "gl-Latn-ES" },
        { "gn", "gn-Latn-PY" },
        { "gsw", "gsw-Latn-CH" },
        { "gu", "gu-Gujr-IN" },
        { "guz", "guz-Latn-KE" },
        { "gv", "gv-Latn-GB" },
        { "ha", "ha-Latn-NG" },
        { "ha-Arab", "ha-Arab-SD" },
        { "ha-SD", "ha-Arab-SD" },
        { "haw", "haw-Latn-US" },
        { "he", "he-Hebr-IL" },
        { "hi", "hi-Deva-IN" },
        { "hil", "hil-Latn-PH" },
        { "ho", "ho-Latn-PG" },
        { "hr", "hr-Latn-HR" },
        { "ht", "ht-Latn-HT" },
        { "hu", "hu-Latn-HU" },
        { "hy", "hy-Armn-AM" },
        { "id", "id-Latn-ID" },
        { "ig", "ig-Latn-NG" },
        { "ii", "ii-Yiii-CN" },
        { "ilo", "ilo-Latn-PH" },
        { "in", "in-Latn-ID" },
        { "inh", "inh-Cyrl-RU" },
        { "is", "is-Latn-IS" },
        { "it", "it-Latn-IT" },
        { "iw", "iw-Hebr-IL" },
        { "ja", "ja-Jpan-JP" },
        { "jmc", "jmc-Latn-TZ" },
        { "jv", "jv-Latn-ID" },
        { "ka", "ka-Geor-GE" },
        { "kab", "kab-Latn-DZ" },
        { "kaj", "kaj-Latn-NG" },
        { "kam", "kam-Latn-KE" },
        { "kbd", "kbd-Cyrl-RU" },
        { "kcg", "kcg-Latn-NG" },
        { "kde", "kde-Latn-TZ" },
        { "kea", "kea-Latn-CV" },
        { "kfo", "kfo-Latn-CI" },
        { "kg", "kg-Latn-CD" },
        { "kha", "kha-Latn-IN" },
        { "khq", "khq-Latn-ML" },
        { "ki", "ki-Latn-KE" },
        { "kj", "kj-Latn-NA" },
        { "kk", "kk-Cyrl-KZ" },
        { "kl", "kl-Latn-GL" },
        { "kln", "kln-Latn-KE" },
        { "km", "km-Khmr-KH" },
        { "kn", "kn-Knda-IN" },
        { "ko", "ko-Kore-KR" },
        { "koi", "koi-Cyrl-RU" },
        { "kok", "kok-Deva-IN" },
        { "kos", "kos-Latn-FM" },
        { "kpe", "kpe-Latn-LR" },
        { "kpv", "kpv-Cyrl-RU" },
        { "krc", "krc-Cyrl-RU" },
        { "ks", "ks-Arab-IN" },
        { "ksb", "ksb-Latn-TZ" },
        { "ksh", "ksh-Latn-DE" },
        { "ku", "ku-Arab-IQ" },
        { "ku-Latn", "ku-Latn-TR" },
        { "ku-SY", "ku-Latn-SY" },
        { "ku-TR", "ku-Latn-TR" },
        { "kum", "kum-Cyrl-RU" },
        { "kw", "kw-Latn-GB" },
        { "ky", "ky-Cyrl-KG" },
        { "la", "la-Latn-VA" },
        { "lag", "lag-Latn-TZ" },
        { "lah", "lah-Arab-PK" },
        { "lb", "lb-Latn-LU" },
        { "lbe", "lbe-Cyrl-RU" },
        { "lez", "lez-Cyrl-RU" },
        { "lg", "lg-Latn-UG" },
        { "ln", "ln-Latn-CD" },
        { "lo", "lo-Laoo-LA" },
        { "lt", "lt-Latn-LT" },
        { "lua", "lua-Latn-CD" },
        { "luo", "luo-Latn-KE" },
        { "luy", "luy-Latn-KE" },
        { "lv", "lv-Latn-LV" },
        { "mai", "mai-Deva-IN" },
        { "mas", "mas-Latn-KE" },
        { "mdf", "mdf-Cyrl-RU" },
        { "mdh", "mdh-Latn-PH" },
        { "mer", "mer-Latn-KE" },
        { "mfe", "mfe-Latn-MU" },
        { "mg", "mg-Latn-MG" },
        { "mh", "mh-Latn-MH" },
        { "mi", "mi-Latn-NZ" },
        { "mk", "mk-Cyrl-MK" },
        { "ml", "ml-Mlym-IN" },
        { "mn", "mn-Cyrl-MN" },
        { "mn-CN", "mn-Mong-CN" },
        { "mn-Mong", "mn-Mong-CN" },
        { "mr", "mr-Deva-IN" },
        { "ms", "ms-Latn-MY" },
        { "mt", "mt-Latn-MT" },
        { "my", "my-Mymr-MM" },
        { "myv", "myv-Cyrl-RU" },
        { "na", "na-Latn-NR" },
        { "naq", "naq-Latn-NA" },
        { "nb", "nb-Latn-NO" },
        { "nd", "nd-Latn-ZW" },
        { "nds", "nds-Latn-DE" },
        { "ne", "ne-Deva-NP" },
        { "niu", "niu-Latn-NU" },
        { "nl", "nl-Latn-NL" },
        { "nn", "nn-Latn-NO" },
        { "nr", "nr-Latn-ZA" },
        { "nso", "nso-Latn-ZA" },
        { "ny", "ny-Latn-MW" },
        { "nyn", "nyn-Latn-UG" },
        { "oc", "oc-Latn-FR" },
        { "om", "om-Latn-ET" },
        { "or", "or-Orya-IN" },
        { "os", "os-Cyrl-GE" },
        { "pa", "pa-Guru-IN" },
        { "pa-Arab", "pa-Arab-PK" },
        { "pa-PK", "pa-Arab-PK" },
        { "pag", "pag-Latn-PH" },
        { "pap", "pap-Latn-AN" },
        { "pau", "pau-Latn-PW" },
        { "pl", "pl-Latn-PL" },
        { "pon", "pon-Latn-FM" },
        { "ps", "ps-Arab-AF" },
        { "pt", "pt-Latn-BR" },
        { "qu", "qu-Latn-PE" },
        { "rm", "rm-Latn-CH" },
        { "rn", "rn-Latn-BI" },
        { "ro", "ro-Latn-RO" },
        { "rof", "rof-Latn-TZ" },
        { "ru", "ru-Cyrl-RU" },
        { "rw", "rw-Latn-RW" },
        { "rwk", "rwk-Latn-TZ" },
        { "sa", "sa-Deva-IN" },
        { "sah", "sah-Cyrl-RU" },
        { "saq", "saq-Latn-KE" },
        { "sat", "sat-Latn-IN" },
        { "sd", "sd-Arab-IN" },
        { "se", "se-Latn-NO" },
        { "seh", "seh-Latn-MZ" },
        { "ses", "ses-Latn-ML" },
        { "sg", "sg-Latn-CF" },
        { "shi", "shi-Latn-MA" },
        { "si", "si-Sinh-LK" },
        { "sid", "sid-Latn-ET" },
        { "sk", "sk-Latn-SK" },
        { "sl", "sl-Latn-SI" },
        { "sm", "sm-Latn-WS" },
        { "sn", "sn-Latn-ZW" },
        { "so", "so-Latn-SO" },
        { "sq", "sq-Latn-AL" },
        { "sr", "sr-Cyrl-RS" },
        { "sr-ME", "sr-Latn-ME" },
        { "ss", "ss-Latn-ZA" },
        { "ssy", "ssy-Latn-ER" },
        { "st", "st-Latn-ZA" },
        { "su", "su-Latn-ID" },
        { "sv", "sv-Latn-SE" },
        { "sw", "sw-Latn-TZ" },
        { "swb", "swb-Arab-KM" },
        { "syr", "syr-Syri-SY" },
        { "ta", "ta-Taml-IN" },
        { "te", "te-Telu-IN" },
        { "teo", "teo-Latn-UG" },
        { "tet", "tet-Latn-TL" },
        { "tg", "tg-Cyrl-TJ" },
        { "th", "th-Thai-TH" },
        { "ti", "ti-Ethi-ET" },
        { "tig", "tig-Ethi-ER" },
        { "tk", "tk-Latn-TM" },
        { "tkl", "tkl-Latn-TK" },
        { "tl", "tl-Latn-PH" },
        { "tn", "tn-Latn-ZA" },
        { "to", "to-Latn-TO" },
        { "tpi", "tpi-Latn-PG" },
        { "tr", "tr-Latn-TR" },
        { "trv", "trv-Latn-TW" },
        { "ts", "ts-Latn-ZA" },
        { "tsg", "tsg-Latn-PH" },
        { "tt", "tt-Cyrl-RU" },
        { "tts", "tts-Thai-TH" },
        { "tvl", "tvl-Latn-TV" },
        { "ty", "ty-Latn-PF" },
        { "tyv", "tyv-Cyrl-RU" },
        { "tzm", "tzm-Latn-MA" },
        { "udm", "udm-Cyrl-RU" },
        { "ug", "ug-Arab-CN" },
        { "uk", "uk-Cyrl-UA" },
        { "uli", "uli-Latn-FM" },
        { "und", "en-Latn-US" },
        { "und-AD", "ca-Latn-AD" },
        { "und-AE", "ar-Arab-AE" },
        { "und-AF", "fa-Arab-AF" },
        { "und-AL", "sq-Latn-AL" },
        { "und-AM", "hy-Armn-AM" },
        { "und-AN", "pap-Latn-AN" },
        { "und-AO", "pt-Latn-AO" },
        { "und-AR", "es-Latn-AR" },
        { "und-AS", "sm-Latn-AS" },
        { "und-AT", "de-Latn-AT" },
        { "und-AW", "nl-Latn-AW" },
        { "und-AX", "sv-Latn-AX" },
        { "und-AZ", "az-Latn-AZ" },
        { "und-Arab", "ar-Arab-EG" },
        { "und-Arab-CN", "ug-Arab-CN" },
        { "und-Arab-IN", "ur-Arab-IN" },
        { "und-Arab-NG", "ha-Arab-NG" },
        { "und-Arab-PK", "ur-Arab-PK" },
        { "und-Armn", "hy-Armn-AM" },
        { "und-BA", "bs-Latn-BA" },
        { "und-BD", "bn-Beng-BD" },
        { "und-BE", "nl-Latn-BE" },
        { "und-BF", "fr-Latn-BF" },
        { "und-BG", "bg-Cyrl-BG" },
        { "und-BH", "ar-Arab-BH" },
        { "und-BI", "rn-Latn-BI" },
        { "und-BJ", "fr-Latn-BJ" },
        { "und-BL", "fr-Latn-BL" },
        { "und-BN", "ms-Latn-BN" },
        { "und-BO", "es-Latn-BO" },
        { "und-BR", "pt-Latn-BR" },
        { "und-BT", "dz-Tibt-BT" },
        { "und-BY", "be-Cyrl-BY" },
        { "und-Beng", "bn-Beng-BD" },
        { "und-CD", "sw-Latn-CD" },
        { "und-CF", "fr-Latn-CF" },
        { "und-CG", "fr-Latn-CG" },
        { "und-CH", "de-Latn-CH" },
        { "und-CI", "fr-Latn-CI" },
        { "und-CL", "es-Latn-CL" },
        { "und-CM", "fr-Latn-CM" },
        { "und-CN", "zh-Hans-CN" },
        { "und-CO", "es-Latn-CO" },
        { "und-CP", "fr-Latn-CP" },
        { "und-CR", "es-Latn-CR" },
        { "und-CU", "es-Latn-CU" },
        { "und-CV", "pt-Latn-CV" },
        { "und-CY", "el-Grek-CY" },
        { "und-CZ", "cs-Latn-CZ" },
        { "und-Cher", "chr-Cher-US" },
        { "und-Cyrl", "ru-Cyrl-RU" },
        { "und-Cyrl-BA", "sr-Cyrl-BA" },
        { "und-Cyrl-GE", "ab-Cyrl-GE" },
        { "und-DE", "de-Latn-DE" },
        { "und-DJ", "aa-Latn-DJ" },
        { "und-DK", "da-Latn-DK" },
        { "und-DO", "es-Latn-DO" },
        { "und-DZ", "ar-Arab-DZ" },
        { "und-Deva", "hi-Deva-IN" },
        { "und-EA", "es-Latn-EA" },
        { "und-EC", "es-Latn-EC" },
        { "und-EE", "et-Latn-EE" },
        { "und-EG", "ar-Arab-EG" },
        { "und-EH", "ar-Arab-EH" },
        { "und-ER", "ti-Ethi-ER" },
        { "und-ES", "es-Latn-ES" },
        { "und-Ethi", "am-Ethi-ET" },
        { "und-FI", "fi-Latn-FI" },
        { "und-FM", "chk-Latn-FM" },
        { "und-FO", "fo-Latn-FO" },
        { "und-FR", "fr-Latn-FR" },
        { "und-GA", "fr-Latn-GA" },
        { "und-GE", "ka-Geor-GE" },
        { "und-GF", "fr-Latn-GF" },
        { "und-GH", "ak-Latn-GH" },
        { "und-GL", "kl-Latn-GL" },
        { "und-GN", "fr-Latn-GN" },
        { "und-GP", "fr-Latn-GP" },
        { "und-GQ", "es-Latn-GQ" },
        { "und-GR", "el-Grek-GR" },
        { "und-GT", "es-Latn-GT" },
        { "und-GW", "pt-Latn-GW" },
        { "und-Geor", "ka-Geor-GE" },
        { "und-Grek", "el-Grek-GR" },
        { "und-Gujr", "gu-Gujr-IN" },
        { "und-Guru", "pa-Guru-IN" },
        { "und-HK", "zh-Hant-HK" },
        { "und-HN", "es-Latn-HN" },
        { "und-HR", "hr-Latn-HR" },
        { "und-HT", "ht-Latn-HT" },
        { "und-HU", "hu-Latn-HU" },
        { "und-Hani", "zh-Hans-CN" },
        { "und-Hans", "zh-Hans-CN" },
        { "und-Hant", "zh-Hant-TW" },
        { "und-Hebr", "he-Hebr-IL" },
        { "und-IC", "es-Latn-IC" },
        { "und-ID", "id-Latn-ID" },
        { "und-IL", "he-Hebr-IL" },
        { "und-IN", "hi-Deva-IN" },
        { "und-IQ", "ar-Arab-IQ" },
        { "und-IR", "fa-Arab-IR" },
        { "und-IS", "is-Latn-IS" },
        { "und-IT", "it-Latn-IT" },
        { "und-JO", "ar-Arab-JO" },
        { "und-JP", "ja-Jpan-JP" },
        { "und-Jpan", "ja-Jpan-JP" },
        { "und-KG", "ky-Cyrl-KG" },
        { "und-KH", "km-Khmr-KH" },
        { "und-KM", "ar-Arab-KM" },
        { "und-KP", "ko-Kore-KP" },
        { "und-KR", "ko-Kore-KR" },
        { "und-KW", "ar-Arab-KW" },
        { "und-KZ", "ru-Cyrl-KZ" },
        { "und-Khmr", "km-Khmr-KH" },
        { "und-Knda", "kn-Knda-IN" },
        { "und-Kore", "ko-Kore-KR" },
        { "und-LA", "lo-Laoo-LA" },
        { "und-LB", "ar-Arab-LB" },
        { "und-LI", "de-Latn-LI" },
        { "und-LK", "si-Sinh-LK" },
        { "und-LS", "st-Latn-LS" },
        { "und-LT", "lt-Latn-LT" },
        { "und-LU", "fr-Latn-LU" },
        { "und-LV", "lv-Latn-LV" },
        { "und-LY", "ar-Arab-LY" },
        { "und-Laoo", "lo-Laoo-LA" },
        { "und-Latn-CN", "za-Latn-CN" },
        { "und-Latn-CY", "tr-Latn-CY" },
        { "und-Latn-DZ", "fr-Latn-DZ" },
        { "und-Latn-ER", "aa-Latn-ER" },
        { "und-Latn-KM", "fr-Latn-KM" },
        { "und-Latn-MA", "fr-Latn-MA" },
        { "und-Latn-MK", "sq-Latn-MK" },
        { "und-Latn-SY", "fr-Latn-SY" },
        { "und-Latn-TN", "fr-Latn-TN" },
        { "und-MA", "ar-Arab-MA" },
        { "und-MC", "fr-Latn-MC" },
        { "und-MD", "ro-Latn-MD" },
        { "und-ME", "sr-Latn-ME" },
        { "und-MF", "fr-Latn-MF" },
        { "und-MG", "mg-Latn-MG" },
        { "und-MK", "mk-Cyrl-MK" },
        { "und-ML", "bm-Latn-ML" },
        { "und-MM", "my-Mymr-MM" },
        { "und-MN", "mn-Cyrl-MN" },
        { "und-MO", "zh-Hant-MO" },
        { "und-MQ", "fr-Latn-MQ" },
        { "und-MR", "ar-Arab-MR" },
        { "und-MT", "mt-Latn-MT" },
        { "und-MU", "mfe-Latn-MU" },
        { "und-MV", "dv-Thaa-MV" },
        { "und-MX", "es-Latn-MX" },
        { "und-MY", "ms-Latn-MY" },
        { "und-MZ", "pt-Latn-MZ" },
        { "und-Mlym", "ml-Mlym-IN" },
        { "und-Mong", "mn-Mong-CN" },
        { "und-Mymr", "my-Mymr-MM" },
        { "und-NA", "kj-Latn-NA" },
        { "und-NC", "fr-Latn-NC" },
        { "und-NE", "ha-Latn-NE" },
        { "und-NI", "es-Latn-NI" },
        { "und-NL", "nl-Latn-NL" },
        { "und-NO", "nb-Latn-NO" },
        { "und-NP", "ne-Deva-NP" },
        { "und-OM", "ar-Arab-OM" },
        { "und-Orya", "or-Orya-IN" },
        { "und-PA", "es-Latn-PA" },
        { "und-PE", "es-Latn-PE" },
        { "und-PF", "fr-Latn-PF" },
        { "und-PG", "tpi-Latn-PG" },
        { "und-PH", "fil-Latn-PH" },
        { "und-PK", "ur-Arab-PK" },
        { "und-PL", "pl-Latn-PL" },
        { "und-PM", "fr-Latn-PM" },
        { "und-PR", "es-Latn-PR" },
        { "und-PS", "ar-Arab-PS" },
        { "und-PT", "pt-Latn-PT" },
        { "und-PW", "pau-Latn-PW" },
        { "und-PY", "gn-Latn-PY" },
        { "und-QA", "ar-Arab-QA" },
        { "und-RE", "fr-Latn-RE" },
        { "und-RO", "ro-Latn-RO" },
        { "und-RS", "sr-Cyrl-RS" },
        { "und-RU", "ru-Cyrl-RU" },
        { "und-RW", "rw-Latn-RW" },
        { "und-SA", "ar-Arab-SA" },
        { "und-SC", "fr-Latn-SC" },
        { "und-SD", "ar-Arab-SD" },
        { "und-SE", "sv-Latn-SE" },
        { "und-SI", "sl-Latn-SI" },
        { "und-SJ", "nb-Latn-SJ" },
        { "und-SK", "sk-Latn-SK" },
        { "und-SM", "it-Latn-SM" },
        { "und-SN", "fr-Latn-SN" },
        { "und-SO", "so-Latn-SO" },
        { "und-SR", "nl-Latn-SR" },
        { "und-ST", "pt-Latn-ST" },
        { "und-SV", "es-Latn-SV" },
        { "und-SY", "ar-Arab-SY" },
        { "und-Sinh", "si-Sinh-LK" },
        { "und-TD", "fr-Latn-TD" },
        { "und-TG", "fr-Latn-TG" },
        { "und-TH", "th-Thai-TH" },
        { "und-TJ", "tg-Cyrl-TJ" },
        { "und-TK", "tkl-Latn-TK" },
        { "und-TL", "pt-Latn-TL" },
        { "und-TM", "tk-Latn-TM" },
        { "und-TN", "ar-Arab-TN" },
        { "und-TO", "to-Latn-TO" },
        { "und-TR", "tr-Latn-TR" },
        { "und-TV", "tvl-Latn-TV" },
        { "und-TW", "zh-Hant-TW" },
        { "und-TZ", "sw-Latn-TZ" },
        { "und-Taml", "ta-Taml-IN" },
        { "und-Telu", "te-Telu-IN" },
        { "und-Tfng", "shi-Tfng-MA" },
        { "und-Thaa", "dv-Thaa-MV" },
        { "und-Thai", "th-Thai-TH" },
        { "und-Tibt", "bo-Tibt-CN" },
        { "und-UA", "uk-Cyrl-UA" },
        { "und-UG", "sw-Latn-UG" },
        { "und-UY", "es-Latn-UY" },
        { "und-UZ", "uz-Cyrl-UZ" },
        { "und-VA", "la-Latn-VA" },
        { "und-VE", "es-Latn-VE" },
        { "und-VN", "vi-Latn-VN" },
        { "und-VU", "fr-Latn-VU" },
        { "und-WF", "fr-Latn-WF" },
        { "und-WS", "sm-Latn-WS" },
        { "und-YE", "ar-Arab-YE" },
        { "und-YT", "fr-Latn-YT" },
        { "und-Yiii", "ii-Yiii-CN" },
        { "ur", "ur-Arab-PK" },
        { "uz", "uz-Cyrl-UZ" },
        { "uz-AF", "uz-Arab-AF" },
        { "uz-Arab", "uz-Arab-AF" },
        { "ve", "ve-Latn-ZA" },
        { "vi", "vi-Latn-VN" },
        { "vun", "vun-Latn-TZ" },
        { "wal", "wal-Ethi-ET" },
        { "war", "war-Latn-PH" },
        { "wo", "wo-Latn-SN" },
        { "xh", "xh-Latn-ZA" },
        { "xog", "xog-Latn-UG" },
        { "yap", "yap-Latn-FM" },
        { "yo", "yo-Latn-NG" },
        { "za", "za-Latn-CN" },
        { "zh", "zh-Hans-CN" },
        { "zh-HK", "zh-Hant-HK" },
        { "zh-Hani", "zh-Hans-CN" },
        { "zh-Hant", "zh-Hant-TW" },
        { "zh-MO", "zh-Hant-MO" },
        { "zh-TW", "zh-Hant-TW" },
        { "zu", "zu-Latn-ZA" }
    };

    /**
     * Returns the instance created when Holder is first initialized. The JVM runs class
     * initialization once and publishes its result to all threads, so every call returns the same
     * object without locking.
     */
    public static LocaleTags getInstance() {
        // The first call here triggers Holder's initialization and so runs the constructor. Later
        // calls only read the static field.
        return Holder.INSTANCE;
    }

    /**
     * Fills the four alias tables and then the likely-subtag table. Each category table is put
     * into aliasMaps first and fetched back before filling, so the entries land in the map that
     * lookupAlias reads.
     */
    protected LocaleTags() {
        aliasMaps.put("language", new Hashtable());
        Hashtable langTable = (Hashtable)aliasMaps.get("language");
        // Maps older two-letter language codes to their current ones; for example, "iw" becomes
        // "he".
        langTable.put("in", "id");
        langTable.put("iw", "he");
        langTable.put("ji", "yi");
        langTable.put("jw", "jv");
        langTable.put("mo", "ro");
        // Region keys and values are lowercase two-letter codes; for example, "zr" maps to "cd". A
        // caller must lowercase a region before calling lookupAlias.
        aliasMaps.put("region", new Hashtable());
        Hashtable regionTable = (Hashtable)aliasMaps.get("region");
        regionTable.put("bu", "mm");
        regionTable.put("dd", "de");
        regionTable.put("fx", "fr");
        regionTable.put("tp", "tl");
        regionTable.put("yd", "ye");
        regionTable.put("zr", "cd");
        // The variant table has a single entry, "heploc" becoming "alalc97".
        aliasMaps.put("variant", new Hashtable());
        Hashtable variantTable = (Hashtable)aliasMaps.get("variant");
        variantTable.put("heploc", "alalc97");
        aliasMaps.put("grandfathered", new Hashtable());
        Hashtable gftable = (Hashtable)aliasMaps.get("grandfathered");
        // Grandfathered keys are lowercase forms of entries in irregularTags, so a caller can
        // lowercase a tag, confirm it with isIrregularTag and then look it up here. Some irregular
        // tags such as "i-default" or "zh-min" have no entry, so lookupAlias returns null for
        // them.
        gftable.put("art-lojban", "jbo");
        gftable.put("i-ami", "ami");
        gftable.put("i-bnn", "bnn");
        gftable.put("i-hak", "hak");
        gftable.put("i-klingon", "tlh");
        gftable.put("i-lux", "lb");
        gftable.put("i-navajo", "nv");
        gftable.put("i-pwn", "pwn");
        gftable.put("i-tao", "tao");
        gftable.put("i-tay", "tay");
        gftable.put("i-tsu", "tsu");
        gftable.put("no-bok", "nb");
        gftable.put("no-nyn", "nn");
        gftable.put("sgn-be-fr", "sfb");
        gftable.put("sgn-be-nl", "vgt");
        gftable.put("sgn-ch-de", "sgg");
        gftable.put("zh-guoyu", "cmn");
        gftable.put("zh-hakka", "hak");
        gftable.put("zh-min-nan", "nan");
        gftable.put("zh-xiang", "hsn");
        // These "sgn-xx" keys and the "zh-" keys below appear after the '&' marker in
        // irregularTags. This table therefore also covers tags that isIrregularTag does not report
        // as grandfathered when grandfatheredOnly is true.
        gftable.put("sgn-br", "bzs");
        gftable.put("sgn-co", "csn");
        gftable.put("sgn-de", "gsg");
        gftable.put("sgn-dk", "dsl");
        gftable.put("sgn-es", "ssp");
        gftable.put("sgn-fr", "fsl");
        gftable.put("sgn-gb", "bfi");
        gftable.put("sgn-gr", "gss");
        gftable.put("sgn-ie", "isg");
        gftable.put("sgn-it", "ise");
        gftable.put("sgn-jp", "jsl");
        gftable.put("sgn-mx", "mfs");
        gftable.put("sgn-ni", "ncs");
        gftable.put("sgn-nl", "dse");
        gftable.put("sgn-no", "nsl");
        gftable.put("sgn-pt", "psr");
        gftable.put("sgn-se", "swl");
        gftable.put("sgn-us", "ase");
        gftable.put("sgn-za", "sfs");
        gftable.put("zh-cmn", "cmn");
        gftable.put("zh-cmn-hans", "cmn-hans");
        // Values can span several subtags; for example, "zh-cmn-hant" becomes "cmn-hant", which
        // callers must treat as a tag rather than a bare language code.
        gftable.put("zh-cmn-hant", "cmn-hant");
        gftable.put("zh-gan", "gan");
        gftable.put("zh-wuu", "wuu");

        // likelySubtagPairs has an instance field initializer, which Java runs before the
        // constructor body, so the array is already filled when this loop reads it.
        likelySubtags = new Hashtable();
        for (int i = 0; i < likelySubtagPairs.length; i++) {
            // Keys and values are stored exactly as written in the pairs, with case unchanged.
            likelySubtags.put(likelySubtagPairs[i][0], likelySubtagPairs[i][1]);
        }
    }

    /**
     * A region starting with a letter passes when its second letter appears in the string for its
     * first letter. A numeric region passes only by exact match in the sorted list. For "US",
     * lowercasing gives "us", 'u' gives index 20, and "agmsyz" contains 's', so the result is
     * true. Only the first two characters are examined in the letter case.
     */
    public boolean isValidRegion(String region) {
        // Rejects null and one-character input up front, so charAt(1) below cannot throw.
        if (region == null || region.length() < 2) {
            return false;
        }
        // Locale.US keeps lowercasing independent of the default locale. Under a Turkish default,
        // "I" would become a dotless i and miss the lowercase tables.
        String s = region.toLowerCase(Locale.US);
        char c0 = s.charAt(0);
        // Only the first character decides between the numeric and the alphabetic path.
        if (Character.isDigit(c0)) {
            // binarySearch needs numericRegionCodes in ascending order, and the whole lowercased
            // string must match. For example, "419" is found but "420" and "01" are not. New codes
            // must be inserted in order.
            return Arrays.binarySearch(numericRegionCodes, s) >= 0;
        }
        if ('a' <= c0 && c0 <= 'z') {
            // c0 - 'a' maps 'a'..'z' to 0..25, the 26 entries of regionCodesByLetter. For "de",
            // index 3 selects "degjkmoz", which contains 'e', so the result is true.
            return regionCodesByLetter[c0 - 'a'].indexOf(s.charAt(1)) >= 0;
        }
        // Reached for first characters that are neither a digit nor an ASCII lowercase letter
        // after lowercasing, such as punctuation.
        return false;

    }

    /**
     * Returns true for a lowercase two-letter ISO 639-1 code or a listed three-letter language code.
     */
    public boolean isLanguage(String language) {
        // Both arrays must be sorted for binarySearch. TWO_LETTER_LANGUAGES is sorted in the
        // static block below, and threeLetterLanguages is written in ascending order, which any
        // addition has to keep. Matching is case-sensitive, so "EN" or "Cmn" is false.
        return Arrays.binarySearch(TWO_LETTER_LANGUAGES, language) >= 0
                || Arrays.binarySearch(threeLetterLanguages, language) >= 0;
    }

    /**
     * Taken from the running JDK's ISO 639 list, so the set of accepted two-letter codes depends
     * on the Java runtime rather than on this class.
     */
    private static final String[] TWO_LETTER_LANGUAGES = Locale.getISOLanguages();

    static {
        // Sorted once at class load so isLanguage can binary-search the list whatever order the
        // JDK returns it in. This block follows the field declaration, so static initialization
        // assigns the array before sorting it.
        Arrays.sort(TWO_LETTER_LANGUAGES);
    }

    public boolean isValidScript(String script) {
        // The result comes entirely from Iso3CodeValidator; this method adds no checks of its own,
        // not even a null check.
        return com.amazon.lang.Iso3CodeValidator.isValid(script);
    }

    /**
     * Tells whether a tag is a listed irregular tag, optionally only one of the grandfathered
     * entries before the '&' marker. Matching ignores case, because both the list and the tag are
     * lowercased with Locale.US.
     */
    public boolean isIrregularTag(String tag, boolean grandfatheredOnly) {
        // Wrapping the lowercased tag in '|' on both sides matches whole entries only. "zh-min"
        // matches "|zh-min|" but not the start of "|zh-min-nan|", and "en" matches nothing. A null
        // tag throws NullPointerException here.
        int i = irregularTags.indexOf('|' + tag.toLowerCase(Locale.US) + '|');
        if (i < 0) {
            return false;
        }
        // Entries before the '&' marker count as grandfathered. "i-klingon" sits before it, so the
        // result is true. "zh-Hant" sits after it, so the result is false here, though true when
        // grandfatheredOnly is false.
        if (grandfatheredOnly) {
            int j = irregularTags.indexOf("&");
            if (i < j) {
                return true;
            } else {
                return false;
            }
        }
        // Without grandfatheredOnly, any listed entry on either side of the marker counts.
        return true;
    }

    /**
     * Languages for which canonicalize expands tags even when canonicalizeAlways is false. The set
     * is static and filled once in the block below.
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

    /**
     * Returns the likely-subtag expansion of a tag, or the tag unchanged. The method canonicalizes
     * the tag first. It then checks whether expansion was requested or whether the subtag returned
     * by getSubtag(1, …) is in specialLanguages. If so, it tries the canonical form and each
     * parent in turn against likelySubtags. For example, a canonical "zh-TW" yields "zh-Hant-TW".
     */
    public String canonicalize(String tag, boolean canonicalizeAlways) {
        if (tag == null) {
            // Rejects null with IllegalArgumentException before any helper sees it.
            throw new IllegalArgumentException("null");
        }
        // The lookup below uses this canonical form, but both fallback returns give back the
        // caller's original string.
        String ct = LanguageTags.canonicalizeTag(tag);
        // When canonicalizeAlways is false and the subtag is not in specialLanguages, no lookup is
        // done and the tag comes back as given.
        if (canonicalizeAlways || specialLanguages.contains(LanguageTags.getSubtag(1, ct))) {
            // Walk up the parent tags until a likely-subtag entry is found
            while (ct.length() > 0) {
                // The exact, case-sensitive match means the canonical form must use the table's
                // key case, such as "az-Arab" rather than "az-arab".
                if (likelySubtags.containsKey(ct)) {
                    // The most specific matching form wins, so "az-Arab" is tried, and returned,
                    // before plain "az".
                    return (String)likelySubtags.get(ct);
                }
                // The loop ends when a match is found or the tag reaches the empty string.
                // getParentTag must return a shorter string each time for the loop to finish.
                ct = com.amazon.lang.LocaleTags.getParentTag(ct);
            }
            // No form matched, so the method returns the original tag, not the canonicalized ct.
            return tag;
        }
        // Expansion was not requested, so the canonicalization done above is discarded as well.
        return tag;
    }


    /**
     * This nested class exists so the instance is built on the first getInstance call rather than
     * when LocaleTags itself is loaded.
     */
    protected final static class Holder {
        /**
         * Created during Holder's class initialization, which the JVM runs at most once, so the
         * constructor is not re-run through getInstance.
         */
        final static LocaleTags INSTANCE = new LocaleTags();
    }
}
