package com.amazon.yj.m.charfix;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.content.node.Node2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.codes.LanguageDetector;
import com.amazon.codes.LanguageDetector.Match;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.text.validation.GarbageInfo.GarbageType;
import com.amazon.text.validation.TextCleaner;
import com.amazon.text.style.TextStyle;
import com.amazon.unicode.charmap.CharClass;
import com.amazon.unicode.charmap.CharClassifier;
import com.amazon.unicode.charmap.ConversionStatus;
import com.amazon.unicode.charmap.FontSource;
import com.amazon.unicode.charmap.ShiftBuffer;
import com.amazon.unicode.charmap.ShiftBuffer.ShiftType;
import com.amazon.font.config.FontConverterConfig;
import com.amazon.font.converter.AsciiConverter;
import com.amazon.font.converter.FontRegistry;
import com.amazon.font.config2.CharacterSetLoader;
import com.amazon.yj.m.conversion.ConversionStep;
import com.amazon.yj.m.style.StyleEvent;
import com.amazon.yj.model.session.FontFamilyIndex;
import com.amazon.yj.model.session.ConversionSession;
import com.amazon.yj.fixer.style.StyleHelper;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.style.YjStyleUtils;
import com.ibm.icu.lang.UScript;

import lombok.NonNull;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts text set in ASCII-encoded fonts to Unicode.
 */
public class AsciiToUnicodeConverter implements ConversionStep {

    private final Container2 content;

    private final ConversionSession textStyleCache;

    private final List<StyleEvent> converterSpans;

    private final FontFamilyIndex fontResolver;

    private final AsciiConverter converter;

    private final ComputedStyle styleMerger;

    private static Logger2 LOG = MessageLoaderFactory.getInstance();

    private final FontSource scriptSettings = new FontSource();

    /**
     * Prefix for the metrics profiler keys.
     */
    private final String converterKey = MetricName.CONVERSION_OPTIMIZER.getValue() + "." + MetricName.CONTENT_FIXER.getValue() + "." + MetricName.CHARACTER_FIXER.getValue() + "." + MetricName.ASCII_FONT_CHARACTER_FIXER.getValue();

    private final static String CHARACTER_COUNT_KEY = "CharacterCount";

	private static final String VOWEL_SIGN_E_CODE = "0BC6";

	private static final String CONSONANT_CODE = "0BB3";

	private static final String VOWEL_SIGN_AU_CODE = "0BD7";

	private static final String VOWEL_SIGN_AA_CODE = "0BBE";

	private static final String VOWEL_SIGN_I_CODE = "0BBF";

	private static final String VIRAMA_CODE = "0BCD";

	private static final String VOWEL_SIGN_II_CODE = "0BC0";

	private static final String RA_CODE = "0BB0";

    private static final String SCRIPT_SEPARATOR = ";";

    private static final String DEFAULT_FAMILY = "default";

    private static final String CARRIAGE_RETURN = "\r";

