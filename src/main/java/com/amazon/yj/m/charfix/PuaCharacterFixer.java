package com.amazon.yj.m.charfix;

import annotation.NonNull;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.UnicodeUtils;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.m.conversion.ConversionStep;
import com.amazon.yj.fixer.style.StyleHelper;
import com.amazon.yj.m.fontinfo.FontInfo;
import com.amazon.yj.m.fontinfo.PuaMapper;
import com.amazon.yj.model.session.ConversionSession;
import com.amazon.yj.model.session.FontFamilyIndex;
import com.amazon.yj.m.style.FontFamilyUpdate;
import com.amazon.yj.m.style.StyleEvent;
import com.amazon.yj.style.merger.key.ComputedStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/** This class is responsible for fixing the Private Use Area (PUA) Unicode Code Points. */
public class PuaCharacterFixer implements ConversionStep {
  /** Placeholder character used when reading the text content */
  private static final char PLACEHOLDER_CHAR = '$';

  /** Logger */
  private static Logger2 logger = MessageLoaderFactory.getInstance();
  /** PUA map */
  private final PuaMapper mappingTable;
  /** Embedded Fonts */
  private final FontFamilyIndex embeddedFonts;
  /** Container */
  private final Container2 container;
  /** Computed Style */
  private final ComputedStyle computedStyle;
  /** Context */
  private final ConversionSession context;
  /** Style Updates */
  private final List<StyleEvent> styleUpdates;

  /**
   * Constructor
   *
   * @param aContainer Container
   * @param aComputedStyle Computed style
   * @param aContext Context
   * @throws CheckedLoggingException If anything goes wrong
   */
  public PuaCharacterFixer(
      @NonNull Container2 aContainer,
      @NonNull ComputedStyle aComputedStyle,
      @NonNull ConversionSession aContext)
      throws CheckedLoggingException {
    if (aContainer == null) {
      throw new IllegalArgumentException("aContainer is marked non-null but is null");
    }
    if (aComputedStyle == null) {
      throw new IllegalArgumentException("aComputedStyle is marked non-null but is null");
    }
    if (aContext == null) {
      throw new IllegalArgumentException("aContext is marked non-null but is null");
    }
    container = aContainer;
    computedStyle = aComputedStyle;
    context = aContext;
    styleUpdates = new ArrayList<StyleEvent>();
    mappingTable = PuaMapper.getInstance();
    embeddedFonts = FontFamilyIndex.getInstance(context.getBook());
  }

  @Override
  public void execute() throws CheckedLoggingException {
    if (container.getContainerId() == ContentKind.CONTENT) {
      if (!ContainerUtils.isEmptyTextContentDeep(container)) {
        List<FontFamilyUpdate> fontUpdates = collectFixes((TextHolder) container);
        applyStyleUpdates((TextHolder) container, fontUpdates);
      }
    }
  }

