package com.amazon.N.fileutil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import c.b.a_2;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to wrap a command-line option parser.
 *
 * Calling code is responsible for error handling and printing of any messages.  This class is
 * responsible for the command-line parsing and storing the results in a map so that they can be
 * accessed by calling code without requiring casts.
 */
public abstract class CommandLineOptions {

    /**
     * A single option for command-line parsing.
     *
     * This interface defines the contract for a option for command-line parsing.  This interface is
     * tightly coupled to this instance.
     */
    static public interface Option {
        /**
         * Returns the spec for the option to be passed to the command-line parser.
         */
        public a_2.c_2 getSpec();
        /**
         * True if the option value is not optional.
         */
        public boolean isRequired();
        /**
         * The default value if the option value is not required.
         */
        public Object getDefaultValue();
    }

    /**
     * The options that this instance is from.
     */
    protected final Option[] options;
    /**
     * A mapping of options to values.  The key the options in the options array.  The value is
     * the value (of an unspecified, but correct type) for the option, or the default value, or null if
     * no default value.
     */
    protected Map<Option, Object> values = new HashMap<Option, Object>();
    /**
     * The remaining arguments.
     */
    protected List<String> arguments = new ArrayList<String>();


    public CommandLineOptions(Option[] options) {
        this.options = options;
    }

    /**
     * Parses the command-line.
     *
     * After calling this method, the instance is ready so that calling code can read the values.
     *
     * WARNING: It's possible for an argument to be in the remaining list even if it's registered
     * as an option so for best results, if the application has required options, mark them as
     * required instead of parsing the remaining arguments.
     *
     * @param args The output of main.
     * @throws CommandLineOptions.ArgumentException Error parsing the arguments.
     */
    public void parse(String[] args) throws ArgumentException {
        // The parser is rebuilt on every call and registers every option spec before parsing.
        a_2 parser = new a_2();
        for (Option option : this.options) {
            parser.a(option.getSpec());
        }

        try {
            parser.b(args);
        } catch(a_2.d_2 e) {
        	// Convert the parser exception to ArgumentException
        	throw new ArgumentException(e);
        }

        for (Option option : this.options) {
            Vector<?> optionValue = parser.c(option.getSpec());
            // An option given more than once is stored as the whole Vector. Only getList reads
            // that form, and the scalar getters would throw ClassCastException on it.
            if (null != optionValue && 1 < optionValue.size()) {
                this.values.put(option, optionValue);
            } else {
                Object value = null;
                if (null != optionValue && 0 != optionValue.size()) {
                    value = optionValue.get(0);
                }
                // A required option with no value fails here, before validate runs. An optional
                // one falls back to its default, which may itself be null.
                if (null == value) {
                    if (option.isRequired()) {
                        throw new ArgumentException("missing argument for " + option.getSpec().b());
                    } else {
                        value = option.getDefaultValue();
                    }
                }
                this.values.put(option, value);
            }
        }

        // Whatever the parser did not take as an option becomes the remaining arguments. This list
        // comes from Arrays.asList, so it has a fixed size.
        this.arguments = Arrays.asList(parser.b());

        // Called only after every option has been given a value, so subclasses can check
        // combinations of options.
        this.validate();
    }

    /**
     * Validates the command line options after parsing.
     *
     * Implementations should override this method and only throw CommandLineOptions.ArgumentException
     * for cross-option checks.
     *
     * @throws CommandLineOptions.ArgumentException Any command line options are invalid based on the type safe accessors such as
     * required arguments, or value ranges, etc.
     */
    abstract protected void validate() throws ArgumentException;

    abstract protected String getProgramName();

    /**
     * These getters cast the stored value directly. They return null when the option is unset and
     * throw ClassCastException when the stored type differs.
     */
    public Boolean getBoolean(Option option) {
        return (Boolean) this.values.get(option);
    }

    public Double getDouble(Option option) {
        return (Double) this.values.get(option);
    }

    public Integer getInteger(Option option) {
        return (Integer) this.values.get(option);
    }

    public Long getLong(Option option) {
        return (Long) this.values.get(option);
    }

    public String getString(Option option) {
        return (String) this.values.get(option);
    }

    /**
     * The stored value must be a String. null is passed straight through.
     */
    public File getFile(Option option) {
        if ( null == this.values.get(option)) {
            return null;
        } else {
            return new File(this.getString(option));
        }
    }

    public String[] getRemainingArgs() {
        String[] output =  new String[this.arguments.size()];
        this.arguments.toArray(output);
        return output;
    }

    public BigDecimal getBigDecimal(Option option) {
        if (null == this.values.get(option)) {
            return null;
        } else {
            return new BigDecimal(this.getString(option));
        }
    }

    /**
     * The value is upper-cased before lookup, so "info" matches INFO. An unknown name becomes an
     * ArgumentException that lists the valid constants.
     */
    public <T extends Enum<T>> T getEnum(Option option, Class<T> enumType) throws ArgumentException {
        if ( null == this.getString(option) ) {
          return null;
        } else {
          try {
            // Indexing constant 0 throws ArrayIndexOutOfBoundsException for an enum with no
            // constants, and that exception is not caught here.
            T temp = enumType.getEnumConstants()[0];
            return Enum.valueOf(enumType, this.getString(option).toUpperCase());
          } catch (java.lang.IllegalArgumentException e) {
            throw new ArgumentException("invalid argument for " + option.getSpec().b() + ".  Valid values are " + Arrays.toString(enumType.getEnumConstants()));
          }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Vector<T> getList(Option option) {
        Object value = this.values.get(option);
        if (value instanceof Vector<?>) {
            return (Vector<T>) value;
        } else {
            Vector<T> container = new Vector<T>();
            if (null == value) {
                return container;
            } else {
                container.add((T)value);
                return container;
            }
        }
    }

    public boolean isSet(Option option) {
        return this.values.containsKey(option) && (this.values.get(option) != null);
    }

    public Logger getLogger() {
        return LogManager.getLogger(this.getClass());
    }

    public Logger getClassLogger() {
        return LogManager.getLogger(this.getClass());
    }

    public void printUsage() {
        System.out.print("usage:");

        for (Option option : this.options) {
            a_2.c_2 spec = option.getSpec();
            String argument = "";
            // The short flag is preferred; the long --name is used only when the spec has no short
            // form.
            if (null != spec.a()) {
                argument = "-" + spec.a() + " " + option.toString();
            } else {
                argument = "--" + spec.b() + " " + option.toString();
            }
            if (!option.isRequired()) {
                argument = " (" + argument + ")";
            }
            System.out.print(" " + argument);
        }
        System.out.println();
    }

    public static class ArgumentException extends CodedException {

	/**
	 * Code 9999 is the default for parse and validation errors that carry no specific code.
	 */
	public ArgumentException(String s) {
			super(9999,s);
	}

	public ArgumentException(int errorCode, String s) {
		super(errorCode,s);
}
	
        public ArgumentException(Throwable e) {
            this(e.getMessage());
        }

	public ArgumentException(int errorCode, Throwable e) {
		this(errorCode,e.getMessage());
	}
    }
}
