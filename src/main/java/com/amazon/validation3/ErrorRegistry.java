/*
 * Maps conversion messages to grading rules (ValidationMessage) kept in two tables, one keyed by
 * message code and one by a string key built from a message's arguments. Subclasses fill the
 * tables through the register methods and registerDefaults. handle, resolve and validate send the
 * unsupported tag-or-style and transformer codes down the argument-key path and every other code
 * down the code path. Key lookups try the exact key, then wildcard forms, and finally a rule made
 * by createDefault. handle attaches the rule it finds to the event as its classifier context and
 * logs the grade.
 */
package com.amazon.validation3;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.SingleMode;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

/**
 * The maps start empty and are filled only by the register methods, so a subclass must register
 * its rules before messages arrive; until then code lookups return null and key lookups fall back
 * to defaults.
 */
public abstract class ErrorRegistry implements ReportHandler 
{
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    // error names => validation message
    private Map<String, ValidationMessage> handlersByName = new HashMap<>();
    // error codes => validation message
    private Map<MessageCode, ValidationMessage> handlersByCode = new HashMap<>();

    @Override
    public void handle(ConversionMessage event)
    {
        MessageCode currCode = event.getCode();
        ValidationMessage handler = null;
        // One tag-or-style or transformer code covers many different tags, so those codes are
        // matched by their arguments; every other code maps to a single rule.
        if (isTagOrTransformerError(currCode)) {
            handler = resolveForEvent(event); 
        }
        else {
            handler = findByCode(currCode);
        }

        // When no rule is found, the event keeps whatever classifier context it already had and
        // nothing is logged.
        if (handler == null)
            return;

        // Attaching the rule here is what lets HandlerDispatcher.canDisplay read the grade off the
        // event once this call returns.
        event.setClassifierContext(handler);
        BrailleGrade grade = handler.getGrade();
        logger.debug(MessageCode.YJCONVERSION_LOGGER_GRADE_CLASSIFICATION_DEBUG, event.getCode().toString(),
                grade.toString(), handler.severity().toString());
    }

    /**
     * The name is the full lookup key, such as "S;N;V" or a wildcard like "*;N;*", and the rule
     * stores that key as its name; registering the same key again replaces the earlier rule.
     */
    protected void registerByName(String errorName, BrailleGrade grade, SingleMode singleMode, ActionStatus actionStatus,
            PublisherType publisherType)
    {
        ValidationMessage v = new ValidationMessage(grade, singleMode, actionStatus, errorName, publisherType);
        handlersByName.put(errorName, v);
    }

    /**
     * Shorthand that uses PublisherType.Default.
     */
    protected void registerByName(String errorName, BrailleGrade grade, SingleMode singleMode, ActionStatus actionStatus)
    {
        registerByName(errorName, grade, singleMode, actionStatus, PublisherType.Default);
    }

    protected void registerByCode(MessageCode errorCode, BrailleGrade grade, SingleMode singleMode,
            ActionStatus actionStatus)
    {
        registerByCode(errorCode, grade, singleMode, actionStatus, PublisherType.Default);          
    }

    protected void registerByCode(MessageCode errorCode, BrailleGrade grade, SingleMode singleMode, ActionStatus actionStatus,
            PublisherType publisherType)
    {
        // The rule's name is the code's toString, the same text handle logs for the event;
        // registering the same code twice keeps only the later rule.
        ValidationMessage v = new ValidationMessage(grade, singleMode, actionStatus, errorCode.toString(),
                 publisherType);
        handlersByCode.put(errorCode, v);
    }

