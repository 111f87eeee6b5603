/*
 * Checks each character of a complex-script cluster with a small state machine and records a
 * GarbageInfo wherever a mark appears where the script does not allow it, such as a modifier at
 * the start of a cluster or two dependent vowels on one consonant. Subclasses supply the
 * per-script character predicates, and the category methods and processCluster are built only from
 * them. A subclass that answers false for a predicate therefore switches off every check that
 * depends on it. After its own pass, processCluster hands the same arguments on to the superclass.
 */
package com.amazon.text.cleanup;

import com.amazon.error.CheckedLoggingException;
import com.amazon.output.render.ElementList;
import com.amazon.text.validation.GarbageInfo;
import com.amazon.text.validation.GarbageList;
import com.ibm.icu.lang.UScript;
import com.ibm.icu.text.BreakIterator;

import java.util.ArrayList;

/**
 * Base script cleanup class for complex scripts 
 */
public abstract class ComplexScriptCleanup extends DefaultCleaner {
	
	public ComplexScriptCleanup() {
	}
	
	public abstract boolean isModifier(int c);
	public abstract boolean isConsonant(int c);
	public abstract boolean isIndependentVowel(int c);
	public abstract boolean isDependentVowel(int c);
	
	public boolean isZeroWidthJoiner(int c) {
		if ( c == 0x200C || c == 0x200D) {
			return true;
		}
		return false;
	}
	
	public abstract boolean isNukta(int c);
	public abstract boolean isVirama(int c);
	public abstract boolean isNonJoiner(int c);
	

	/*
	 * Categories of the characters of a cluster, in the order they are rendered: an independent
	 * vowel indents, a consonant is the title (base), a nukta is its prefix, viramas and dependent
	 * vowels are the content, modifiers the suffix and non-joiners the footer; zero-width joiners
	 * connect. Anything else is other.
	 */
	public boolean isIndentCharacter(int c) {
		return isIndependentVowel(c);
	}

	public boolean isTitleCharacter(int c) {
		return isConsonant(c);
	}

	public boolean isPrefixCharacter(int c) {
		return isNukta(c);
	}

	public boolean isContentCharacter(int c) {
		return isVirama(c) || isDependentVowel(c);
	}

	public boolean isSuffixCharacter(int c) {
		return isModifier(c);
	}

	public boolean isFooterCharacter(int c) {
		return isNonJoiner(c);
	}

	public boolean isConnectorCharacter(int c) {
		return isZeroWidthJoiner(c);
	}

	/**
	 * True when none of the seven category predicates matches; a character that falls into two
	 * categories is never other.
	 */
	public boolean isOtherCharacter(int c) {
		return !(isIndentCharacter(c) || isTitleCharacter(c) || isPrefixCharacter(c) || isContentCharacter(c)
				|| isSuffixCharacter(c) || isFooterCharacter(c) || isConnectorCharacter(c));
	}