    /**
     * <p>Constructor for AsciiToUnicodeConverter.</p>
     *
     * @param root    a {@link Container2} object.
     * @param fixMap  a {@link ComputedStyle} object.
     * @param textCache    a {@link ConversionSession} object.
     * @param type    a {@link String} object.
     * @param fontMap a {@link FontRegistry} object.
     * @throws com.amazon.error.CheckedLoggingException
     */
    public AsciiToUnicodeConverter(final Container2 root, final ComputedStyle fixMap, final ConversionSession textCache, final String type, FontRegistry fontMap) throws CheckedLoggingException {
    	this.content = root;
        this.styleMerger = fixMap;
        this.textStyleCache = textCache;
        this.converterSpans = new ArrayList<StyleEvent>();
		this.fontResolver = FontFamilyIndex.getInstance(textStyleCache
				.getBook());
		converter = new AsciiConverter(fontMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws CheckedLoggingException {
        // Only content containers with some text below them are converted.
        if (content.getContainerId()== ContentKind.CONTENT) {
	        	if(!ContainerUtils.isEmptyTextContentDeep(content))
	        		convertTextContent((TextHolder) content);
        }
    }


    /**
     * <p>
     * convertContent.
     * </p>
     *
     * @param textContent a {@link TextHolder} object.
     * @throws com.amazon.error.CheckedLoggingException
     *             if any.
     */
	private void convertContent(TextHolder textContent) throws CheckedLoggingException {

        ArrayList<GarbageType> errors = new ArrayList<GarbageType>();
        int shift = 0;

        for (GarbageType errorType : GarbageType.values()) {
            if (errorType.isError()) {
                errors.add(errorType);
            }
        }

        LinkedHashMap<ViewState, ComputedStyle> viewStyleMap = collectContents(textContent);

        // For every span, extract logical position and count
        LinkedHashMap<Integer, Integer> spanMap = new LinkedHashMap<Integer, Integer>();
        for (ViewState view : viewStyleMap.keySet()) {
            spanMap.put(view.getPageCount(), view.getPageIndex());
        }
        Integer[] spanArray = new Integer[spanMap.size()];
        spanMap.keySet().toArray(spanArray);

        String data = textContent.getText('$');
        int charsConsumed = 0;

		ContainerRemapper remapper = new ContainerRemapper(textStyleCache.getBook());

		long startTime = System.currentTimeMillis();
		for (Integer spanEnd : computeSpanEnds(data, spanArray, spanMap)) {
            String chunk = data.substring(charsConsumed, spanEnd);
            try {

                ArrayList<String> scripts = new ArrayList<String>();
                String[] temp = scriptSettings.getLanguage().split(SCRIPT_SEPARATOR);
                for(String lang : temp){
                    scripts.add(lang);
                }
                String converted = TextCleaner.cleanScripts(chunk, scripts, errors, false);
                // A chunk the cleaner leaves unchanged (ignoring case) is not rewritten; only its
                // remapping is recorded and the offset stays as it was.
                if (converted.equalsIgnoreCase(data.substring(charsConsumed, spanEnd))){
                    applyLayoutSpan(textContent, remapper, charsConsumed, textContent.getLength(), shift);
                    charsConsumed = spanEnd;
                    continue;
                }

                // replace the chunk with its cleaned form
                shift = replaceSpan(textContent, converted, remapper, charsConsumed, spanEnd - 1, shift);
                // Only the first chunk can hold the drop cap, and only a length change moves where
                // the drop cap ends.
                if(textContent.getStyleSheet().getDescriptor().hasProperty(PropertyKey.DROPCAP_CHARS) && charsConsumed == 0 && shift != 0){
                    this.shiftDropCap(textContent, shift, spanEnd - 1 - charsConsumed);
                }
            }
            catch (CheckedLoggingException e) {
                LogUtil.log(e.getLevel(), e.getArgs());
            }
            charsConsumed = spanEnd;
        }

        remapper.commit();

		String timerKey = converterKey + "." + TextCleaner.class.getSimpleName();
		long timeSpent = System.currentTimeMillis() - startTime
				+ textStyleCache.getMetricsProfiler().getTime(timerKey);
		textStyleCache.getMetricsProfiler().setTime(timerKey, timeSpent);

    }

    /**
     * <p>computeSpanEnds.</p>
     *
     * @param data           a {@link String} object.
     * @param spanArray      an array of {@link Integer} objects.
     * @param divContentSpan a {@link HashMap} object.
     * @return a {@link ArrayList} object.
     */
	private ArrayList<Integer> computeSpanEnds(String data, Integer[] spanArray, HashMap<Integer, Integer> divContentSpan) {
        // Offsets are half-open ends into data. For example, data of length 10 with one anchored
        // span starting at 3 with length 4 yields ends 3, 7 and 10.
        int charsConsumed = 0;
        int spanCount = 0;
        int spanEnd;
        ArrayList<Integer> ends = new ArrayList<Integer>();
        int size = spanArray.length;
        while (charsConsumed < data.length()) {
            // the next span starts where the previous one ended
            spanEnd = charsConsumed;
            // spanArray holds anchored span starts in the order the states were collected. Each
            // start is looked up in divContentSpan for its length, so both must come from the same
            // map.
            if (size != 0 && spanCount < size) {
                // an anchored start already covered by an earlier span is passed over
                if (charsConsumed > spanArray[spanCount]) {
                    spanCount++;
                    continue;
                }
                // text before the next anchored span
                if (charsConsumed < spanArray[spanCount]) {
                    spanEnd = spanArray[spanCount];
                }
                // an anchored span starts here and ends after its length
                if (charsConsumed == spanArray[spanCount]) {
                    // Anchored spans are emitted whole, even if their length reaches past the
                    // following anchored start.
                    spanEnd = charsConsumed + divContentSpan.get(charsConsumed);
                    spanCount++;
                }
            }
            // no anchored spans left, take the rest of the text
            else {
                spanEnd = data.length();
            }
            charsConsumed = spanEnd;
            ends.add(spanEnd);
        }
        return ends;
    }

    /**
     * <p>shiftDropCap.</p>
     *
     * @param textContent a {@link TextHolder} object.
     * @param shift       an int.
     * @param span        an int.
     */

    private void shiftDropCap(TextHolder textContent, int shift, int span) {
        // The view source's drop cap count is the fallback; a count already set on the holder's
        // own style descriptor takes precedence.
        long charCount = textContent.getStyleSheet().getDescriptor().getProperty(PropertyKey.DROPCAP_CHARS).getLong();

        if(textContent.getProperties().hasProperty(PropertyKey.DROPCAP_CHARS)) {
            charCount = textContent.getProperties().getProperty(PropertyKey.DROPCAP_CHARS).getLong();
        }

        // If the stored count already matches the new run length, rewriting it would count the
        // shift twice.
        if(charCount == span + shift) {
            return;
        }
        PropertyValue2 charValue = this.textStyleCache.getStylesheet().createLongValue(charCount + shift);
        textContent.getProperties().setProperty(PropertyKey.DROPCAP_CHARS, charValue);
    }

    /**
     * <p>
     * convertTextContent.
     * </p>
     *
     * @param textContent a {@link TextHolder} object.
     * @throws com.amazon.error.CheckedLoggingException if any.
     */

    private void convertTextContent(TextHolder textContent) throws CheckedLoggingException  {

        long startTime = System.currentTimeMillis();
        LinkedHashMap<ViewState, ComputedStyle> viewStyleMap = collectContents(textContent);

        // For every span, extract logical position and count
        LinkedHashMap<Integer, Integer> spanMap = new LinkedHashMap<Integer, Integer>();
        HashMap<String, Hashtable<String,String>> fontMap = new HashMap<String, Hashtable<String,String>>();
        for (ViewState state : viewStyleMap.keySet()) {
            spanMap.put(state.getPageCount(), state.getPageIndex());
        }
        Integer[] spanArray = new Integer[spanMap.size()];
        spanMap.keySet().toArray(spanArray);
        int anchorArrayLoc = 0;
        int size = spanArray.length;

        ShiftBuffer shifts;
        StringBuffer concatExpression;

        String data = textContent.getText('$');
        List<Node2> nodesList = textContent.getNodes();
        int charsConsumed = 0;
        int conversionShift = 0;
        ContainerRemapper remapper = new ContainerRemapper(textStyleCache.getBook());
        boolean fontAdded = false;
        int startIndex = -1;
        int endIndex = -1;
        String unicodePostplace = "";
        String preFix ="";
        CharClassifier charClassifier = new CharClassifier();
        int nodesListPos=0;
        int nodesOffset=0;

        // Each end from computeSpanEnds becomes an inclusive end here, so chunks are
        // data[charsConsumed..spanEnd].
        for(Integer spanEnd: computeSpanEnds(data, spanArray, spanMap)){
            boolean atAnchorSpanStart = false;
            int leftBackupForPreplace = 0;

            // make the span end inclusive
            spanEnd -= 1;

            // anchorArrayLoc advances in step with the anchored starts that computeSpanEnds
            // consumed, so resolveLanguage reads that state's families instead of the parent
            // style's.
            if ((size !=0) && (anchorArrayLoc < size))
            {
                // starts that computeSpanEnds passed over are passed over here too
                while (anchorArrayLoc < size - 1 && charsConsumed > spanArray[anchorArrayLoc])
                    anchorArrayLoc++;
                if (charsConsumed == spanArray[anchorArrayLoc])
                {
                    atAnchorSpanStart = true;
                    anchorArrayLoc++;
                }
            }
            // Only a chunk whose current node is a text node is converted; other chunks just
            // advance charsConsumed.
            if(nodesList.size() > nodesListPos && nodesList.get(nodesListPos).getType() == InlineType.TEXT){

                String languagePrimary = resolveLanguage(textContent, viewStyleMap, spanMap, charsConsumed, conversionShift, atAnchorSpanStart);

                String dataLanguage = "";
                TextStyle textAnchorStyle = null;

                com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(textContent,charsConsumed);

                if(anchor != null){
                    textAnchorStyle = anchor.resolve();
                }

                if(textAnchorStyle != null){
                    dataLanguage = textAnchorStyle.getFamily() + " " + textAnchorStyle.getSize() + " " + textAnchorStyle.getColor();

                }

                LOG.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Source Font : "+languagePrimary+"source location : "+dataLanguage+"data : "+ data.substring(charsConsumed, spanEnd + 1));

                if(fontResolver.containsFamily(languagePrimary)){

                    String fontFilePrimary = findFontFile(languagePrimary);

                    String converted ="";
                    shifts = new ShiftBuffer();

                    LOG.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Found Font file : "+fontFilePrimary);
                    if(!fontFilePrimary.isEmpty())
                        converted = convertSegment(data, charsConsumed, spanEnd, fontFilePrimary, converted, shifts, scriptSettings);

                    else
                    {
                        logFontMissing(data, charsConsumed, spanEnd+1);
                        converted = data.substring(charsConsumed, spanEnd + 1);
                    }


                    // The converter's status is read only when the convert call ran for this
                    // chunk. A missing font file skips the call, so the chunk stays unconverted.
                    if (!fontFilePrimary.isEmpty() && converter.getStatus()==ConversionStatus.DATA_CONVERTED){

                        fontAdded = true;

                        // The classifier is refilled for every converted chunk from the script
                        // list in scriptSettings. An unsupported script throws from here and ends
                        // the whole conversion.
                        loadScripts(charClassifier);

                        // preFix and unicodePostplace carry text that must move across chunk
                        // boundaries. applyUnicodeShift reads and rewrites them through these
                        // buffers.
                        StringBuffer concatPrefix = new StringBuffer(preFix);
                        concatExpression = new StringBuffer(unicodePostplace);

                        converted = applyUnicodeShift(converted, concatPrefix, concatExpression, charClassifier, shifts);

                        preFix = concatPrefix.toString();
                        unicodePostplace = concatExpression.toString();

                        int convertedCharLen = converted.length();

                        //do the in place replacement
                        leftBackupForPreplace = conversionShift;
                        conversionShift = replaceSpan(textContent, converted, remapper, charsConsumed, spanEnd, conversionShift);

                        fontMap.put(languagePrimary, converter.getFontProperties());

                        String postUni = shifts.getText(ShiftType.INPLACEUNICODE);
                        String preUni = shifts.getText(ShiftType.PREUNICODE);

                        int replaceLen = 0;



                        // A post-place carry from an earlier chunk counts here only while preFix
                        // is non-empty. In-place and pre-place shifts are applied to the current
                        // chunk.
                        if( (postUni!=null && postUni.length() >0) ||
                                (preUni != null && preUni.length() > 0) ||
                                (preFix != null && preFix.length() > 0 && unicodePostplace != null)) {

                            replaceLen += (postUni==null)?0:postUni.length();
                            replaceLen+= (preUni==null)?0:preUni.length();

                            if(preFix.length()>0 && unicodePostplace.length()>0){
                                 // Joining preFix with the postplace text adds their lengths minus
                                 // one. For example, a 2-char prefix and a 1-char postplace add 2.
                                 // applyShifts uses the same sum.
                                 replaceLen += preFix.length()+unicodePostplace.length()-1;
                            }
                            // a shift that has no earlier run to go to inserts nothing
                            if (!applyShifts(textContent, postUni, preUni ,preFix, unicodePostplace, startIndex, endIndex, remapper, charClassifier))
                                replaceLen = 0;

                            int shift = leftBackupForPreplace;

							if (preUni != null)
								shift += preUni.length();
							if (postUni != null)
								shift += postUni.length();
                            if(textContent.getStyleSheet().getDescriptor().hasProperty(PropertyKey.DROPCAP_CHARS) && startIndex == 0 && shift > 0) {
                                shiftDropCap(textContent, shift, endIndex - startIndex);
                            }

                            // endIndex and startIndex record where the converted run now lies in
                            // the holder, so the next chunk can apply a shift into it.
                            endIndex = charsConsumed + leftBackupForPreplace + convertedCharLen + replaceLen;

                            // the postplace characters have been applied
                            unicodePostplace = "";

                        } else {

                            endIndex = charsConsumed + leftBackupForPreplace + convertedCharLen;
                        }


                        conversionShift += replaceLen;


                        // Replacing text split and inserted states, so the state map is rebuilt
                        // before the next chunk resolves its font.
                        viewStyleMap = collectContents(textContent);

                        if(convertedCharLen > 0) {
                            startIndex = charsConsumed + leftBackupForPreplace;

                            if((postUni != null) || (preUni != null))
                                startIndex = charsConsumed + leftBackupForPreplace + replaceLen;
                        }
                    } else{
                        // Unconverted chunk: the run is tracked at its shifted position so a later
                        // shift can still target it.
                        startIndex = charsConsumed + conversionShift;
                        endIndex = spanEnd + 1 + conversionShift;
                    }
                } else {
                    checkFontFamily(languagePrimary, data, charsConsumed, spanEnd + 1);
                    // -1 marks that no convertible run precedes, which applyShifts logs as an
                    // error case.
                    startIndex = -1;
                    endIndex = -1;
                    unicodePostplace="";
                }
            }
            charsConsumed = spanEnd + 1;

            // Moves to the next node once the shifted position passes the end of the current one.
            // Offsets are summed node sizes, and it advances at most one node per chunk.
            if(nodesList.size()>nodesListPos+1)
                if ((nodesOffset+nodesList.get(nodesListPos).getSize())<=charsConsumed+conversionShift){
                    nodesOffset+=nodesList.get(nodesListPos).getSize();
                    nodesListPos++;
                }

        }

        String timerKey = converterKey + "." + converter.getClass().getSimpleName();
        String characterCountKey = converterKey + "."+ CHARACTER_COUNT_KEY;
        // The recorded time adds to any total already stored under this key, so repeated runs
        // accumulate.
        long timeSpent = System.currentTimeMillis()-startTime+textStyleCache.getMetricsProfiler().getTime(timerKey);
        textStyleCache.getMetricsProfiler().setTime(timerKey, timeSpent);
        textStyleCache.getMetricsProfiler().addValue(characterCountKey, data.length());

        remapper.commit();

        List<String> languList =  styleMerger.getFontFamilies();

        String languagePrimary = (languList.size() == 0) ? DEFAULT_FAMILY : languList.get(0).toLowerCase();

        languagePrimary = firstNonDefault(languList, languagePrimary);

        // When the holder's own primary family was converted, its source is rebuilt with the
        // default family and that font's metadata, and the cached states are reset first.
        if(!fontMap.isEmpty()&& fontMap.containsKey(languagePrimary)){
            ViewSource temp = applyFontFamily(textContent.getStyleSheet(), DEFAULT_FAMILY);
            applyFontMetadata(temp, fontMap.get(languagePrimary));
            textContent.reset();
            textContent.setStyleSheet(temp);
        }

        if(fontAdded){
            // A second pass cleans the converted text with the garbage detector. It runs only if
            // at least one chunk was converted.
            convertContent(textContent);
        }
    }

    /**
     * <p>applyShifts.</p>
     *
     * @param textContent an object of type {@link TextHolder}.
     * @param postUni     a string type object.
     * @param preUni      a string type object.
     * @param preFix      a string type object.
     * @param postFix     a string type object.
     * @param startIndex  an int.
     * @param endIndex    an int.
     * @param charClassifier   a character classifier object.
     * @param remapper    a {@link ContainerRemapper} object.
     * @return false when no earlier run takes the shift, so nothing was inserted
     * @throws com.amazon.error.CheckedLoggingException
     */

    private boolean applyShifts(TextHolder textContent, String postUni, String preUni, String preFix, String postFix, int startIndex, int endIndex,ContainerRemapper remapper, CharClassifier charClassifier) throws CheckedLoggingException {

        if (startIndex == -1 || endIndex == -1 || charClassifier == null) {
            LogUtil.log(MessageCode.YJ_ASCII_TO_UNICODE_SPAN_SHIFT_ERROR, "Unicode conversion didn't happen in previous span and thus unicode shift should not be done.");
            return false;
        }

        if (postFix != null && postFix.length() >0 && (preUni != null || postUni != null)){
            LogUtil.log(MessageCode.YJ_ASCII_TO_UNICODE_SPAN_SHIFT_ERROR, "Not a valid scenario of character shift between span where we have both postplace unicode and inplace/preplace unicode");
        }

        String toReplace = textContent.getText('$');
        int replaceStart = endIndex;

        // Carried prefix plus postplace text replaces the region as one string instead of being
        // read from the holder.
        if(postFix != null && postFix.length() > 0 && preFix.length() > 0) {
        	toReplace = preFix.concat(postFix);
        }

        else if (preUni != null && preUni.length() > 0){
            // Walks left from the run end, deleting characters until it reaches a consonant or
            // vowel. The pre-place text is then put in front of that base character.
            while(replaceStart > startIndex) {

                CharClass replaceCharClass = charClassifier.classify(CharacterSetLoader.toHexCodes(toReplace.substring(replaceStart-1, replaceStart)));

                if (replaceCharClass == CharClass.Consonant|| replaceCharClass ==CharClass.Vowel) {
					toReplace = preUni + toReplace.substring(replaceStart-1, endIndex);
					break;
				} else {
                    textContent.clearStyleRange(replaceStart-1, 1);
                }
				replaceStart--;
            }

            if (replaceStart <= startIndex) // if this is extended beyond the span then log
                LogUtil.log(MessageCode.YJ_ASCII_TO_UNICODE_SPAN_SHIFT_ERROR, "Concat point went before behind span start index");

        }

        else{
            toReplace = toReplace.substring(replaceStart-1, endIndex);
        }

        // The in-place text is appended after the base, possibly after adjustVowelSign has
        // rewritten the last character.
        if (postUni != null)
        {

            toReplace = adjustVowelSign(toReplace, postUni, charClassifier).concat(postUni);
        }

        int shift = 0;
        if(postUni!=null)
            shift+=postUni.length();
        if(preUni!=null)
            shift+=preUni.length();
        if(preFix.length()>0&&postFix.length()>0){
             shift = shift + preFix.length()+postFix.length()-1;
        }
        textContent.insertText(replaceStart-1, toReplace);
        applyLayoutSpan(textContent, remapper, startIndex, endIndex-startIndex,0);
        // insertText has already moved the style events after startIndex by the inserted
        // characters, so they stay on the same text.
        return true;
    }

    /**
     * <p>applyFontMetadata.</p>
     *
     * @param stateDesc a {@link ViewSource} object.
     * @param fontMeta a hash table containing the font and the metadata.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private void applyFontMetadata(ViewSource stateDesc, Hashtable<String, String> fontMeta) throws CheckedLoggingException {

    	if (fontMeta.size() > 0)
    	{
			for (Map.Entry<String, String> entry : fontMeta.entrySet()) {
				PropertyValue2 stringValue = this.textStyleCache.getStylesheet().createStringValue(entry.getValue());
				PropertyKey key;

				try {
					key = PropertyKey.getPropertyKey(entry.getKey());
					stateDesc.getDescriptor().setProperty( key , stringValue);
				} catch (Exception e) {
					LogUtil.log(MessageCode.YJ_ASCII_CONVERTER_CONFIGURATION_ERROR,
							"Invalid Metadata in fontMetadata.ion; unsupported yj Style " + entry.getKey());
				}
			}
		}
	}

    /**
     * <p>applyUnicodeShift.</p>
     *
     * @param converted a {@link String} object.
     * @param leftBackupForPreplace a {@link StringBuffer} receiving the text before the postplace index.
     * @param postFix a {@link StringBuffer} object.
     * @param charClassifier   a  character classifier object.
     * @param shifts a {@link ShiftBuffer} object.
     * @return the converted text.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private String applyUnicodeShift(String converted, StringBuffer leftBackupForPreplace, StringBuffer postFix, CharClassifier charClassifier, ShiftBuffer shifts) throws CheckedLoggingException {

        StringBuffer cloneConverted = new StringBuffer(converted);
        // The classifier may rewrite a character in the buffer before the split, so converted is
        // reread from it.
        int breakPnt = findPostplaceIndex(postFix.toString(), cloneConverted, charClassifier);

        converted = cloneConverted.toString();

        // Text before the break point is handed back as the new prefix; only the rest stays in
        // this chunk.
        if(breakPnt>=0){
            leftBackupForPreplace.delete(0,leftBackupForPreplace.length());
            leftBackupForPreplace.append(converted.substring(0, breakPnt))  ;
            converted = converted.substring(breakPnt, converted.length());


        }

        // Post-place text is held for the next chunk. A carriage return is appended as the
        // position marker it will be joined at.
        if(shifts.getText(ShiftType.POSTUNICODE)!=null){
            postFix.delete(0,postFix.length());
            postFix.append(shifts.getText(ShiftBuffer.ShiftType.POSTUNICODE));
            converted = converted.concat(CARRIAGE_RETURN);
      }

        return converted;
    }

    /**
     * <p>loadScripts.</p>
     *  @param charClassifier   a character classifier object.
     *
     */
    private void loadScripts(CharClassifier charClassifier) {
        ArrayList<String> scripts = new ArrayList<String>();
        if(scriptSettings.getLanguage() !=null  && scriptSettings.getLanguage().length()>0){
            String[] temp = (scriptSettings.getLanguage().split(SCRIPT_SEPARATOR));
            for(String lang : temp){
                scripts.add(lang);
            }
        }
        for(String script : scripts){

            int scriptCodeVal = UScript.getCodeFromName(script);

            switch(scriptCodeVal) {

                case UScript.DEVANAGARI:
                    charClassifier.addCharMap(converter.getRules().getAlias().getTable());
                    charClassifier.addIgnored(script);
                    break;

                case UScript.TAMIL:
                    charClassifier.addCharMap(converter.getRules().getScript().getTable());
                    charClassifier.addIgnored(script);
                    break;

                default:
                    FontConverterConfig.LOGGER.info(MessageCode.YJ_ASCII_TO_UNICODE_INFO_MSG,"Not supported script:"+script);
                    throw new UncheckedLoggingException(MessageCode.YJ_CHARACTER_FIXER_ASCII_CONVERTER_UNSUPPORTED_FONT,"Not supported script in font:"+script);

            }
        }
    }

    /**
     * <p>replaceSpan.</p>
     *
     * @param stateDesc   a {@link TextHolder} object.
     * @param converted   a {@link String} object
     * @param remapper    a {@link ContainerRemapper} object.
     * @param startIndex  an int.
     * @param endIndex    an int.
     * @param tagShift an int.
     * @return an int.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private int replaceSpan(TextHolder stateDesc, String converted, ContainerRemapper remapper, int startIndex, int endIndex, int tagShift) throws CheckedLoggingException {
        // replace data in the conversion span in place
        int length = stateDesc.getLength();
        char[] newRefChars = converted.toCharArray();
        int charsReplaced = endIndex + 1 - startIndex;
        int endRem = converted.length();
        int initialTagShift = tagShift;
        int i = 0;
        // Characters are overwritten one by one from startIndex plus the running offset. Each
        // removal when the new text is shorter lowers the offset by one. For example, 3 old and 2
        // new characters give a return of tagShift - 1.
        for (i = 0; i < charsReplaced; i++) {
            //keep replacing
            if (i < endRem) {
                stateDesc.insertText(i + tagShift  + startIndex, newRefChars[i] + "");
            }
            // the converted text is shorter, remove the remaining characters
            else {
                stateDesc.clearStyleRange(i + tagShift  + startIndex, 1);
                tagShift--;
            }
        }
        // the converted text is longer, place the leftover characters at the end of the span
        if (endRem > charsReplaced) {
            stateDesc.insertText(endIndex + tagShift, converted.substring(i - 1, endRem));
            tagShift += endRem - charsReplaced;
        }
        // Remapping and the font run use the offset from before this replacement, since they
        // address the chunk's start.
        applyLayoutSpan(stateDesc, remapper, startIndex, length, initialTagShift);
        if (endRem > 0) {
            insertFontRun(stateDesc, startIndex, endRem, initialTagShift);
        }
        // A length change has already moved the style events after this chunk: insertText and
        // clearStyleRange shift them.
        return tagShift;
    }

    /**
     * <p>findPostplaceIndex.</p>
     *
     *  @param data a {@link String} object.
     * @param span a object of type {@link StringBuffer}.
     * @param charClassifier   a  character classifier object.
     * @return an int.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private int findPostplaceIndex(String data, StringBuffer span, CharClassifier charClassifier) throws CheckedLoggingException {

        int returnVal = -1;
        String eVowelSign=null;
        String consonant = null;
        // 0: nothing seen yet, 1: consonant or vowel seen, 2: halant seen
        int prevState = 0;

        // only set when the Tamil script is registered
        if(charClassifier.isIgnored(FontConverterConfig.TAMIL_SCRIPT_NAME)) {
             eVowelSign = CharacterSetLoader.parseHexString(VOWEL_SIGN_E_CODE);
        }

        if (data!=null && data.length() > 0) {
            if (data.equalsIgnoreCase(eVowelSign))
                consonant = CONSONANT_CODE;
        }

        else return returnVal;

        int idx = 0;
        int spanLen = span.length();
        for (idx=0; idx < spanLen; idx++) {

            String preCon2 = CharacterSetLoader.toHexCodes(span.substring(idx, idx+1));
            CharClass charClass = charClassifier.classify(preCon2);

			if (charClass == CharClass.Consonant
					|| charClass == CharClass.Vowel
					|| charClass == CharClass.Undefined) {
				if (prevState == 1) {
					// When the carried text is the e sign and the consonant code follows a base,
					// with no modifier, dependent vowel or halant after it, that character is
					// replaced with the au length mark.
					if (consonant != null && consonant.equalsIgnoreCase(preCon2) && idx + 1 < spanLen) {
						String nextChar = CharacterSetLoader.toHexCodes(span.substring(idx+1, idx+2));
						CharClass nextCharClass = charClassifier.classify(nextChar);

						if (nextCharClass != CharClass.Modifier && nextCharClass != CharClass.DependentVowel && nextCharClass != CharClass.Halant) {
							String vowelAutoSign = CharacterSetLoader.parseHexString(VOWEL_SIGN_AU_CODE);
							span.replace(idx, idx + 1, vowelAutoSign);
							idx++;
						}
					}
					break;
				}
				prevState = 1;
			} else if (charClass == CharClass.Halant) {
				prevState = 2;
			}
        }

        // Reaching the end without any base character means there is nothing to attach the
        // post-place text to.
        if(idx==spanLen && prevState == 0)
        {
            LogUtil.log(MessageCode.YJ_ASCII_TO_UNICODE_SPAN_SHIFT_ERROR,"Consonant not found for postplace unicode shift");
            return -1;
        }
        else
            returnVal = idx;
        return returnVal;
    }

    /**
     * <p>adjustVowelSign.</p>
     *
     * @param text           a {@link String} object.
     * @param postUni        a {@link String} object.
     * @param charClassifier a character classifier object.
     * @return a {@link String} object.
     */
    private String adjustVowelSign(String text, String postUni, CharClassifier charClassifier) {
        if (charClassifier.isIgnored(FontConverterConfig.TAMIL_SCRIPT_NAME)) {
            // Tamil only: a trailing aa sign followed by an i, virama or ii post-place character
            // is replaced with ra.
            String firstPost = CharacterSetLoader.toHexCodes(postUni.substring(0, 1));
            int textLen = text.length();
            if (CharacterSetLoader.toHexCodes(text.substring(textLen - 1, textLen)).equalsIgnoreCase(VOWEL_SIGN_AA_CODE)
                    && (firstPost.equalsIgnoreCase(VOWEL_SIGN_I_CODE) || firstPost.equalsIgnoreCase(VIRAMA_CODE) || firstPost.equalsIgnoreCase(VOWEL_SIGN_II_CODE))) {
                text = text.substring(0, textLen - 1).concat(CharacterSetLoader.parseHexString(RA_CODE));
            }
        }
        return text;
    }

    /**
     * <p>applyLayoutSpan.</p>
     *
     * @param container a {@link TextHolder} object.
     * @param remapper  a {@link ContainerRemapper} object.
     * @param startIndex       an int.
     * @param charLen   an int.
     * @param tagShift an int.
     */
    public void applyLayoutSpan(TextHolder container, ContainerRemapper remapper, int startIndex, int charLen, int tagShift) {
        // A mapping is added only when startIndex is one of the remapper's recorded positions for
        // this holder.
        if (remapper.hasPosition(container)) {
            for (Integer location : remapper.getPositions(container)) {
                if (startIndex == location) {
                    remapper.addMapping(container, startIndex, charLen, container, startIndex+tagShift);
                }
            }
        }
    }

    /**
     * <p>checkFontFamily.</p>
     *
     * @param languagePrimary a {@link String}
     * @param data            a {@link String} object.
     * @param charsConsumed   an int.
     * @param spanEnd         an int.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private void checkFontFamily(String languagePrimary, String data, int charsConsumed, int spanEnd) throws CheckedLoggingException {

        ArrayList<String> temp = converter.getRules().isEmpty().listScripts();
        temp.add(DEFAULT_FAMILY);
        LOG.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Font Family : "+languagePrimary);
        boolean matched = false;
        for(String fontfamily : temp){
                // A family counts as known when its name contains any registered family name or
                // "default", or is empty. Otherwise the chunk is reported as missing a font.
                if(languagePrimary.toLowerCase().contains(fontfamily.toLowerCase())||(languagePrimary.isEmpty())||(languagePrimary.toLowerCase().contains("default"))){
                    matched = true;
                    break;
                }
        }

        if(!matched){

            logFontMissing(data, charsConsumed, spanEnd);

        }
    }

    /**
     * <p>insertFontRun.</p>
     *
     * @param stateDesc  a {@link TextHolder} object.
     * @param startIndex an int.
     * @param charLen    an int.
     * @param tagShift an int.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private void insertFontRun(TextHolder stateDesc, int startIndex, int charLen, int tagShift) throws CheckedLoggingException {
        // split out the converted run as its own state
        ViewState edgeState = splitState(stateDesc, startIndex+tagShift, charLen);
        // give the run the default font family and the converter's font metadata
        ViewSource fontEditedStyle = applyFontFamily(edgeState.getSource(), DEFAULT_FAMILY);
        applyFontMetadata(fontEditedStyle,converter.getFontProperties());
        StyleHelper.applyStyleRange(stateDesc, edgeState.getPageCount(), edgeState.getOffset(), fontEditedStyle, edgeState.getAnchor());
    }

    /**
     * Gives the run its own style event: the event covering its start is split so that the run
     * and the parts before and after it each keep that event's style and anchor.
     */
    private static ViewState splitState(TextHolder text, int start, int length) {
        ViewState covering = text.getStyleAtIndex(start);
        int end = start + length - 1;
        if (covering == null || covering.getOffset() < end) {
            return text.getStyleRange(start, length, false);
        }
        int coverStart = covering.getPageCount();
        int coverEnd = covering.getOffset();
        if (coverStart == start && coverEnd == end) {
            return covering;
        }
        text.applyStyle(covering);
        if (coverStart < start) {
            copyState(covering, text.getStyleRange(coverStart, start - coverStart, false));
        }
        if (coverEnd > end) {
            copyState(covering, text.getStyleRange(end + 1, coverEnd - end, false));
        }
        return copyState(covering, text.getStyleRange(start, length, false));
    }

    private static ViewState copyState(ViewState from, ViewState to) {
        if (from.getSource() != null) {
            to.setSource(from.getSource());
        }
        if (from.getAnchor() != null) {
            to.setAnchor(from.getAnchor());
        }
        return to;
    }

    /**
     * <p>findFontFile.</p>
     *
     * @param languagePrimary a string object
     * @return a {@link String} object.
     */
    private String findFontFile(String languagePrimary) {

        String fontFilePrimary = "";
        List<FontDescriptor> fontList = fontResolver.getResourcesByFamily(languagePrimary.toLowerCase());
        // The first resource with a non-empty absolute path wins. An empty result means no usable
        // font file.
        for(FontDescriptor font : fontList){
            if ((font.getAbsolutePath() != null) && !(font.getAbsolutePath().isEmpty()) )
            {
                fontFilePrimary = font.getAbsolutePath();
                break;
            }
        }
        return fontFilePrimary;
    }

    /**
     * <p>resolveLanguage.</p>
     *
     * @param textContent   a {@link TextHolder} object.
     * @param viewStyleMap  a {@link Map} object.
     * @param divContentSpan a {@link HashMap} object.
     * @param startPos      an int.
     * @param conversionShift      an int.
     * @param atAnchorSpanStart input a boolean value
     * @return a {@link String} object.
     */
    private String resolveLanguage(TextHolder textContent, Map<ViewState, ComputedStyle> viewStyleMap, HashMap<Integer, Integer> divContentSpan, int startPos, int conversionShift, boolean atAnchorSpanStart ) {

        // At the start of an anchored span the families come from the state found there,
        // otherwise from the parent style.
        List<String> languList;
        // At an anchored start the state is looked up at the shifted position, because earlier
        // replacements moved the text.
        if(atAnchorSpanStart){
            ViewState representativeState = textContent.getStyleAt(startPos + conversionShift, divContentSpan.get(startPos));
            if(representativeState == null){
                languList =  Collections.emptyList();
            }
            else{
                languList = viewStyleMap.get(representativeState).getFontFamilies();
            }
        }
            else{
                languList =  styleMerger.getFontFamilies();
            }

        String languagePrimary = (languList.size() == 0) ? DEFAULT_FAMILY : languList.get(0).toLowerCase();
        // A real family later in the list takes precedence over "default" or empty entries first
        // in the list.
        languagePrimary = firstNonDefault(languList, languagePrimary);
        return languagePrimary;
    }


    /**
     * <p>firstNonDefault.</p>
     *
     * @param languList a {@link List} object.
     * @param languagePrimary a {@link String} object.
     * @return a object of type {@link String}
     */
    private String firstNonDefault(List<String> languList, String languagePrimary) {
        for(String family : languList){
             if(!(family.equalsIgnoreCase(DEFAULT_FAMILY)) && !family.isEmpty()) {
                languagePrimary = family.toLowerCase();
                break;
            }
       }
        return languagePrimary;
    }

    /**
     * <p>convertSegment.</p>
     *
     * @param data         a {@link String} object.
     * @param startPos     an int.
     * @param spanEnd     an int.
     * @param fontFilePrimary    a {@link String} object.
     * @param converted     a {@link String} object.
     * @param ignoredSpans a {@link ShiftBuffer} object.
     * @param scriptSettings a {@link FontSource} object.
     * @return a {@link String} object.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private String convertSegment(String data, int startPos, int spanEnd, String fontFilePrimary, String converted, ShiftBuffer ignoredSpans, FontSource scriptSettings) throws CheckedLoggingException {

         try
         {
             converted = converter.convert(data.substring(startPos, spanEnd + 1), fontFilePrimary, ignoredSpans, scriptSettings, textStyleCache.getMetricsProfiler());
             }
         catch(UncheckedLoggingException e){

             LogUtil.log(e.getLevel(),"Data : "+converted);
         }
        return converted;
    }

    /**
     * <p>logFontMissing.</p>
     *
     * @param data       a {@link String} object.
     * @param startPos   an int.
     * @param spanEnd      an int.
     * @throws com.amazon.error.CheckedLoggingException
     */
    private void logFontMissing(String data, int startPos, int spanEnd) throws CheckedLoggingException {

        // Whitespace-only chunks are never reported.
        if(!data.substring(startPos, spanEnd).trim().isEmpty())
        {
            if(!hasEmbeddedFont(data, startPos, spanEnd))
            {
                LOG.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "data : "+data.substring(startPos, spanEnd));

                LogUtil.log(MessageCode.YJ_CHARACTER_FIXER_NO_EMBEDDED_FONT_FILE);
            }
            else
            {
                LOG.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Font file location empty: Language Detected for characters "+(spanEnd - startPos)+"data : "+data.substring(startPos, spanEnd));
            }
        }
    }

    /**
     * <p>hasEmbeddedFont.</p>
     *
     * @param data       a {@link String} object.
     * @param startPos   an int.
     * @param spanEnd      an int.
     * @return true if a language is detected for the characters and false otherwise
     */
	private boolean hasEmbeddedFont(String data, int startPos, int spanEnd) {
		boolean toLog = false;
		LanguageDetector language = LanguageDetector.getLanguage();
		String sample = data.substring(startPos, spanEnd);
		language.setText(new StringReader(sample));
		Match[] detectedLanguages = language.recognize();
		// Any detected language counts, regardless of confidence.
		if (detectedLanguages != null && detectedLanguages.length > 0) {
			toLog = true;
		}
		return toLog;
	}

    /**
     * <p>applyFontFamily.</p>
     *
     * @param stateSource a {@link ViewSource} object.
     * @param aFontFamily a {@link String} object.
     * @return a {@link ViewSource} object.
     */
	private ViewSource applyFontFamily(ViewSource stateSource,
			@NonNull
			String aFontFamily) {
        if (aFontFamily == null) {
            throw new IllegalArgumentException("aFontFamily is marked non-null but is null");
        }
        ViewSource fixed = YjStyleUtils.createStyleWithDefaultName(stateSource, textStyleCache.getBook());
        PropertyValue2 fontValue = this.textStyleCache.getStylesheet().createStringValue(aFontFamily);
        fixed.getDescriptor().setProperty(PropertyKey.FONT_FAMILY, fontValue);
        // The style cacher may return an existing equal style, so its result is used instead of
        // the built one.
        fixed = textStyleCache.getStyleCacher().getCachedStyle(fixed);
        return fixed;
	}

    /**
     * <p>
     * collectContents.
     * </p>
     *
     * @param textContent a {@link TextHolder} object.
     * @return a {@link LinkedHashMap} object.
     * @throws com.amazon.error.CheckedLoggingException
     *             if any.
     */
	private LinkedHashMap<ViewState, ComputedStyle> collectContents(
			@NonNull TextHolder textContent)
			throws CheckedLoggingException {
        if (textContent == null) {
            throw new IllegalArgumentException("textContent is marked non-null but is null");
        }
		List<ViewState> children = textContent.getViewStates();
        LinkedHashMap<ViewState, ComputedStyle> divContentStyleMap = new LinkedHashMap<ViewState, ComputedStyle>();
        for (ViewState child: children) {
           ViewSource childStyle = child.getSource();
           Anchor anchor = child.getAnchor();
           // States with neither a style source nor an anchor get no computed style and no event.
           if(childStyle == null&&anchor==null ) {
               continue;
           }
           else {
               try {
                   divContentStyleMap.put(child, new ComputedStyle(child.getSource(), styleMerger, textStyleCache.getBook().getCurrentProperties()));
                   StyleEvent event = new StyleEvent(child);
                   // Every call appends events, so rebuilding the map after each converted chunk
                   // adds entries again.
                   converterSpans.add(event);
               }
               catch (CheckedLoggingException e)
               {
                   LogUtil.log(e.getLevel(), true, e.getArgs());
               }
           }
        }

		return divContentStyleMap;
    }
}
