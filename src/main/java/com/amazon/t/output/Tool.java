package com.amazon.t.output;

/**
 * A tool made of commands, such as the report commands.
 */
interface Tool {
    /** One command of a tool; its exit code. */
    interface Command {
        /**
         * This returns the exit code; exceptions pass to whoever runs the command.
         */
        int execute() throws Exception;
    }
}