	/**
	 * Compares the character's ICU script code with the code for each script name in the list; an
	 * empty list always gives false.
	 */
	public boolean hasScript(int c, ArrayList<String> scripts) {
		for (String s: scripts) {
			if(UScript.getScript(c) == UScript.getCodeFromName(s)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public ElementList getRules() {
		return null;
	}
		
	@Override
	public String cleanText(String paragraph) {

		return paragraph;
	}

	@Override
	public void normalize(StringBuilder sbIn, StringBuilder sbOut) throws CheckedLoggingException {

	}
	
	@Override
	public void processCluster(StringBuilder in, StringBuilder fullWordTillNow, ArrayList<String> scripts,
			GarbageList garbages, int index, String source) throws CheckedLoggingException {
		int length = in.length();
		// state: 2 after a consonant, 1 after an independent vowel, 0 at the start or after a modifier or non-joiner, -1 after a virama
		int state = 0, ch;
		
		// Check if previous cluster ends in virama
		if(fullWordTillNow != null && fullWordTillNow.length() > 1 && isVirama(fullWordTillNow.charAt(fullWordTillNow.length() - 1)) ) {
			state = -1;
		}
		// matras counts the dependent vowels or viramas taken on the current consonant, and after
		// one the next such mark is reported. For example, consonant, vowel sign, vowel sign moves
		// state from 2 to 1 with matras 1, and the second sign is reported as
		// MATRAS_VIRAMA_MISPLACED.
		int matras = 0;
		boolean nuktaSeen = false;
		for(int i = 0; i < length; i++) {
			// Each character goes through the word break iterator on its own; a rule status of
			// WORD_NONE sends it to the mark checks, and any other status sends it to the
			// base-character branch.
			wordBreaker.setText(in.substring(i, i+1));
			wordBreaker.next();
			ch = in.charAt(i);
			// Characters outside the given scripts are skipped and leave the state unchanged.
			if (hasScript(ch, scripts)) {
				if (wordBreaker.getRuleStatus() == BreakIterator.WORD_NONE){
					if (isZeroWidthJoiner(ch)) {
						// zero-width joiners do not change the state
					} else if(isNonJoiner(ch)) {
							matras = 0;
							nuktaSeen = false;
					} else if (isModifier(ch)) {
						// A modifier with nothing before it in the cluster is misplaced; otherwise
						// it closes the syllable and resets the state to 0.
						if(state == 0 && matras == 0) {
							garbages.add(new GarbageInfo(GarbageInfo.GarbageType.MODIFIERS_MISPLACED, index, in, source));
						} else {
							if(state == -1) 
								garbages.add(new GarbageInfo(GarbageInfo.GarbageType.MODIFIERS_FOLLOWED_VIRAMA, index, in, source));
							state = 0;
						}
						nuktaSeen = false;
						matras = 0;
					} else if (isNukta(ch)) {
						if(nuktaSeen || (state == 0 && matras == 0)) {
							garbages.add(new GarbageInfo(GarbageInfo.GarbageType.NUKTA_MISPLACED, index, in, source));
						} else {
							if(state == -1)
								garbages.add(new GarbageInfo(GarbageInfo.GarbageType.NUKTA_FOLLOWED_VIRAMA, index, in, source));
							matras = 0;
							nuktaSeen = true;
						}
					} else if (isVirama(ch) && state == 2) {
						matras = 0;
						nuktaSeen = false;
						state = -1;
					} else if (state >= 1) {
						// On an independent vowel (state 1) such a mark is always reported; on a
						// consonant the first one is counted and lowers the state from 2 to 1.
						if(matras == 0) {
							if(state ==1)
								garbages.add(new GarbageInfo(GarbageInfo.GarbageType.MATRAS_ON_INDEPENDENT_VOWEL, index, in, source));
							else {
								matras++;
								state--;
							}
						} else {
							garbages.add(new GarbageInfo(GarbageInfo.GarbageType.MATRAS_VIRAMA_MISPLACED, index, in, source));
						}
					} else {
						garbages.add(new GarbageInfo(GarbageInfo.GarbageType.MATRAS_VIRAMA_MISPLACED, index, in, source));
					}
				} else {
					if (isZeroWidthJoiner(ch)) {
						// zero-width joiners do not change the state
					} else {
						if (isIndependentVowel(ch)) {
							if(state == -1)
								garbages.add(new GarbageInfo(GarbageInfo.GarbageType.VOWEL_MISPLACED, index, in, source));
							state = 1;
						} else if(isNonJoiner(ch)) {
							if(state == -1)
								garbages.add(new GarbageInfo(GarbageInfo.GarbageType.OTHER_NOJOININGGROUP_MISPLACED, index, in, source));
							state = 0;
						} else if (isConsonant(ch)) {
							state = 2;
						}
					}
				}
			}
		}
		super.processCluster(in, fullWordTillNow, scripts, garbages, index, source);
	}
}
