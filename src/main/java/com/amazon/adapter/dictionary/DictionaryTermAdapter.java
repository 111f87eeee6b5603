/*
 * Collects the dictionary entries that entry adapters placed on the shared RenderContext and
 * writes them onto the term's container as two properties, the headwords and their inflected
 * forms. A single entry is stored in flat form and any other count in list form. The context's
 * entry list is cleared afterwards so the next term starts empty.
 */
package com.amazon.adapter.dictionary;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.ListPropertyValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.StringPropertyValue;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.model.dictionary.DictionaryEntry;
import com.amazon.error.CheckedLoggingException;

import java.util.ArrayList;
import java.util.List;

public class DictionaryTermAdapter extends DictionaryAdapter {

    public DictionaryTermAdapter(StyledNode element, NodeRendererFactory renderers, RenderContext context) {
        super(element, renderers, context);
    }

    @Override
    protected void createContainer() {
        final LayoutContainer container =
            ConversionUtils.getPageTemplate(context.getStoryContext().getSection());
        containers.put(container, 0);
    }

    @Override
    public void finalizeTransform() throws CheckedLoggingException {
        List<DictionaryEntry> entries = context.getDictionaryEntries();
        Container2 containerElement = this.getFirstContainerEntry().getKey();

        containerElement.getProperties().setProperty(PropertyKey.YJ_DICT_TERM, buildTermsData(entries));

        containerElement.getProperties().setProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS, buildInflectionData(entries));

        // Clearing comes after both properties are built from the same list; clearing first would
        // leave both properties built from an empty list.
        context.clearDictionaryEntries();
    }

    private PropertyValue2 buildTermsData(List<DictionaryEntry> entries) {
        PropertyValue2 result;
        // One entry yields a bare string, such as "run"; any other count, zero included, yields a
        // list, such as ["run", "go"] for two entries.
        if (entries.size() == 1) {
            result = new StringPropertyValue(entries.get(0).getWord());
        } else {
            List<PropertyValue2> term = new ArrayList<>();
            for (int i = 0; i < entries.size(); i++) {
                term.add(new StringPropertyValue(entries.get(i).getWord()));
            }
            result = new ListPropertyValue(term);
        }
        return result;
    }

    private PropertyValue2 buildInflectionData(List<DictionaryEntry> entries) {
        PropertyValue2 result;
        // With one entry the property is just its inflection list, empty if it has none. With
        // several, each entry that has inflections becomes a map of word and inflected words, and
        // entries without any are dropped: run [ran, runs] and go [] give the single map {run,
        // [ran, runs]}.
        if (entries.size() == 1) {
            result = buildStringList(entries.get(0).getInflectedWords());
        } else {
            List<PropertyValue2> wordList = new ArrayList<>();
            PropertyMap entryProperties;
            for (int i = 0; i < entries.size(); i++) {
                DictionaryEntry entry = entries.get(i);
                if (entry.getInflectedWords().size() != 0) {
                    entryProperties = new PropertyMapImpl();
                    entryProperties.setProperty(PropertyKey.YJ_DICT_WORD, new StringPropertyValue(entry.getWord()));
                    entryProperties.setProperty(PropertyKey.YJ_DICT_INFLECTED_WORDS, buildStringList(entry.getInflectedWords()));
                    wordList.add(new CompositeValue(entryProperties));
                }
            }
            result = new ListPropertyValue(wordList);
        }
        return result;
    }

    /**
     * Wraps each string as a StringPropertyValue in order; an empty input yields an empty list
     * value.
     */
    private PropertyValue2 buildStringList(List<String> inflectedWords) {
        PropertyValue2 result;
        List<PropertyValue2> inflClustered = new ArrayList<>();
        for (int i = 0; i < inflectedWords.size(); i++) {
            inflClustered.add(new StringPropertyValue(inflectedWords.get(i)));
        }
        result = new ListPropertyValue(inflClustered);
        return result;
    }
}