  /**
   * Collect and convert all PUA characters in text content
   *
   * @param aTextContent The text content string
   * @return A list of font families to update
   * @throws CheckedLoggingException If anything goes wrong
   */
  private List<FontFamilyUpdate> collectFixes(TextHolder aTextContent)
      throws CheckedLoggingException {
    List<FontFamilyUpdate> styleUpdateData = new ArrayList<FontFamilyUpdate>();
    Map<ViewState, ComputedStyle> viewFontMap = buildFontStyles(aTextContent);

    int validateLen;
    String fontFamily;
    FontInfo mapFontInfo;
    // Fix the PUA characters
    validateLen = aTextContent.getLength();
    // Non-text items are read as a single placeholder character, so indices match positions in the
    // text content.
    String content = aTextContent.getText(PLACEHOLDER_CHAR);
    // The loop index counts code points, as the text content's offsets do; at is the char offset
    // of that code point in content. Only single-unit private use characters are replaced.
    int charCount = content.codePointCount(0, content.length());
    for (int i = 0, at = 0; i < charCount; at += Character.charCount(content.codePointAt(at)), ++i) {
      int codePoint = content.codePointAt(at);
      if (UnicodeUtils.isPrivateUse(codePoint) && !Character.isSupplementaryCodePoint(codePoint)) {
        // Style ranges were recorded by buildFontStyles and split by earlier passes; a match means
        // the character's font comes from that event, otherwise from the container style.
        StyleEvent eventMatch = findStyleUpdate(i);
        List<String> fontFamilies =
            (eventMatch == null)
                ? computedStyle.getFontFamilies()
                : viewFontMap
                    .get(aTextContent.getStyleAt(eventMatch.getStart(), eventMatch.getLength()))
                    .getFontFamilies();
        // An empty family list maps to "amzn-none" so lookup still has a key; names are lowercased
        // before matching.
        fontFamily =
            (fontFamilies.size() == 0) ? "amzn-none" : fontFamilies.get(0).toLowerCase();
        // More than one family means the rendered font is unknown, so the character is left
        // unchanged.
        if (fontFamilies.size() > 1) {
          // Not handling documents with multiple font families
          logger.info(
              MessageCode.YJ_CHARACTER_FIXER_INFO_PUA_WITH_MULTIPLE_FONTS,
              String.valueOf(codePoint),
              fontFamilies.toString());
          continue;
        } else if (embeddedFonts.containsFamily(fontFamily)) {
          // Not handling embedded fonts
          logger.info(
              MessageCode.YJ_CHARACTER_FIXER_INFO_PUA_WITH_EMBEDDED_FONTS,
              String.valueOf(codePoint),
              fontFamily);
          continue;
        }
        FontInfo fontInfo = new FontInfo(codePoint, fontFamily);

        mapFontInfo = mappingTable.findReplacement(fontInfo);
        if (mapFontInfo == null) {
          // Replace the character with a place holder to allow the text to remain in tact.
          mapFontInfo = new FontInfo(0x2610, "default");
          logger.info(
              MessageCode.YJ_CHARACTER_FIXER_INFO_MISSING_PUA_MAPPING,
              String.valueOf(codePoint),
              fontFamily);
          context.getMetricsProfiler().setValue(MetricName.PUA_TOFU_ADDED, 1.0);
          context.getMetricsProfiler().addValue(MetricName.PUA_TOFU_COUNT, 1.0);
        }
        // insertChar overwrites one char, so both source and replacement must be single UTF-16 units,
        // which keeps the length check below valid.
        Validate.isTrue(
            fontInfo.getCharacter().length() == 1, "Source Character Length should be 1");
        Validate.isTrue(
            mapFontInfo.getCharacter().length() == 1,
            "Destination Character Length should be 1");
        aTextContent.insertChar(i, mapFontInfo.getCharacter().charAt(0));
        styleUpdateData.add(
            new FontFamilyUpdate(i, mapFontInfo.getFontFamily(), eventMatch, container));
        markPuaFixed();
      }
    }
    // Replacements must be one-for-one so event offsets recorded earlier stay correct.
    Validate.isTrue(
        aTextContent.getLength() == validateLen,
        "Text Content character length before and after PUAFixup should not change.");
    return styleUpdateData;
  }

  /** Find existing style update for this location */
  private StyleEvent findStyleUpdate(int aIndex) {
    for (StyleEvent styleUpdate : styleUpdates) {
      if (aIndex >= styleUpdate.getStart() && aIndex <= styleUpdate.getEnd()) {
        return styleUpdate;
      }
    }
    return null;
  }

  /**
   * Apply all style updates to text content
   *
   * @param aTextContent The text content string
   * @throws CheckedLoggingException If anything goes wrong
   */
  private void applyStyleUpdates(
      @NonNull TextHolder aTextContent, @NonNull List<FontFamilyUpdate> aStyleUpdateData)
      throws CheckedLoggingException {
    if (aTextContent == null) {
      throw new IllegalArgumentException("aTextContent is marked non-null but is null");
    }
    if (aStyleUpdateData == null) {
      throw new IllegalArgumentException("aStyleUpdateData is marked non-null but is null");
    }
    // Apply updates to text content
    for (FontFamilyUpdate styleUpdateDatum : aStyleUpdateData) {
      StyleEvent event = styleUpdateDatum.getStyleEvent();
      if (event == null) {
        // No style event covers this location, so a new style is created
        ViewSource style = withFontFamily(null, styleUpdateDatum.getFontFamily());

        // Apply new style to pua location
        StyleHelper.applyStyleRange(
            aTextContent, styleUpdateDatum.getFontId(), styleUpdateDatum.getFontId(), style, null);

        // The new range is recorded so later PUA characters at the same index find this event. Its
        // end is fontId + 1, while other events store inclusive ends.
        styleUpdates.add(
            new StyleEvent(
                styleUpdateDatum.getFontId(),
                styleUpdateDatum.getFontId() + 1,
                style,
                null));
      } else {
        ViewState newStyle = null;

        // With the session flag set, only the PUA position is restyled and the covering event is
        // left unsplit and untracked.
        if (context.getFlag()) {
          // Only the PUA location gets a style derived from the event's named style
          ViewSource style = withFontFamilyFromSource(event.getStyle(), styleUpdateDatum.getFontFamily());

          newStyle =
              StyleHelper.applyStyleRange(
                  aTextContent, styleUpdateDatum.getFontId(), styleUpdateDatum.getFontId(), style, null);

          continue;
        } else {
          ViewSource style = withFontFamily(event.getStyle(), styleUpdateDatum.getFontFamily());

          //Cached values to avoid them changing
          int eventStart = event.getStart();
          int eventEnd = event.getEnd();

          // Remove the existing event before splitting it
          aTextContent.applyStyle(aTextContent.getStyleAt(event.getStart(), event.getLength()));

          // Apply new style to pua location
          ViewState oldStyle =
              StyleHelper.applyStyleRange(
                  aTextContent, eventStart, styleUpdateDatum.getFontId() - 1, event.getStyle(), event.getAnchor());
          newStyle =
              StyleHelper.applyStyleRange(
                  aTextContent, styleUpdateDatum.getFontId(), styleUpdateDatum.getFontId(), style, event.getAnchor());
          ViewState oldStyle2 =
              StyleHelper.applyStyleRange(
                  aTextContent,
                  styleUpdateDatum.getFontId() + 1,
                  eventEnd,
                  event.getStyle(),
                  event.getAnchor());

          // Fix style events
          if (oldStyle != null) {
            // With only a left part, the tracked event is narrowed to it; otherwise the left part
            // gets its own entry and the event becomes the right part below.
            if (oldStyle2 == null) {
              event.setRange(eventStart, styleUpdateDatum.getFontId() - 1);
            } else {
              styleUpdates.add(
                  new StyleEvent(
                      eventStart,
                      styleUpdateDatum.getFontId() - 1,
                      event.getStyle(),
                      event.getAnchor()));
            }
          }

          Validate.notNull(newStyle, "Second event creation can never be null.");

          // When both neighbours are empty, the event covered only this character, so it keeps its
          // range and just takes the new style.
          if (oldStyle == null && oldStyle2 == null) {
            event.setStyle(style);
          } else {
            styleUpdates.add(
                new StyleEvent(
                    styleUpdateDatum.getFontId(),
                    styleUpdateDatum.getFontId(),
                    style,
                    event.getAnchor()));
          }
          if (oldStyle2 != null) {
            event.setRange(styleUpdateDatum.getFontId() + 1, eventEnd);
          }
        }
      }
    }
  }

