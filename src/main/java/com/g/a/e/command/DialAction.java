/*
 * Command carrying a single number string, reported under the dial action name.
 */
package com.g.a.e.command;

public class DialAction extends WindowCommand {
    private String number = null;

    DialAction(String number) {
        this.number = number;
    }

    String actionName() { return DIAL; }

    public String getNumber() {
        return number;
    }

}