    /**
     * These are code-keyed rules, all Grade3 except the poster-less video code. A subclass that
     * registers one of these codes after calling this method replaces the rule set here.
     */
    protected void registerDefaults()
    {
        registerByCode(MessageCode.YJ_ADAPTER_ERROR_INVALID_HTML_PATH,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_ERROR_IN_PARSING_EPUB_FILE,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_LANGUAGE_NOT_SUPPORTED,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_UNSUPPORTED_ENCODING_IN_URL,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        // Grade1, so HandlerDispatcher.canDisplay reports this message as not displayable.
        registerByCode(MessageCode.YJ_VIDEOS_WITHOUT_POSTER_ARE_NOT_SUPPORTED,
                          BrailleGrade.Grade1, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_VIDEOS_WITHOUT_MEDIA_ARE_NOT_SUPPORTED,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_INVALID_COVER_SECTION, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_MULTIPLE_COVER_PRESENT, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_MISSING_DICTIONARY_IN_LANGUAGE, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_MISSING_DICTIONARY_OUT_LANGUAGE, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_OPF_HAS_NO_OR_INVALID_SPINE_ITEMS, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_INVALID_FONT_STYLE, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_EMPTY_FONT_FILE, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_OPF_PUBCAT_LANG_MISMATCH, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_BYOD_DICTIONARY_NOT_SUPPORTED, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_INVALID_RUBY_STRUCTURE, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.YJ_ADAPTER_BUILDING_NAV_CONTAINER_NESTING_LIMIT_EXCEEDED,
                BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_INVALID_RUBY_CHILD_TAG_COMBINATION,
                          BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_UNSUPPORTED_RUBY_CHILD_TAG, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_UNSUPPORTED_LANGUAGE_FOUND, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_CONTENT_LANGUAGE_MISMATCH, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_FONTRESOURCE_UNAVAILABLE,
                BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.YJEPUBEDITINGSDK_FAILED_TO_LOAD_EPUB_FILE, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.YJEPUBEDITINGSDK_FAILED_READING_NEXT_ENTRY_IN_ZIP, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.YJEPUBEDITINGSDK_FAILED_TO_PROCESS_CONTAINER_XML, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJEPUBEDITINGSDK_MISSING_OPF, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJEPUBEDITINGSDK_MORE_THAN_ONE_OPF_FILE_FOUND,
                BrailleGrade.Grade3, SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJEPUBEDITINGSDK_OPF_MULTIPLE_COVERS, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_ORG_RES_METADATA_NOT_FOUND, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_INVALID_ORG_RES_METADATA, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.YJ_ADAPTER_ORIGINAL_RESOLUTION_METADATA_IN_OPF, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.YJRASTERIZER_FONT_FILES_NOT_PRESENT, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.WORD_CONV_UNSUPPORTED_FILEFORMAT, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.WORD_CONV_FILE_CORRUPTED, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.WORD_CONV_FILE_PASSWORD_PROTECTED, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(
            MessageCode.WORD_CONV_EMPTY_DOCUMENT_ERROR, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);
        registerByCode(MessageCode.CONVERSIONAPI_COVER_INJECTION_FAILED, BrailleGrade.Grade3,
                          SingleMode.Default, ActionStatus.Default);

    }

    /**
     * Runs the same lookup as handle but without an event, so no classifier context is set and
     * nothing is logged; for the two argument-matched codes, args must hold exactly three entries.
     */
    public ValidationMessage resolve(MessageCode code,String[] args)
    {
        ValidationMessage handler = null;
        if (isTagOrTransformerError(code)) {
            handler = resolveByKey(code, args);
        }
        else {
            handler = findByCode(code);
        }
        return handler;
    }


    /**
     * The rule for a message of this code and arguments, looked up as handle() does; null when
     * none is registered.
     */
    public ValidationMessage validate(MessageCode code, String[] args)
    {
        return isTagOrTransformerError(code) ? resolveByKey(code, args) : findByCode(code);
    }

    private ValidationMessage findByCode(MessageCode errorCode)
    {
        if (handlersByCode == null)
            return null;

        return handlersByCode.get(errorCode);
    }

    private ValidationMessage resolveForEvent(ConversionMessage event)
    {
        // A null event yields no rule rather than failing on getCode.
        if (handlersByName == null || event == null)
            return null;

        return resolveByKey(event.getCode(), event.getArgs());
    }

    /**
     * Builds a three-part key whose first part is always args[0], the service. For the
     * tag-or-style code, the name and value come from splitting a "name=value" argument; for the
     * transformer code, the name is fixed to "display" and the value is args[1]. Validate.isTrue
     * throws IllegalArgumentException unless exactly three args are passed.
     */
    private ValidationMessage resolveByKey(MessageCode currCode, String[] args)
    {
        String service = "";
        String queryName = "";
        String queryValue = "";
        Validate.isTrue(args.length == 3);
        service = args[0];
        if (MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE.equals(currCode)) {
            String str = args[1];
            // A blank second argument falls back to the third; for example, {"svc", " ",
            // "color=red"} gives name "color" and value "red".
            if (StringUtils.isBlank(str))
                str = args[2];

            // The limit of 2 keeps any later '=' inside the value, so "font=a=b" splits into
            // "font" and "a=b".
            String[] arr = str.split("=", 2);
            if (arr.length >= 2) {
                queryName = arr[0];
                queryValue = arr[1];
            }
            else {
                // With no '=' at all, the tables are skipped and a default rule named by the bare
                // text, not by a joined key, is returned without being stored.
                return createDefault(str);
            }
        }
        else {
            queryName = "display";
            // For transformer errors, args[2] is not read.
            queryValue = args[1];
        }
        String[] arr = new String[] { service, queryName, queryValue };
        String key = String.join(StringConstants.SEMICOLON, arr);
        ValidationMessage handler = null;
        // An exact key always wins over any wildcard form.
        if (handlersByName.containsKey(key)) {
            handler = handlersByName.get(key);
        }
        else {
            handler = findWildcard(key, arr);
        }
        return handler;
    }

    /**
     * refString is the exact joined key, and arr holds its three parts in the order service, name,
     * value.
     */
    private ValidationMessage findWildcard(String refString, String[] arr)
    {

        // Tries the 8 masks from 0 up to 7; bit j of i replaces part j with "*". For service S,
        // name N and value V the first key is the exact "S;N;V" (i=0), then "*;N;V" (i=1), and the
        // last is "*;*;*" (i=7), so narrower registered rules win over the broadest wildcard.
        int pow = 3; // all 2^3 mixes of the parts and "*" are tried, starting with no part as "*"
        for (int i = 0; i < (int) Math.pow(2, pow); i++) {
            String[] strs = new String[pow];
            for (int j = 0; j < pow; j++) {
                // comp is 1, 2 or 4 for parts 0, 1 or 2; for example, i=5 (binary 101) stars the
                // service and the value, giving "*;N;*".
                int comp = (int) Math.pow(2, j);
                if ((comp & i) == comp) {
                    strs[j] = "*";
                }
                else {
                    strs[j] = arr[j];
                }
            }

            String key = String.join(StringConstants.SEMICOLON, strs);
            if (handlersByName.containsKey(key)) {
                ValidationMessage e = handlersByName.get(key);
                // The hit is stored under the exact key, so the next lookup of that key skips this
                // loop; an entry registered later under the wildcard does not replace what is
                // cached here.
                handlersByName.put(refString, e);
                return e;
            }
        }
        // With no match at all, the default is returned but not stored, so each later miss builds
        // a new one.
        return createDefault(refString);
    }

    // this allows customization
    protected ValidationMessage createDefault(String key)
    {
        // The test compares exact class names, so only StyleRules itself gets Grade3 defaults; its
        // subclasses and every other registry get Grade1, which canDisplay treats as not
        // displayable. Both choices use NoAction.
        if (this.getClass().getName().equals(StyleRules.class.getName()))
            return new ValidationMessage(BrailleGrade.Grade3, SingleMode.Default,
                ActionStatus.NoAction, key, PublisherType.Default);
        else
            return new ValidationMessage(BrailleGrade.Grade1, SingleMode.Default,
                ActionStatus.NoAction, key, PublisherType.Default);
    }

    private boolean isTagOrTransformerError(MessageCode code)
    {
        // Only these two codes use the argument-keyed table.
        if (MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE.equals(code)
                || MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TRANSFORMER.equals(code))
            return true;

        return false;
    }

    public Map<String, ValidationMessage> getHandlersByName()
    {
        // Returns the live map, not a copy, so a caller's changes affect later lookups.
        return handlersByName;
    }
}
