/*
 * Runs drop-style checking for one conversion in two steps over one shared registry. First, a
 * rendering engine may fill in measured box values on the registered elements. Then each element
 * is tested against the rules, and every recorded style and attribute change is reported. A
 * failure in the engine step is only logged, so the rule step still runs, possibly on elements
 * with no measured values.
 */
package com.amazon.adapter.dropstyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.lang.LanguageGroups;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import org.apache.commons.lang3.StringUtils;

public class DropStyleController {

    private final ConversionContext adapter;
    private final AffectedElementRegistry elementRegistry;
    private final List<DropStyleRule> rules;

    // metrics recorder
    private static final MetricsRecorder CONFIG = AdapterHolder.getAdapter().getMetrics();
    private final static Logger2 LOG = MessageLoaderFactory.getInstance();

    public DropStyleController(ConversionContext conversion) {
        this.adapter = conversion;
        this.elementRegistry = new AffectedElementRegistry();
        rules = new ArrayList<DropStyleRule>();
        // Only this rule is registered, so an element passes exactly when all eight of its render
        // values are 0.
        rules.add(new RenderTreeZeroOffsetRule());
    }

    public AffectedElementRegistry getElementRegistry() {
        return elementRegistry;
    }

    public void process() throws CheckedLoggingException {
        // get drop style data
        if (isDropStyleNeeded()) {
            try {
                // The engine is chosen from the app config. The output name serves as the working
                // folder where the processor writes and then deletes its JSON files.
                DropStyleProcessor ds = adapter.getAppConfig().useChromium() ?
                        new ChromiumDropStyleProcessor() : new PhantomJsDropStyleProcessor();
                ds.applyDropStyle(elementRegistry, adapter.getOutputName());
            } catch (Exception e) {
                MessageCode category = adapter.getAppConfig().useChromium() ? MessageCode.YJ_ADAPTER_DROP_STYLE_CHROMIUM_ERROR : MessageCode.YJ_ADAPTER_DROP_STYLE_PHANTOM_JS_ERROR;
                LOG.log(category, e.getMessage());
            }
        }

        for (AffectedElement element : elementRegistry.getSortedElements()) {
            applyRules(element);
        }
    }

    /**
     * The engine step is skipped for fixed-layout content and for languages where
     * LanguageGroups.isEmptyTagFour is true; the rules still run afterwards.
     */
    private boolean isDropStyleNeeded() {
        return  (!adapter.getReaderSettings().isFixedLayout() && !LanguageGroups.isEmptyTagFour(adapter.getReaderSettings().getLanguage()));
    }

    private void applyRules(AffectedElement element) throws CheckedLoggingException {
        boolean result = true;
        for (DropStyleRule rule : rules) {
            if (!rule.matches(element)) {
                result = false;
                break;
            }
        }

        // The description has the same index or index:selector form as the registry key, for
        // example 7:p.note, and appears only in the debug lines.
        StringBuffer description = new StringBuffer();
        description.append(element.getIndex());
        String selector = element.getSelector();
        if (selector != null) {
            description.append(":");
            description.append(selector);
        }

        for(AffectedStyle affectedAttr : element.getAttributes()) {
            reportStyle(result, affectedAttr, description.toString(), element.getResult(), 1);
        }

        for(AffectedStyle affectedStyle : element.getStyles()) {
            reportStyle(result, affectedStyle, description.toString(), element.getResult(), 2);
        }
    }

    /**
     * The message arguments are mapping key, attribute and style, and all three start empty. The
     * entry parameter picks the slot: 1 for attributes and 2 for styles. So an attribute
     * align=center fills args[1] and leaves args[2] empty. A pass logs a warning; a fail logs an
     * error tied to the element's TextStyle, unless warnings are suppressed.
     */
    private void reportStyle(boolean result, AffectedStyle affectedStyle, String description, TextStyle style, int entry) throws CheckedLoggingException {
        // message arguments: mapping key, attribute, style
        String args[] = Collections.nCopies(3, "").toArray(new String[3]);
        ElementStyle entryStyle = affectedStyle.getSource();
        String entryKey = entryStyle.getKey();
        if (!StringUtils.isBlank(entryKey)) {
            args[0] = entryKey;
        }
        args[entry] = affectedStyle.getName() + "=" + affectedStyle.getActualValue();

        if (result) {
            LOG.log(MessageCode.YJ_ADAPTER_DROP_STYLE_DEBUG, "pass", description, affectedStyle.getDescription());
            LOG.warn(MessageCode.YJ_ADAPTER_UNSUPPORTED_TAG_OR_STYLE_WARN, args);
        } else {
            LOG.log(MessageCode.YJ_ADAPTER_DROP_STYLE_DEBUG, "fail", description, affectedStyle.getDescription());
            if (!adapter.getReaderSettings().isWarningSuppressed()) {
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE, style, args);
            }
        }
    }
}
