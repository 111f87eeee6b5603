/*
 * Undo and redo for one Persistable, storing each state as the bytes its write produced. Slots
 * below stored hold snapshots, and current is the slot for the live state. saveState writes a
 * snapshot at current and drops everything after it. back and forward first capture the live state
 * into its slot, then move current and restore the neighbouring snapshot. Listeners are notified
 * after each change.
 */
package com.g.settings.history;

import com.app.core.log.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/*
 * Undo/redo system: any object that is Persistable can be used as a
 * separate undo/redo system.
 */
public class StateHistory implements UndoHistory
{
	private final Persistable persistable;

	/**
	 * Each element is a byte[] from captureState, or null. A slot is nulled after it is restored,
	 * because the live object now holds that state.
	 */
	private Object[] states; // serialized states
	private int current; // between 0 and states.length
	private int stored; // between 0 and states.length
	/**
	 * Field initialisers run before the constructor body, so the notification from clear() inside
	 * the constructor walks an empty list.
	 */
	private final Vector listeners = new Vector(1);

	/*
	 * Persistable manager is any object that implement the Persist
	 * serialize/deserialize
	 */
	public StateHistory(Persistable pers, int size)
	{
		persistable = pers;
		states = new Object[size];
		clear();
	}

	/**
	 * For example, shrinking from 5 to 2 with stored and current both 4 keeps slots 0 and 1, sets
	 * stored to 2 and sets current to 1.
	 */
	public void resize(int size)
	{
		Object[] old = states;
		states = new Object[size];
		// Shrinking keeps the oldest states, and current and stored are clamped to the new array.
		int sizeToCopy = size > stored ? stored : size;
		if (sizeToCopy > 0)
		{
			System.arraycopy(old, 0, states, 0, sizeToCopy);
		}
		stored = sizeToCopy;
		if (current >= size)
		{
			current = size > 0 ? size - 1 : 0;
		}
	}

	/**
	 * Returns null when write fails. addState ignores a null, and updateCurrentState then returns
	 * false.
	 */
	private byte[] captureState()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			persistable.write(os);
		}
		catch (IOException ex)
		{
			Logger2
			        .logException(
			                8,
			                "IOException in addHistoryState/updateCurrentState --> not historized",
			                ex);
			return null;
		}
		return os.toByteArray();
	}

	public void saveState()
	{
		addState(captureState());
		notifyListeners();
	}

	/**
	 * Only steps current back. The slot and stored are left as they are, and the next saveState
	 * overwrites that slot and trims what follows.
	 */
	public void removeState()
	{
		Logger2.logIf(Logger2.LEVEL_ERROR, current <= 0, "removeHistoryState but no available historyState!");

		if (current > 0) current--;
		notifyListeners();
	}

	private boolean updateCurrentState()
	{
		if (current < 0)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "No state added ! AddHistory state before updating it!");
			return false;
		}

		byte[] res = captureState();
		if (res != null)
		{
			states[current] = res;
			if (stored < current + 1)
			{
				stored = current + 1;
			}
			return true;
		}

		return false;
	}

	public boolean canGoBack()
	{
		return current > 0;
	}

	/**
	 * A HistoryException from read propagates before the slot is nulled, with current already
	 * moved. An IOException is logged and the slot is nulled anyway.
	 */
	private void restoreState() throws HistoryException
	{
		ByteArrayInputStream is = new ByteArrayInputStream((byte[]) states[current]);
		try
		{
			persistable.read(is);
		}
		catch (IOException ex)
		{
			Logger2.logException(Logger2.LEVEL_ERROR, "IOException in back/forward --> not restored ?", ex);
		}
		states[current] = null;
	}

	/**
	 * Example: after saveState(A), current and stored are 1. back() stores the live state B in
	 * slot 1 (stored becomes 2), moves current to 0, restores A and nulls slot 0, so canGoForward
	 * becomes true.
	 */
	public void back() throws HistoryException
	{
		// store the current state and restore the previous one
		if (!canGoBack())
		{
			Logger2.log(Logger2.LEVEL_WARN, "backward not possible");
			throw new HistoryException(HistoryException.stateNotAvailableCode);
		}

		updateCurrentState();

		Logger2.logIf(Logger2.LEVEL_ERROR, current <= 0, "must not be !!!");
		--current;

		restoreState();

		notifyListeners();
	}

	public boolean canGoForward()
	{
		// True when a snapshot exists beyond current's own slot; with current 0 and stored 2, slot
		// 1 can be restored.
		return stored - current > 1;
	}

	public void forward() throws HistoryException
	{
		if (!canGoForward())
		{
			Logger2.log(Logger2.LEVEL_WARN, "forward not possible");
			throw new HistoryException(HistoryException.stateNotAvailableCode);
		}

		if (!updateCurrentState())
		{
			Logger2.assertTrue(false, "should not reach");
		}

		++current;

		restoreState();
		// Continuing the back() example, forward() from current 0 stores the live state in slot 0,
		// restores slot 1 and sets stored to 1. back is then possible again and forward is not.
		if (current >= stored - 1)
		{
			stored = current;
		}

		notifyListeners();
	}

	public void clear()
	{
		for (int i = 0; i < stored; i++)
		{
			states[i] = null;
		}

		stored = 0;
		current = 0;
		notifyListeners();
	}

	/* add a state, see canGoForward */
	private void addState(byte[] position)
	{
		if (position == null)
		{
			Logger2.log(Logger2.LEVEL_ERROR, "An History Element must not be null --> not added");
			return;
		}

		if (states.length <= 0)
		{
			return;
		}

		states[current] = position;

		++current;

		// With length 3, saving C after A and B takes current to 3. The shift drops A, leaving B
		// and C in slots 0 and 1 with current back at 2.
		if (current >= states.length)
		{
			Logger2.log(Logger2.LEVEL_WARN, "history too small and full (" + states.length
			        + ") --> first element lost");
			System.arraycopy(states, 1, states, 0, states.length - 1);
			--current;
		}

		// invalidate next elements
		for (int i = current; i < stored; i++)
		{
			states[i] = null;
		}
		// Saving a new state discards the redo chain: stored equals current, so canGoForward is
		// false.
		stored = current;
	}

	public void addListener(StateListener listener)
	{
		listeners.addElement(listener);
	}

	public void removeListener(StateListener listener)
	{
		listeners.removeElement(listener);
	}

	/**
	 * Listeners are called in registration order, directly on the thread that changed the history.
	 */
	private void notifyListeners()
	{
		StateListener sl;
		for (int i = 0; i < listeners.size(); i++)
		{
			sl = (StateListener) listeners.elementAt(i);
			sl.onStateChanged();
		}
	}
}
