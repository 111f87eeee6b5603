package com.amazon.kfxconverter.command;

import java.util.List;

/**
 * Encapsulates a single command with all of its arguments and options.
 */
public abstract class CommandBase {
    
    /**
     * The list of arguments to be passed to the run this command.
     */
    protected List<String> args;
    
    /**
     * The list of options to be passed to the run this command.
     */
    protected List<String> options;
    
    /**
     * Denotes whether the command is enabled to run.
     */
    protected boolean enabled;
    
    /**
     * Returns the list of argumments for this command.
     * 
     * @return The list of arguments.
     */
    public List<String> getArgs() {
        // This returns the live list, so callers' changes affect the command.
        return this.args;
    }
    
    /*
     * Returns the list of options for this command.
     * 
     * @return The list of options.
     */
    public List<String> getOptions() {
        return this.options;
    }
    
    /**
     * Adds the specified option to the list of command options.
     * 
     * @param option The option to be added.
     */
    public void addOption(String option) {
        // Subclasses must set options first; otherwise this throws NullPointerException.
        this.options.add(option);
    }
    
    /**
     * Returns a value indicating whether this command is enabled to run.
     * 
     * @return true if the command is enabled to run; otherwise, false.
     */
    public boolean isEnabled() {
        // It starts false in every subclass shown except JavaCommand.
        return this.enabled;
    }
}
