package com.amazon.report;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageFormatter;
import com.amazon.logging.MessageResolver;
import com.amazon.messages.LocalizedMessages;
import com.amazon.publisher.messaging.ActionableMessage;
import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.types.Origin;
import com.amazon.publisher.messaging.types.Severity;
import com.amazon.validation3.HandlerFactory;
import com.amazon.validation3.ValidationMessage;

import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Localizes the messages of a conversion report ion file into the given locale and writes the result
 * to outputDirectory/report_&lt;locale&gt;.ion.
 */
public class ConversionReportLocalizer {

    private final String locale;
    private final String reportPath;
    private final String outputDirectory;
    private final StringConstants.PublisherType context;
    private final Logger2 logger;

    private static final String REPORT_FILE_FORMAT = "report_{0}.ion";
    
    // Braces and quotes are escaped as entities around MessageFormat processing
    private static final String OPEN_BRACE_PATTERN = "\\{";
    private static final String CLOSE_BRACE = "}";
    private static final String QUOTE = "\'";
    private static final String ENTITY_QUOTE = "&#34";
    private static final String ENTITY_OPEN = "&#123";
    private static final String ENTITY_CLOSE = "&#125";
    private static final String DOUBLE_OPEN_PATTERN = OPEN_BRACE_PATTERN + OPEN_BRACE_PATTERN;
    private static final String DOUBLE_CLOSE_PATTERN = CLOSE_BRACE + CLOSE_BRACE;

    /**
     * Create a new instance of ConversionReportLocalizer for the given locale and conversion report ion file. 
     * @param locale String for the locale to localize messages to, for example en-US
     * @param reportPath String for the input filePath containing the ION 
     * @param OutDir String outputDirectory
     * @param logger 
     * @param context
     */
    public ConversionReportLocalizer(String locale, String reportPath, String OutDir,  Logger2 logger, StringConstants.PublisherType context) {
        Validate.notEmpty(locale);
        Validate.notEmpty(reportPath);
        Validate.notEmpty(OutDir);
        this.locale= locale;
        this.reportPath = reportPath;
        this.outputDirectory = OutDir;
        this.logger = logger;
        this.context = context;
    }
    
    /**
     * This method processes conversion report ion file and writes the localized ion file to outputDirectory/report_<locale>.ion
     * @throws com.amazon.publisher.messaging.exception.PublisherException on SDK errors while reading/writing
     * @throws com.amazon.report.ReportException if the store is missing or a message code is unknown
     */
    public void localize() throws PublisherException, ReportException {
        // Asked each time, so an instance disposed since the last call is not used again.
        YJPublisherMessagingSDK sdk = YJPublisherMessagingSDK.getInstance();

        MessageStore store = sdk.getDeserializerFactory().createDeserializer().deserialize(this.reportPath);
        
        if (store == null) {
            throw new ReportException("Message store is null for given conversion report file path " + this.reportPath);
        }

        LocalizedMessages eng = new LocalizedMessages(Locale.ENGLISH.getLanguage());
        eng.setPublisherType(context);
        LocalizedMessages locMsgs = new LocalizedMessages(this.locale);
        locMsgs.setPublisherType(context);
        // Gives names like "report_en-US.ion".
        MessageFormat report_out = new MessageFormat(REPORT_FILE_FORMAT);

        for (MessageDetails msgDetails : store.getAllMessages()) {
            // Every stored message must map to a code. One unknown code aborts the whole report
            // before anything is written.
            MessageCode ecode = MessageCode.getConversionCodeForZeroPrefix(msgDetails.getSourceText());
            if (ecode == null) {
                throw new ReportException("Couldn't find EConversionCode for code - " + msgDetails.getSourceText());
            }
            // The English text is captured before localizeMessageText runs, so localizeActionable
            // can still parse arguments from it.
            String msgText = msgDetails.getMessage();
            localizeMessageText(msgDetails, ecode, locMsgs, eng);
            localizeActionable(msgDetails, ecode, locMsgs, eng, msgText);
        }
         
        // Write the localized ion file
        String resultPath = FilenameUtils.concat(this.outputDirectory, report_out.format(new Object[]{this.locale}));
        sdk.getSerializerFactory().createSerializer().serialize(store, resultPath);
        
        // Log path to the localized ion file
        logger.log(MessageCode.YJ_CONVERSION_REPORT_LOCALIZATION, "Localized conversion report for " + this.locale +
            " locale. Ion File path : " + resultPath);
    }

    /**
     * This method localizes the message text for the given ID.
     * 
     * @param msgDetails
     * @param ecode
     * @param locMsgs
     * @param eng
     * @throws com.amazon.publisher.messaging.exception.PublisherException
     */
    private void localizeMessageText(MessageDetails msgDetails, MessageCode ecode, LocalizedMessages locMsgs,
            LocalizedMessages eng) throws PublisherException {
        String localizedText = localizeText(locMsgs.getMessage(ecode), eng.getMessage(ecode), msgDetails.getMessage());
        if (localizedText != null)
        {
          // The localized text replaces the message text.
          msgDetails.setMessage(localizedText);
        }
    }