  /** Compute a map of font styles for the text content contained in the container */
  private Map<ViewState, ComputedStyle> buildFontStyles(@NonNull TextHolder textContent)
      throws CheckedLoggingException {
    if (textContent == null) {
      throw new IllegalArgumentException("textContent is marked non-null but is null");
    }
    // First create a map of styles for every range
    List<ViewState> styleEvents = textContent.getViewStates();
    Map<ViewState, ComputedStyle> viewFontMap = new HashMap<>();
    for (ViewState eventEntry : styleEvents) {
      ViewSource source = eventEntry.getSource();
      Anchor anchor = eventEntry.getAnchor();

      // Events with neither a style nor an anchor add no font information and are skipped.
      if (source != null || anchor != null) {
        try {
          viewFontMap.put(eventEntry, new ComputedStyle(eventEntry.getSource(),
              computedStyle, context.getBook().getCurrentProperties()));
          StyleEvent styleEvent = new StyleEvent(eventEntry);

          // These seed the range list that findStyleUpdate searches, so it must be filled before
          // the scan.
          styleUpdates.add(styleEvent);
        } catch (CheckedLoggingException ignored) {
          LogUtil.log(ignored.getLevel(), true, ignored.getArgs());
        }
      }
    }
    return viewFontMap;
  }

  /** Returns a copy of the given style using the given font family */
  private ViewSource withFontFamily(ViewSource aBaseStyle, @NonNull String aFontFamily) {
    if (aFontFamily == null) {
      throw new IllegalArgumentException("aFontFamily is marked non-null but is null");
    }
    ViewSource copiedStyle = YjStyleUtils.createStyleWithDefaultName(aBaseStyle, context.getBook());
    PropertyValue2 fontHeightProperty = context.getStylesheet().createStringValue(aFontFamily);
    copiedStyle.getDescriptor().setProperty(PropertyKey.FONT_FAMILY, fontHeightProperty);
    // Returns the cached equivalent so identical styles are shared.
    return context.getStyleCacher().getCachedStyle(copiedStyle);
  }

  private ViewSource withFontFamilyFromSource(ViewSource aBaseStyle, @NonNull String aFontFamily) {
    if (aFontFamily == null) {
      throw new IllegalArgumentException("aFontFamily is marked non-null but is null");
    }
    // Builds the style by name from the event's named style instead of copying its properties as
    // withFontFamily does.
    String name = YjStyleUtils.serializeStyleName(aBaseStyle);
    ViewSource copiedStyle = context.getBook().getModelFactory().createStyle(name);
    PropertyValue2 fontHeightProperty = context.getStylesheet().createStringValue(aFontFamily);
    copiedStyle.getDescriptor().setProperty(PropertyKey.FONT_FAMILY, fontHeightProperty);
    return context.getStyleCacher().getCachedStyle(copiedStyle);
  }

  /** Mark if PUA character is fixed up */
  private void markPuaFixed() {
    context.getMetricsProfiler().setFlag(MetricName.IS_PUA_CHAR_FIXED, true);
  }
}
