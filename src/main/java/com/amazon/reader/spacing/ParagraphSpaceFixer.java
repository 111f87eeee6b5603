/*
 * Walks the document's vertical gaps and, for each flushed gap, either scales the listed spacing
 * properties into a bounded range or, for a zero factor, strips those properties and restores a
 * small top margin on one paragraph. The caller's propertySpaces map decides which paragraph may
 * receive that margin; document and converter are inherited from the base visitor.
 */
package com.amazon.reader.spacing;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.Q.para.spacing.ParaSpaceCalculator;
import com.amazon.Q.para.spacing.VerticalGapVisitor;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style.util.ContentKind;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ParagraphSpaceFixer extends VerticalGapVisitor
{
	private static final Logger2 LOG = MessageLoaderFactory.getInstance();
	/**
	 * Reads the inherited document field, which the superclass constructor has already set by the
	 * time this initializer runs.
	 */
	private final ValueFactory documentStyles = document.getValueFactory();
	private final Map<Container2, Double> propertySpaces;

	public ParagraphSpaceFixer(DocumentModel document,
					 Map<Container2, Double> propertySpaces,
					 ActivityContext context)
	{
		super(document, context);
		this.propertySpaces = propertySpaces;
	}

	public void fixVerticalSpace() throws UncheckedLoggingException, IOException
	{
		LOG.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Setting vertical space values to Min & Max[0.25lh-3lh] Range");
		processDocument();
		LOG.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Setting vertical space values to Min & Max[0.25lh-3lh] is done");
	}

	@Override
	public void flushGaps(double factor,
			Map<Container2, List<PropertyKey>> entries)
	{
		fixSpaces(factor, entries);
	}

	@Override
	protected void processGap()
	{
		// Gaps of 0.25 or less are skipped rather than handed to the base processing.
		if (getCurrentGap() > 0.25)
		{
			super.processGap();
		}
	}

	private void fixSpaces(double factor,
			final Map<Container2, List<PropertyKey>> entries)
	{
		// A zero factor takes a separate path. Any other factor goes to scaling, which itself
		// ignores negative and in-range values.
		if (factor == 0)
		{
			fixTopMargins(entries);
		}
		else
		{
			scaleSpaces(factor, entries);
		}
	}

	private void scaleSpaces(double factor,
			Map<Container2, List<PropertyKey>> entriesByProperty)
	{
		double adjDelta;

		// Scales down by 3/factor or up by 0.25/factor. For example, factor 6 gives 0.5 and factor
		// 0.1 gives 2.5. The bounds are exclusive, so 3.0 and 0.25 themselves are left alone.
		if(factor > 3.0
				&& factor < 37.5)
		{
			adjDelta = 3.0 / factor;
		}
		else if (factor > 0 && factor < 0.25)
		{
			adjDelta = 0.25 / factor;
		}
		else if (factor < 0)
		{
			return;
		}
		else
		{
			// values that are zero, already in range or at least 37.5 are left unchanged
			return;
		}

		for (Map.Entry<Container2, List<PropertyKey>> spaceEntry: entriesByProperty.entrySet())
		{
			ParaSpaceCalculator.normalizeParaSpacing(spaceEntry.getKey(), adjDelta, spaceEntry.getValue(), documentStyles, document, converter);
		}
	}

	private void fixTopMargins(final Map<Container2, List<PropertyKey>> entries)
	{
		boolean firstParaDone = false;
		List<Map.Entry<Container2, List<PropertyKey>>> entriesList =
				new ArrayList<Map.Entry<Container2, List<PropertyKey>>>(entries.entrySet());
		// Entries are visited in reverse of the map's iteration order. The flag returned by each
		// call is passed to the next, so only one paragraph gets the restored margin.
		Collections.reverse(entriesList);

		for (Map.Entry<Container2, List<PropertyKey>> spaceEntry: entriesList)
		{
			Container2 property = spaceEntry.getKey();
			List<PropertyKey> atomEntries = spaceEntry.getValue();

			firstParaDone = fixParagraph(property, atomEntries, firstParaDone);
		}
	}

	private boolean fixParagraph(Container2 property,
			List<PropertyKey> atomEntries,
			boolean firstParaDone)
	{
		ViewSource style = YjStyleUtils.createNamedStyle(property.getStyleSheet(), document, ContentKind.PARA, "para-space-fixup");

		for (PropertyKey entry: atomEntries)
		{
			// Each recorded key is removed from every container's style, whether or not the margin
			// is restored afterwards.
			style.getDescriptor().remove(entry);
		}

		if (!firstParaDone)
		{
			if (atomEntries.contains(PropertyKey.MARGIN_TOP))
			{
				// The margin is restored only on a container with no recorded space or a recorded
				// space of zero. Once it is set, firstParaDone stays true for the rest of the
				// loop.
				if (!propertySpaces.containsKey(property) || (propertySpaces.get(property) == 0))
				{
					PropertyKey marginTop = PropertyKey.MARGIN_TOP;
					PropertyValue2 value = documentStyles.createDoubleValueWithUnit(0.25, UnitType.UNIT_LINE_HEIGHT);
					style.getDescriptor().set(marginTop, value);

					firstParaDone = true;
				}
			}
		}

		property.setStyle(converter.getCachedStyle(style));
		return firstParaDone;
	}
}
