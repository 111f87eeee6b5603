package com.amazon.docx.postprocess;

import com.aspose.words.jJ;
import com.aspose.words.ld;

/**
 * For paragraphs that contain only whitespace, replaces the tabs of the flagged runs with seven underscores.
 */
public class TabNormalizer {

  public static void normalizeTabs(jJ paragraph) throws Exception {
	// Only whitespace-only paragraphs are processed.
	if (!paragraph.af_().trim().isEmpty()) {
		return;
	}
	String paraText = paragraph.af_();
	// skip paragraphs that mix tabs and spaces
	if (paraText.contains(ConversionConstants.tabString) && paraText.contains(ConversionConstants.spaceString)) {
		return;
	}

	// replace the tabs in flagged runs and clear the flag
	for (ld run : paragraph.B()) {
		// Only runs with a nonzero flag are changed, and the flag is reset to 0 after the
		// replacement.
		if (run.K().ag() != 0) {
			run.a(run.af_().replace(ConversionConstants.tabString, ConversionConstants.sevenUnderscores));
			run.K().n(0);
		}
	}
}
}
