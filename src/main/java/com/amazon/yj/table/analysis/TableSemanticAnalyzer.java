package com.amazon.yj.table.analysis;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.yj.rules.FlagHolder;
import com.amazon.yj.rules.api.RuleCheck;
import com.amazon.yj.table.feature.TableSelectionProcessor;
import com.amazon.yj.table.feature.TableStackingProcessor;

import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * This class contains methods for doing semantic analysis of of tables and
 * identifies the purpose of tables, like data tables or layout tables. It has
 * methods to extract the information about the table objects and its contents
 * and then work out on these information and return a result in the calling
 * function.
 */
public class TableSemanticAnalyzer implements RuleCheck {
	private DocumentModel document;
	private final ActivityContext adapter;
	private com.amazon.yj.rules.TableSemanticAnalyzer processor;
	private Logger2 logger = MessageLoaderFactory.getInstance();

	public TableSemanticAnalyzer(DocumentModel document, ActivityContext adapter) {
		this.document = document;
		this.adapter = adapter;
	}

	@Override
	public void check(FlagHolder flagHolder) throws CheckedLoggingException {
		logger.info(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_INFO,	"Starting Table semantic analysis...");
		Validate.notNull(document);
		// get the document visitor for traverse table nodes
		Visitable dom = document.getNodeFactory().createFromBook(document);

		// analyze all the table nodes in the document
		processor = new com.amazon.yj.rules.TableSemanticAnalyzer(
				document, flagHolder, adapter);
		dom.accept(processor);
		processor.analyze();

		TableSelectionProcessor selectProcessor = new TableSelectionProcessor(
				document);

		TableStackingProcessor stackProcessor = new TableStackingProcessor(
				document);

		// apply selection to all nodes that are marked as Data Table
		for (ItemHolder node : getOutputs()) {
			selectProcessor.apply(node);
		}

		// apply stacking to all nodes that are marked as Layout Table
		for (ItemHolder node : getInputs()) {
			stackProcessor.apply(node);
		}

	}

	@Override
	public int getPriority() {
		return processor.getDataTables().size()
				+ processor.getLayoutTables().size();
	}

	@Override
	public Set<ItemHolder> getOutputs() {
		return processor.getDataTables();
	}

	@Override
	public Set<ItemHolder> getInputs() {
		return processor.getLayoutTables();
	}

}