    /**
     * This method localizes the actionable text for the given id.
     *  
     * @param msgDetails
     * @param ecode
     * @param locMsgs
     * @param eng
     * @param msgText
     * @throws com.amazon.publisher.messaging.exception.PublisherException
     */
    private void localizeActionable(MessageDetails msgDetails, MessageCode ecode, LocalizedMessages locMsgs,
            LocalizedMessages eng, String msgText) throws PublisherException {
        // Process Actionables
        ActionableMessage actionable;
        actionable = null;
        if (Severity.ERROR == msgDetails.getSeverity()) {
            actionable = msgDetails.getErrorInfo();
        } else if (Severity.WARNING == msgDetails.getSeverity()) {
            actionable = msgDetails.getWarningInfo();
        }

        if (actionable == null) {
            return;
        }
        String actionMessage = eng.getActionMessage(ecode);
        String engRecommendedFix = actionable.getRecommendedFix2();

        // Arguments come from the English pattern matched against the original English text.
        // If the text does not fit the pattern, the plain localized action message below is used.
        Object[] args = Origin.PUBLISHER.equals(actionable.getSource()) ? parseArguments(eng.getMessage(ecode), msgText) : null;
        if (args != null) {

            // Classifier context computed from the parsed arguments

            String[] params = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                params[i] = (String) args[i];
            }
            HandlerFactory factory = new HandlerFactory();
            ValidationMessage vc = factory.createHandler(StringConstants.ReflowType.LatinReflowable, this.context)
                    .validate(ecode, params);
            String vcText = null;
            if (vc != null) {
                // A Default status resolves to nothing here, so the plain localized action message
                // below is used instead.
                if (!StringConstants.ActionStatus.Default.equals(vc.getActionMessageType())) {
                    vcText = MessageResolver.resolveMessage(locMsgs, vc, vc.severity(), ecode);
                }
                if (!StringUtils.isEmpty(vcText)) {
                    actionable.setRecommendedFix(vcText);
                    return;
                }
            } else {
                logger.log(MessageCode.YJ_CONVERSION_REPORT_LOCALIZATION, "Grade classifier context is NULL for "
                        + ecode.getStringCode());
            }
        }

        // The English action message is the pattern used to pull arguments out of the existing
        // recommended fix.
        String localizedActionable = localizeText(locMsgs.getActionMessage(ecode), actionMessage, engRecommendedFix);
        if (!StringUtils.isEmpty(localizedActionable)) {
            actionable.setRecommendedFix(localizedActionable);
        }
    }

    /**
     * This method creates localized text from the given localizedPattern using the arguments from the given enPattern & msgText
     * 
     * @param localizedPattern pattern in the required locale
     * @param enPattern original english pattern
     * @param msgText concrete msgText, some args in indexed format
     * @return localized text from localized pattern using the arguments from engPattern
     */
    private String localizeText(String localizedPattern, String enPattern, String msgText) {
        Object[] args = parseArguments(enPattern, msgText);
        // Doubled braces are turned into entities with one brace kept, so MessageFormat sees them
        // as a brace plus literal text rather than a format element.
        localizedPattern = escapeOpenBraces(MessageFormatter.indexPlaceholders(localizedPattern));
        if (args != null && args.length > 0) {
            // A single quote starts quoting in MessageFormat, so quotes become entities before
            // formatting and are restored by unescapeText.
            localizedPattern = this.escapeQuotes(localizedPattern);
            MessageFormat locemsgformat = new MessageFormat(localizedPattern);
            localizedPattern = locemsgformat.format(args);
        }
        return unescapeText(localizedPattern);
    }
    
    /**
     * This method parses the arguments from the concreteText for the given pattern.
     * 
     * @param pattern text containing arguments({n})
     * @param concreteText pattern instantiated with some arguments
     * @return arguments from concreteText
     */
    private Object[] parseArguments(String pattern, String concreteText) {
        if (pattern != null && concreteText != null) {
            pattern = escapeOpenBraces(MessageFormatter.indexPlaceholders(pattern));
            // All braces in the concrete text become entities, so argument values containing
            // braces are not read as pattern syntax.
            concreteText = escapeBraces(concreteText);
            MessageFormat msgFormat = new MessageFormat(pattern, Locale.US);
            // Parsing starts at index 0 with a ParsePosition, so a mismatch returns null instead
            // of throwing.
            return msgFormat.parse(concreteText, new ParsePosition(0));
        }
        return new Object[] {};
    }
    
    private String escapeOpenBraces(String text) {
        if (StringUtils.isEmpty(text)) return text;
        String temp = text.replaceAll(DOUBLE_OPEN_PATTERN, ENTITY_OPEN + OPEN_BRACE_PATTERN);
        return temp.replaceAll(DOUBLE_CLOSE_PATTERN, CLOSE_BRACE + ENTITY_CLOSE);
    }
    
    private String escapeBraces(String text) {
        if (StringUtils.isEmpty(text)) return text;
        String temp = text.replaceAll(OPEN_BRACE_PATTERN, ENTITY_OPEN);
        return temp.replaceAll(CLOSE_BRACE, ENTITY_CLOSE);
    }
    
    private String escapeQuotes(String text) {
        if (StringUtils.isEmpty(text)) return text;
        return text.replaceAll(QUOTE, ENTITY_QUOTE);
    }
    
    private String unescapeText(String text) {
        if (StringUtils.isEmpty(text)) return text;
        String temp = text.replaceAll(ENTITY_OPEN, OPEN_BRACE_PATTERN);
        temp = temp.replaceAll(ENTITY_CLOSE, CLOSE_BRACE);
        return temp.replaceAll(ENTITY_QUOTE, QUOTE);
    }

}
