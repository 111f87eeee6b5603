package com.amazon.kfxconverter.command;

import com.amazon.kfxconverter.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates Java command execution.
 */
public class JavaCommand extends CommandBase {

    /**
     * Initializes an instance of JavaCommand using the specified Java path,
     * classpath, main class name, and arguments.
     * 
     * @param   javaPath     Full path to the JDK/JRE Java runtime directory to 
     *                       use for conversion.
     * @param   classpath    The classpath for the Java command.
     * @param   mainClassName The name of the main class.
     * @param   arguments    The list of arguments for the Java command.
     */
    public JavaCommand(
        String javaPath, 
        String classpath, 
        String mainClassName, 
        List<String> arguments) throws Exception {

        this.args = new ArrayList<String>();
        this.options = new ArrayList<String>();

        // The executable must be first, followed by JVM flags and classpath.
        this.args.add(AppUtils.getJrePath(javaPath));

        this.args.add("-Dfile.encoding=UTF-8");
        this.args.add("-Djava.awt.headless=true");
        this.args.add("-cp");
        this.args.add(classpath);
        
        // The extra arguments go before the main class, so they act as JVM options, not program
        // arguments.
        if (arguments != null && arguments.size() != 0) {
            this.args.addAll(arguments);
        }
        
        // The main class must come last; nothing added later by addOption is placed in args.
        this.args.add(mainClassName);
        
        this.enabled = true;
    }

    /**
     * Adds an argument of the program, after the main class.
     *
     * @param argument The argument to be added.
     */
    public void addArgument(String argument) {
        this.args.add(argument);
    }
}
