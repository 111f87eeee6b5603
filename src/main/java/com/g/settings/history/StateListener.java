/*
 * Callback that StateHistory runs after each save, removal, clear, and successful back or forward.
 */
package com.g.settings.history;

public interface StateListener
{
	public void onStateChanged();
}
