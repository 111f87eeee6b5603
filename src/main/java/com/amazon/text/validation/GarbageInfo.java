/*
 * Record of one detected garbage item: its type, the offset of the cluster in the processed word,
 * the cluster buffer and the word. GarbageType pairs each kind with a description and an ERROR or
 * WARNING level. TextCleaner.cleanScripts throws when a non-warning type remains that is not in
 * the caller's skippable list; when none remains, it logs the items as a warning.
 */
package com.amazon.text.validation;

public class GarbageInfo {

	/**
	 * Custom enumeration type for defining garbage level like WARNING/ERROR
	 * based on impact of garbage
	 *
	 */
	public enum GarbageLevel {
		ERROR, WARNING;
	}

	public enum GarbageType {
		/**
		 * The level decides the outcome: WARNING types never fail cleanup, while ERROR types do
		 * unless the caller lists them as skippable.
		 */
		MISMATCH_SCRIPT("Mismatch script found", GarbageLevel.ERROR), COMMON_SCRIPT_THRESHOLD_COUNT_CROSSED("common script crossed threshold count", GarbageLevel.WARNING), VOWEL_MISPLACED(
				"Vowel misplaced", GarbageLevel.WARNING), MODIFIERS_MISPLACED("Modifiers misplaced", GarbageLevel.ERROR), MODIFIERS_FOLLOWED_VIRAMA(
				"Modifiers followed virama", GarbageLevel.WARNING), NUKTA_FOLLOWED_VIRAMA("Nukta followed virama", GarbageLevel.WARNING), MATRAS_VIRAMA_MISPLACED(
				"Matras/Virama misplaced", GarbageLevel.ERROR), MATRAS_ON_INDEPENDENT_VOWEL("Matras applied on independent Vowels", GarbageLevel.WARNING), NUKTA_MISPLACED(
				"Nukta misplaced", GarbageLevel.ERROR), OTHER_NOJOININGGROUP_MISPLACED("Other NoJoiningGroup misplaced", GarbageLevel.ERROR);

		private String garbageDescription;
		private GarbageLevel garbageLevel;

		private GarbageType(String garbageDescription, GarbageLevel garbageLevel) {
			this.garbageDescription = garbageDescription;
			this.garbageLevel = garbageLevel;
		}

		public String getGarbageDescription() {
			return garbageDescription;
		}

		public boolean isWarning() {
			return garbageLevel == GarbageLevel.WARNING;
		}

		public boolean isError() {
			return garbageLevel == GarbageLevel.ERROR;
		}

	}

	private GarbageType type;
	private int offset;
	private StringBuilder cluster;
	private String word;

	public GarbageInfo(GarbageType type, int offset, StringBuilder cluster, String word) {
		this.type = type;
		this.offset = offset;
		// The builder reference is stored as given, so later changes to it by the caller show in
		// this record.
		this.cluster = cluster;
		setWord(word);
	}

	public GarbageType getType() {
		return type;
	}

	public void setType(GarbageType type) {
		this.type = type;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public StringBuilder getCluster() {
		return cluster;
	}

	public void setCluster(StringBuilder cluster) {
		this.cluster = cluster;
	}

	@Override
	public String toString() {
		// Starts with a newline so a printed list of these shows one record per line.
		return "\n GarbageInfo [garbageType=" + type + ", garbageOffset=" + offset + ", garbageCluster=" + cluster + ", garabgeWord=" + word + "]";
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
