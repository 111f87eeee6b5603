/*
 * Maps a task name string to a PostProcessTask subclass and attaches the metrics writer to it.
 * Callers pass one of the TaskType constant names, and several constants name a different class
 * than they create: TamilPostProcessTask builds ZeroWidthMarkInserter and CollateSpanNodesTask
 * builds TextCombineTask. The returned task is ready for getWidth, which some tasks need because
 * they write metrics there.
 */
package com.amazon.conversion.processing;

import org.jsoup.nodes.Document;

import com.amazon.util.inline.MetricsWriter;

public class TaskFactory {

	/**
	 * The constant names are the accepted strings, matched exactly, case included, by valueOf;
	 * renaming a constant changes what callers must pass.
	 */
	enum TaskType {
		ResolveInheritedStylesTask,
		RemoveEmptySpan,
		UpdateLetterSpacingTask,
		ReplaceUnsupportedCharactersToUnicodeTask,
		UpdateCharacterOrientationForVerticalDocumentTask,
		UpdateSpacesToIdeographicSpacesTask,
		NCXGeneratorTask,
		UpdateSpacesToNBSPTask,
		UpdateUnderlineToOverlineForJapaneseTextTask,
		UpdateTableTagTask,
		UpdateAsposeSignatureTask,
		UpdateWritingModeTask,
		UpdateFontSizeTask,
		RemoveFontPtReferencesTask,
		RemoveFontFamilyReferencesTask,
		CollateSpanNodesTask,
		ArabicPostProcess,
		TamilPostProcessTask,
		UpdateMarginAndImageTask,
		KindleTemplatesDocsPostProcessTask,
		RemoveInvalidStylesTask,
		RemoveInlineBlockIndent,
		UpdateTextRotation,
		MisplacedListItemProcessor,
		RemoveHiddenItems,
		RemoveLastEmptyParagraphTask, RemoveExtraSpaceForLi;
	}

	public static PostProcessTask create(String taskName, Document doc,
			String writingMode, String language, String label, String fileName, MetricsWriter metrics) {
		// An unknown name throws IllegalArgumentException and a null name throws
		// NullPointerException, both from Enum.valueOf, before any task is built.
		TaskType taskType = TaskType.valueOf(taskName);
		PostProcessTask task = null;
		// Each of the 27 constants has its own case, so with the current enum the default branch
		// is not reached and task is non-null after the switch.
		switch (taskType) {
		case CollateSpanNodesTask:
			task = new TextCombineTask(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateSpacesToNBSPTask:
			task = new LeadingSpaceFixer(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateCharacterOrientationForVerticalDocumentTask:
			task = new SymbolGlyphWrapper(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateSpacesToIdeographicSpacesTask:
			task = new FullWidthSpaceFixer(doc, writingMode,  language,  label,  fileName);
			break;
		case ResolveInheritedStylesTask:
			task = new InheritedStyleResolver(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateAsposeSignatureTask:
			task = new GeneratorMetaRewriter(doc, writingMode,  language,  label,  fileName);
			break;
		case NCXGeneratorTask:
			task = new NcxGeneratorTask(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateTableTagTask:
			task = new TableBorderFixer(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateLetterSpacingTask:
			task = new LetterSpacingUpdater(doc, writingMode,  language,  label,  fileName);
			break;
		case ReplaceUnsupportedCharactersToUnicodeTask:
			task = new SymbolFontReplacer(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateUnderlineToOverlineForJapaneseTextTask:
			task = new UnderlineToOverlineConverter(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateWritingModeTask:
			task = new WritingModeUpdater(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateFontSizeTask:
			task = new FontSizeNormalizer(doc, writingMode,  language,  label,  fileName);
			break;
		case RemoveFontPtReferencesTask:
			task = new RemoveFontPtReferencesTask(doc, writingMode,  language,  label,  fileName);
			break;
		case RemoveFontFamilyReferencesTask:
		    task = new RemoveFontFamilyReferencesTask(doc, writingMode, language, label, fileName);
			break;
		case RemoveEmptySpan:
			task = new RemoveEmptySpanTask(doc, writingMode,  language,  label,  fileName);
			break;
		// The tasks for ArabicPostProcess and RemoveEmptySpan act only when LanguageGroups puts
		// the language in its second group; otherwise their getWidth does nothing.
		case ArabicPostProcess:
			task = new ArabicPostProcessTask(doc, writingMode,  language,  label,  fileName);
			break;
		case TamilPostProcessTask:
			task = new ZeroWidthMarkInserter(doc, writingMode,  language,  label,  fileName);
			break;
		case UpdateMarginAndImageTask:
			task = new MarginUpdater(doc, writingMode, language, label, fileName);
			break;
		case RemoveInvalidStylesTask:
			task = new ZeroValueStyleRemover(doc, writingMode, language, label, fileName);
			break;
		case RemoveInlineBlockIndent:
			task = new InlineBlockFixer(doc, writingMode, language, label, fileName);
			break;
		case UpdateTextRotation:
			task = new SpanStyleStripper(doc, writingMode, language, label, fileName);
			break;
		case RemoveLastEmptyParagraphTask:
		    task = new LastEmptyParagraphRemover(doc, writingMode, language, label, fileName);
		    break;
		// This constant creates DropCapRemovalTask, which acts only on documents carrying template
		// meta.
		case KindleTemplatesDocsPostProcessTask:
			task = new DropCapRemovalTask(doc, writingMode, language, label, fileName);
			break;
		case MisplacedListItemProcessor:
			task = new FixMisplacedListItemsTask(doc, writingMode, language, label, fileName);
			break;
		case RemoveHiddenItems:
			task = new RemoveHiddenItemsTask(doc, writingMode, language, label, fileName);
			break;
		case RemoveExtraSpaceForLi:
			task = new RemoveExtraSpaceForLiTask(doc, writingMode, language, label, fileName);
			break;
		default:
			break;
		}
		// Metrics are attached after construction, so a task constructor cannot use them; tasks
		// created directly instead of through this method keep a null metrics writer until
		// setMetrics is called.
		if (task != null)
			task.setMetrics(metrics);
		return task;
	}
}
