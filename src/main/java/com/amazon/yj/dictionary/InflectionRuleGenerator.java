package com.amazon.yj.dictionary;

/**
 * Provides Levenshtein distance algorithm for generating suffix and prefix
 * rules.
 */
public class InflectionRuleGenerator {

	private static final float EPSILON = 0.000001F;

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("Usage: InflectionRuleGenerator <headWord> <inflectedWord>");
			return;
		}

		String headWord = args[0];
		String inflectedWord = args[1];

		float distances[][] = buildDistanceMatrix(headWord, inflectedWord);

		System.out.println("getLevenshteinDistance:");
		for (int i = 0; i < distances.length; i++) {
			for (int j = 0; j < distances[i].length; j++) {
				System.out.print(distances[i][j] + "\t");
			}
			System.out.println();
		}

		String pattern = computeEditScript(headWord, inflectedWord);
		System.out.println("Pattern:" + pattern);
	}

	/**
	 * Generate the forward and backward prefix/suffix rules between the inflected
	 * word and its lemma.
	 * 
	 * @param inflectedWord - Inflected word.
	 * @param lemma         - Lemma form of the given word.
	 * @param forwardRule   - String buffer containing forward pattern rule
	 * @param backwardRule  - String buffer containing backward pattern rule
	 */
	public static void generateRule(String inflectedWord, String lemma, StringBuilder forwardRule,
			StringBuilder backwardRule) {
		// this produces the opcodes from inflectedWord to lemma
		String pattern = computeEditScript(inflectedWord, lemma);

		String frule = buildForwardPattern(inflectedWord, lemma, pattern);
		forwardRule.append(frule);

		String brule = buildBackwardPattern(inflectedWord, lemma, pattern);
		backwardRule.append(brule);

	}

	/**
	 * Given the pattern representing the optimal path between inflectedWord and
	 * lemma, generate the forward rule pattern with displacements, walking from
	 * the start of the words.
	 * 
	 * @param inflectedWord
	 * @param lemma
	 * @param pattern
	 */
	private static String buildForwardPattern(String inflectedWord, String lemma, String pattern) {

		int pSrc = 0;
		int pOut = 0;
		int pDst = 0;

		int len = pattern.length();
		StringBuilder rulePattern = new StringBuilder();
		int curPos = 0;
		while (pSrc < len) {
			int delCount = 0;
			int insCount = 0;
			StringBuilder subPatternBuilder = new StringBuilder();

			// Perform insertion operations.
			while (pSrc < len && pattern.charAt(pSrc) == '+') {
				pSrc++;
				insCount++;
			}

			// Perform cyclic replacement operations.
			while (pSrc < len && pattern.charAt(pSrc) == 'r') {
				pSrc++;
				delCount++;
				insCount++;
				curPos++;
			}

			// Perform deletion operations.
			while (pSrc < len && pattern.charAt(pSrc) == '-') {
				pSrc++;
				curPos++;
				delCount++;
			}

			if (delCount > 0) {
				// Deletions are applied before the insertion position is computed, so a replace is
				// recorded at the same position for both its delete and its insert.
				curPos -= delCount;
				int displacement = curPos;
				subPatternBuilder.append(displacement + "/" + inflectedWord.substring(pDst, pDst + delCount) + ";");
				pDst += delCount;
			}

			if (insCount > 0) {
				int displacement = curPos;
				subPatternBuilder.append(displacement + "*" + lemma.substring(pOut, pOut + insCount) + ";");
				pOut += insCount;
				curPos += insCount;
			}

			if (subPatternBuilder.length() > 0) {
				rulePattern.append(subPatternBuilder.toString());
			}

			// Perform keep operations.
			while (pSrc < len && pattern.charAt(pSrc) == 'k') {
				pSrc++;
				pDst++;
				pOut++;
				curPos++;
			}
		}

		return rulePattern.toString();
	}

	/**
	 * Given the pattern representing the optimal path between inflectedWord and
	 * lemma, generate the backward rule pattern with displacements, walking from
	 * the end of the words.
	 * 
	 * @param inflectedWord
	 * @param lemma
	 * @param pattern
	 */
	private static String buildBackwardPattern(String inflectedWord, String lemma, String pattern) {

		int pSrc = pattern.length() - 1;
		int pDst = inflectedWord.length() - 1;
		int pLem = lemma.length() - 1;

		StringBuilder rulePattern = new StringBuilder();

		int curPos = 0;
		while (pSrc >= 0) {
			int delCount = 0;
			int insCount = 0;
			StringBuilder subPatternBuilder = new StringBuilder();

			// Perform deletion operations.
			while (pSrc >= 0 && pattern.charAt(pSrc) == '-') {
				pSrc--;
				curPos++;
				delCount++;
			}

			// Perform cyclic replacement operations.
			while (pSrc >= 0 && pattern.charAt(pSrc) == 'r') {
				pSrc--;
				curPos++;
				delCount++;
				insCount++;
			}

			// Perform insertion operations.
			while (pSrc >= 0 && pattern.charAt(pSrc) == '+') {
				pSrc--;
				insCount++;
			}

			if (delCount > 0) {
				pDst -= delCount;

				curPos -= delCount;
				int displacement = curPos;
				StringBuilder subStr = new StringBuilder(inflectedWord.substring(pDst + 1, pDst + 1 + delCount));
				subPatternBuilder.append(displacement + "-" + subStr.toString() + ";");
			}
			if (insCount > 0) {
				pLem -= insCount;
				int displacement = curPos;
				subPatternBuilder.append(displacement + "+" + lemma.substring(pLem + 1, pLem + 1 + insCount) + ";");
				curPos += insCount;
			}
			if (subPatternBuilder.length() > 0) {
				rulePattern.append(subPatternBuilder.toString());
			}

			// Perform keep operations.
			while (pSrc >= 0 && pattern.charAt(pSrc) == 'k') {
				pSrc--;
				pDst--;
				pLem--;
				curPos++;
			}
		}

		return rulePattern.toString();
	}

	/**
	 * Compute the shortest path from sSrc to sDst, starting from the end.
	 * 
	 * @param sSrc Source word
	 * @param sDst Target word
	 * @return the sequence of operations necessary to convert sSrc to sDst
	 */
	static String computeEditScript(String sSrc, String sDst) {
		int i = sDst.length(), j = sSrc.length();

		StringBuilder path = new StringBuilder();

		float mat[][] = buildDistanceMatrix(sSrc, sDst);
		int init_j = j;

		// walk back from the end of both words along the cheapest path:
		while (i > 0 && j > 0) {
			float score = mat[i][j];
			float scoreIns = mat[i][j - 1];
			float scoreDel = mat[i - 1][j];
			float scoreRepl = mat[i - 1][j - 1];

			// compute keep path
			// Check for rule canonicality: choose a keep rule over a replace rule if both
			// operations are possible at the same location.
			if ((j <= init_j / 2) && (Math.abs(scoreRepl - score) < EPSILON)
					&& sSrc.charAt(j - 1) == sDst.charAt(i - 1)) {
				// corresponding character matches, keep it
				i--;
				j--;
				path.append("k");
			} else if (Math.abs(scoreIns + 1 - score) < EPSILON) {
				// deletion path
				j--;
				path.append("-");
			} else if (Math.abs((scoreRepl + 1.5) - score) < EPSILON && sSrc.charAt(j - 1) != sDst.charAt(i - 1)) {
				// corresponding character doesn't match, replace it
				i--;
				j--;
				path.append("r");
			} else if (Math.abs(scoreDel + 1 - score) < EPSILON) {
				// insertion path
				i--;
				path.append("+");
			} else if (Math.abs(scoreRepl - score) < EPSILON && sSrc.charAt(j - 1) == sDst.charAt(i - 1)) {
				// corresponding character matches, keep it
				i--;
				j--;
				path.append("k");
			}
		}

		// Leftover source chars become deletions and leftover target chars become insertions. They
		// end up at the start after the reversal.
		while (j > 0) {
			path.append("-");
			j--;
		}
		while (i > 0) {
			path.append("+");
			i--;
		}

		return path.reverse().toString();
	}

	/**
	 * Rows follow the target and columns the source. Insert and delete cost 1 and a replace costs
	 * 1.5, so one replace beats a delete plus an insert (2). Example: "ab" to "ac" gives 1.5.
	 */
	private static float[][] buildDistanceMatrix(String sSrc, String sDst) {
		// initialize M with zeroes
		float[][] mat = new float[sDst.length() + 1][sSrc.length() + 1];

		// initialize first column and first row with increasing integers
		for (int i = 1; i <= sDst.length(); i++) {
			mat[i][0] = i;
		}
		for (int j = 1; j <= sSrc.length(); j++) {
			mat[0][j] = j;
		}

		// fill matrix
		for (int i = 1; i <= sDst.length(); i++) {
			for (int j = 1; j <= sSrc.length(); j++) {

				mat[i][j] = Math.min(
						// char deleted
						Math.min(mat[i - 1][j] + 1,
								// char inserted
								mat[i][j - 1] + 1),
						// replace
						mat[i - 1][j - 1] + (sDst.charAt(i - 1) == sSrc.charAt(j - 1) ? 0 : 1.5f));
			}
		}

		return mat;
	}
}
