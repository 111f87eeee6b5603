/*
 * Enumerates the language codes the converter accepts, each constant carrying a code string that
 * both getName and toString return. getRecognizedLanguage turns an incoming string into a
 * constant, or into null when it does not match, so callers can test whether a language is
 * supported without handling exceptions themselves. Lookup goes by constant name, not by code
 * string, and the two are the same for every constant except X_OK.
 */
package com.amazon.wordconverter.locale;

/**
 * Supported language codes
 */
public enum Language {
	AF ("AF"),
	GA ("GA"),
	GSW ("GSW"),
	LB ("LB"),
	NB ("NB"),
	GV ("GV"),
	BR ("BR"),
	NO ("NO"),
	KW ("KW"),
	NN ("NN"),
	CO ("CO"),
	FRP ("FRP"),
	DA ("DA"),
	RM ("RM"),
	NL ("NL"),
	SCO ("SCO"),
	FI ("FI"),
	GD ("GD"),
	FY ("FY"),
	SV ("SV"),
	FRR ("FRR"),
	IS ("IS"),
	FRS ("FRS"),
	AR ("AR"),
	AR_AE ("AR_AE"),
	AR_BH ("AR_BH"),
	AR_DZ ("AR_DZ"),
	AR_EG ("AR_EG"),
	AR_JO ("AR_JO"),
	AR_KW ("AR_KW"),
	AR_LB ("AR_LB"),
	AR_MA ("AR_MA"),
	AR_OM ("AR_OM"),
	AR_QA ("AR_QA"),
	AR_SA ("AR_SA"),
	AR_SY ("AR_SY"),
	AR_TN ("AR_TN"),
	AR_YE ("AR_YE"),
	AZ ("AZ"),
	BE ("BE"),
	BG ("BG"),
	BN ("BN"),
	CA ("CA"),
	CS ("CS"),
	CY ("CY"),
	CY_GB ("CY_GB"),
	DE ("DE"),
	DE_AT ("DE_AT"),
	DE_CH ("DE_CH"),
	DE_LI ("DE_LI"),
	DE_LU ("DE_LU"),
	EL ("EL"),
	EN ("EN"),
	EN_AU ("EN_AU"),
	EN_BZ ("EN_BZ"),
	EN_CA ("EN_CA"),
	EN_GB ("EN_GB"),
	EN_IE ("EN_IE"),
	EN_JM ("EN_JM"),
	EN_NZ ("EN_NZ"),
	EN_PH ("EN_PH"),
	EN_TT ("EN_TT"),
	EN_US ("EN_US"),
	EN_ZA ("EN_ZA"),
	EN_ZW ("EN_ZW"),
	ES ("ES"),
	ES_AR ("ES_AR"),
	ES_BO ("ES_BO"),
	ES_CL ("ES_CL"),
	ES_CO ("ES_CO"),
	ES_CR ("ES_CR"),
	ES_DO ("ES_DO"),
	ES_EC ("ES_EC"),
	ES_GT ("ES_GT"),
	ES_HN ("ES_HN"),
	ES_MX ("ES_MX"),
	ES_NI ("ES_NI"),
	ES_PA ("ES_PA"),
	ES_PE ("ES_PE"),
	ES_PR ("ES_PR"),
	ES_PY ("ES_PY"),
	ES_SV ("ES_SV"),
	ES_UY ("ES_UY"),
	ES_VE ("ES_VE"),
	ET ("ET"),
	EU ("EU"),
	FA ("FA"),
	FO ("FO"),
	FR ("FR"),
	FR_BE ("FR_BE"),
	FR_CA ("FR_CA"),
	FR_CH ("FR_CH"),
	FR_LU ("FR_LU"),
	FR_MC ("FR_MC"),
	GL ("GL"),
	GU ("GU"),
	HE ("HE"),
	HI ("HI"),
	HR ("HR"),
	HU ("HU"),
	HY ("HY"),
	ID ("ID"),
	IT ("IT"),
	IT_CH ("IT_CH"),
	JA ("JA"),
	KA ("KA"),
	KK ("KK"),
	KN ("KN"),
	KO ("KO"),
	LA ("LA"),
	LT ("LT"),
	LV ("LV"),
	MK ("MK"),
	ML ("ML"),
	MR ("MR"),
	MS ("MS"),
	MT ("MT"),
	NE ("NE"),
	NL_BE ("NL_BE"),
	OR ("OR"),
	PA ("PA"),
	PL ("PL"),
	PT ("PT"),
	PT_BR ("PT_BR"),
	RO ("RO"),
	RO_MO ("RO_MO"),
	RU ("RU"),
	RU_MO ("RU_MO"),
	SA ("SA"),
	SB ("SB"),
	SK ("SK"),
	SL ("SL"),
	SQ ("SQ"),
	SR ("SR"),
	SV_FI ("SV_FI"),
	SW ("SW"),
	SX ("SX"),
	SZ ("SZ"),
	TA ("TA"),
	TE ("TE"),
	TH ("TH"),
	TN ("TN"),
	TR ("TR"),
	TS ("TS"),
	TT ("TT"),
	UK ("UK"),
	UR ("UR"),
	UZ ("UZ"),
	VI ("VI"),
	XH ("XH"),
	/**
	 * The code string here differs from the constant name, so getRecognizedLanguage("X_KOK")
	 * yields null and getRecognizedLanguage("X_OK") yields this constant, while toString returns
	 * "X_KOK".
	 */
	X_OK ("X_KOK"),
	ZH ("ZH"),
	ZH_CN ("ZH_CN"),
	ZH_HANS ("ZH_HANS"),
	ZH_HANS_CN ("ZH_HANS_CN"),
	ZH_HANT ("ZH_HANT"),
	ZH_HANT_HK ("ZH_HANT_HK"),
	ZH_HANT_MO ("ZH_HANT_MO"),
	ZH_HANT_TW ("ZH_HANT_TW"),
	ZH_HK ("ZH_HK"),
	ZH_MO ("ZH_MO"),
	ZH_SG ("ZH_SG"),
	ZH_TW ("ZH_TW"),
	ZU ("ZU");

    private String code;

    private Language(String codeVal) {
        code = codeVal;
    }

    public String getName() {
        return code;
    }

    /**
     * Overridden so that string conversion and concatenation give the code string rather than the
     * constant name; the result is the same value getName returns.
     */
    @Override
    public String toString() {
        return code;
    }

    /**
     * Returns the language when the parameter matches the supported languages
     * and returns null otherwise.
     *
     * @param language
     *            language code to check whether it is supported
     * @return valid Language object if language parameter match the supported
     *         language enums. Otherwise returns null.
     */
    public static Language getRecognizedLanguage(String language) {
        Language detectedLang = null;

        try {
            // valueOf matches the constant name exactly and case-sensitively: "EN_US" yields
            // EN_US, while "en_us" or "EN-US" throws IllegalArgumentException and a null argument
            // throws NullPointerException. Both are caught below, so the method returns null for
            // them instead of failing.
            detectedLang = Language.valueOf(language);
        } catch (Exception e) {
            // Don't worry about it. Not a supported language.
        }
        return detectedLang;
    }
}
