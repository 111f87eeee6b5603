/*
 * Keeps Ion workflow structs in memory, keyed by the string in their workflowId field.
 */
package com.amazon.adapter.activity.task;

import app.media.Converter;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;

import java.util.HashMap;

public class WorkflowStore implements Converter {

	private HashMap<String, IonStruct> workflowsById;

	public WorkflowStore() {
		workflowsById = new HashMap<String, IonStruct>();
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public IonStruct load(String key) {
		return null;
	}

	@Override
	public IonStruct render(long time, int index, int offset, int limit, IonStruct workflow,
			boolean force) {
		return null;
	}

	@Override
	public IonStruct reverse(IonStruct workflow) {
		// Stores the workflow under its workflowId and returns the struct previously stored under
		// that id, or null if there was none; the field must be an Ion string or the cast fails.
		return workflowsById.put(((IonString)workflow.get("workflowId")).stringValue(), workflow);
	}

	@Override
	public IonStruct transform(IonStruct workflow) {
		return workflowsById.get(((IonString)workflow.get("workflowId")).stringValue());
	}
}
