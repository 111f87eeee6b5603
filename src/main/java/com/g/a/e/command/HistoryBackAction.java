/*
 * Argument-free command identified only by the history-back action name.
 */
package com.g.a.e.command;

public class HistoryBackAction extends WindowCommand {
    
    HistoryBackAction() {
    }

    String actionName() { return HISTORY_BACK; }
}
