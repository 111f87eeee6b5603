/*
 * Severity levels, each with a two-letter code and a level number; declaration order differs from
 * levelNum, e.g. INFORMATIVE is 6. valueOfCode resolves a string by constant name, then code, then
 * number, ignoring case.
 */
package com.amazon.css;

public enum Severity {
	GOOD("go", 0),
	INFORMATIVE("in", 6),
	SUSPICIOUS("su", 1),
	DISTRACTING("d1", 2),
	DISTRACTING_2("d2", 3),
	DESTRUCTIVE("de", 4),
	CRITICAL("cr", 5);

	private final String code;
	private final int levelNum;
	
	private Severity(final String code, final int levelNum) {
		this.code = code;
		this.levelNum = levelNum;
	}
	
	public String getCode() {
		return code;
	}
	public int getLevelNum() {
		return levelNum;
	}
	
	/**
	 * "critical", "CR" and "5" each return CRITICAL. Null or an unmatched string throws
	 * IllegalArgumentException.
	 */
	public static Severity valueOfCode(final String severityCode) {
		if (severityCode != null) {
			try {
				return valueOf(severityCode.toUpperCase());
			}
			catch (final IllegalArgumentException ex) {
				/* pass thru to next block */
			}

			for (Severity severity : values())
				if (severity.code.equalsIgnoreCase(severityCode))
					return severity;
			
			for (Severity severity : values())
				if (String.valueOf(severity.levelNum).equalsIgnoreCase(severityCode))
					return severity;
		}

		throw new IllegalArgumentException("No Enum specified for the string " + severityCode);
	}

}
