/*
 * Attaches ruby annotations to a view state as spans. deserializeRuby reads either a single ruby
 * id, which covers the whole styled range, or a list of structs that each give an id, offset and
 * length. It builds one SpanImpl per entry. Each span wraps an element that buildRubyFont makes
 * from the ruby content named by the item's RubyName symbol.
 */
package com.amazon.sdk.deserializer;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.span.SpanImpl;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.StyleEventApi;

import java.util.ArrayList;
import java.util.List;

public class RubyDeserializer {

	private final DeserializationContext context;

	public RubyDeserializer(final DeserializationContext context) {
		this.context = context;
	}

	/**
	 * Processes ruby data and adds it to view state
	 * 
	 * @param rubyItem
	 * @param viewState
	 * @throws KafException
	 * @throws CheckedLoggingException 
	 */
	public void deserializeRuby(StyleEventApi rubyItem, ViewState viewState) throws KafException, CheckedLoggingException {
		// Items with neither RubyId nor RubyIdList are left untouched. When both are present, the
		// single RubyId is used and the list is ignored.
		KafRegistry rubyIdKey = context.lookupProperty(KfxProperty.RubyId);
		KafRegistry rubyIdListKey = context.lookupProperty(KfxProperty.RubyIdList);
		PropertyValueApi rubyId = rubyItem.getProperties().get(rubyIdKey);
		PropertyValueApi rubyIdList = rubyItem.getProperties().get(rubyIdListKey);

		if(rubyId == null && rubyIdList == null) {
			return;
		}
		
		KafRegistry rubyNameProp = context.lookupProperty(KfxProperty.RubyName);
		KafRegistry rubyOffsetProp = context.lookupProperty(KfxProperty.Offset);
		KafRegistry rubyLengthProp = context.lookupProperty(KfxProperty.Length);

		// The item must carry RubyName here; its symbol selects the ruby content shared by all
		// spans of this item.
		long rubyNameEntry = rubyItem.getProperties().get(rubyNameProp).getSymbol();
		RubyContentApi rubyFont = context.getYjBook().getSymbolTable().getSheet(rubyNameEntry);
		
		List spans = new ArrayList<>();
		if(rubyId != null) {
			// a single ruby id covering the whole item
			int id = rubyId.getInt();
			
			Container2 rubyBlock = buildRubyFont(id, rubyFont);
			
			long offsetLong = rubyItem.getOffset().getValue();
			long lengthLong = rubyItem.getLength().getValue();
			
			// Offset and length are narrowed from long to int, so values beyond the int range lose
			// their high bits.
			int offset = (int) offsetLong;
			int length = (int) lengthLong;
			
			SpanImpl span = new SpanImpl(offset, length, rubyBlock);			

			spans.add(span);
		} else {
			// Each list entry is a struct with its own RubyId, Offset and Length; for example, {id
			// 2, offset 4, length 3} yields a span at offset 4 of length 3.
			for (PropertyValueApi item : rubyIdList.getList()){
				int id = item.getStruct().get(rubyIdKey).getInt();
				int offset = item.getStruct().get(rubyOffsetProp).getInt();
				int length = item.getStruct().get(rubyLengthProp).getInt();

				Container2 rubyBlock = buildRubyFont(id, rubyFont);
								
				SpanImpl span = new SpanImpl(offset, length, rubyBlock);			

				spans.add(span);
			}
		}
		// An empty ruby id list leaves the view state's spans unchanged rather than setting an
		// empty list.
		if (spans.size() != 0) {		
			viewState.setSpans(spans);
		}
	}

	/**
	 * Builds the ruby element for the given ruby id
	 * 
	 * @param id
	 *            - ruby id within the ruby content
	 * @param rubyFont
	 * @throws CheckedLoggingException 
	 */
	private Container2 buildRubyFont(final int id, final RubyContentApi rubyFont) throws CheckedLoggingException {
		// The ruby entry at this id is handed to ElementFactory, and the resulting element is
		// deserialized at once.
		return ElementFactory.createElement(rubyFont.getRubyEntry(id), context).deserialize();
	}
}
