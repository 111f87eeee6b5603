package com.amazon.yj.table.analysis;

import com.amazon.aa.table.StrategyRegistry;
import com.amazon.aa.table.TableStrategy;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.yj.rules.api.RuleVisitor;

/**
 * This class contains methods that analyze a table node and add the cached strategy's table feature to TableContext
 * for cached scores.
 */
public class CachedScoreRule implements RuleVisitor {
	
	@Override
	public void visit(TableContext context) {

		final long documentLength = context.getTimestampMillis();
		final int columns = context.getColumnCount();
		final int rows = context.getRowCount();
		int cells = (int) context.getEffectiveCellCount();
		ItemHolder domNode = context.getDomNode();
		StrategyRegistry pcCache =context.getAdapter().getStrategyRegistry();
		if(pcCache == null){
			return;
		}
		TableStrategy scoreEntry = pcCache.getStrategy(domNode, columns, rows, cells, documentLength);
		if(scoreEntry == null){
			return;
		}
		context.addFeature(scoreEntry.getType());
		pcCache.putStrategy(domNode, scoreEntry);
		context.setScoreEntry(scoreEntry);
	}

}
