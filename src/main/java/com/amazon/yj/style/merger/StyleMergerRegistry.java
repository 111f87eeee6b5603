package com.amazon.yj.style.merger;

import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.style.merger.key.StyleKey;
import com.amazon.yj.style.merger.key.StyleSource;
import com.amazon.yj.style.merger.merging.StyleMerger;
import com.amazon.yj.ion.tool.IonFileReader;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton class that reads data source file and maps the provided style to merger to be used.
 *
 */

public class StyleMergerRegistry {
  
	/**
	 * Path to data source file which contains rules to involke merger for a property
	 */
	private static String stylelistPath;
	
	/**
	 * Lazy singleton with an unsynchronised check, so concurrent first calls can each build an
	 * instance.
	 */
	private static StyleMergerRegistry instance = null;

	  /**
	   * Data source file contains the list of rules and mapper names loaded in this list object.
	   */
	private List<StyleSource> propertyKeys = null;

	static {
		String ENVIRONMENT_VARIABLE_KEY = "style_merger_dir";
		Map<String, String> environmentVariables = System.getenv();
		String theStyleMergerRootDir = environmentVariables.get(ENVIRONMENT_VARIABLE_KEY);
		// Without the style_merger_dir environment variable the rule file is looked up by a
		// relative path from the working directory.
		if (theStyleMergerRootDir == null)
		{
			stylelistPath = "data/stylelist.ion";
		}
		else {
			stylelistPath = theStyleMergerRootDir + "/" + "data/stylelist.ion";
                }
	}  
	
	public static StyleMergerRegistry getInstance() throws CheckedLoggingException {
		if (instance == null) {
			instance = new StyleMergerRegistry();
		}
		return instance;
	}
	
	/**
	 * Constructor that initiates instance level variables and loads rules from data file
	 * @throws CheckedLoggingException 
	 */
	private StyleMergerRegistry() throws CheckedLoggingException {
		propertyKeys = new ArrayList<>();
		try {
			IonDatagram styles = null;
                        String runningFromJava = System.getenv().get("style_merger_dir");
                        if(null != runningFromJava) {
                                 // The boolean passed to readIonFile depends only on whether
                                 // style_merger_dir is set, matching how the path was built.
                                 styles = IonFileReader.readIonFile(stylelistPath, true);
                        }
                        else {
				 styles = IonFileReader.readIonFile(stylelistPath, false);
			}
			for (IonValue value : styles) {
				if (value.getType() != IonType.STRUCT) {
					throw new IonException("Invalid Ion structure");
				}
				IonStruct struct = (IonStruct)value;
				// Each rule struct must carry both string fields; a missing or non-string field
				// fails here rather than as an IonException.
				String propertyKey = ((IonString) struct.get("YJPropertyKey")).stringValue();
				String propertyKeyClass = ((IonString) struct.get("YJPropertyKeyClass")).stringValue();
				StyleSource source = new StyleSource(propertyKey, propertyKeyClass);
				propertyKeys.add(source);
			}
		} catch (IOException | IonException e) {
			// A failed load is only logged, leaving the registry empty so every later createMerger
			// returns null.
			LogUtil.log(MessageCode.YJSTYLE_MERGER_INVALID_PROP_FILE, new String[]{e.getMessage()});
		}
	}
	
    /**
     * Converts a logical property to a physical property based on the writing mode.
     *
     * @param key The logical property key to resolve
     * @param writingMode Current document writing mode
     * @return The resolved physical property or the original key if no conversion needed
     */
    public static PropertyKey resolveDirection(PropertyKey key, WritingMode writingMode) { 
       LogicalProperty lp = LogicalPropertyMapper.toLogicalProperty(key, writingMode, Direction.LEFT_TO_RIGHT);

       if(lp != null) {
           // Logical properties are always mapped back through horizontal, left-to-right layout,
           // so rules in the data file only need physical keys.
           return LogicalPropertyMapper.toPhysicalProperty(lp, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT);
       }
       return key;
    }


    /**
	 * Creates and returns appropriate merger instance base on the provides key, value and container information.
	 * @param propertyKey
	 * @param value
	 * @param otherValue
	 * @param flagOne
	 * @param flagTwo
	 * @param flagThree
	 * @param flagFour
	 * @param writingMode
	 * @return the merger instance, or null if none could be created
	 * @throws CheckedLoggingException 
	 */
	public StyleMerger createMerger(PropertyKey propertyKey, PropertyValue2 value, PropertyValue2 otherValue, boolean flagOne, boolean flagTwo, boolean flagThree, boolean flagFour, WritingMode writingMode) throws CheckedLoggingException {
		PropertyKey _propertyKey = resolveDirection(propertyKey, writingMode);
		StyleKey key = new StyleKey(_propertyKey, value, otherValue, flagOne, flagTwo, flagThree, flagFour);

		String className = null;
		for (StyleSource source : propertyKeys) {
			// The first matching rule wins, so order in the data file sets priority.
			if (key.matches(source.getParsedStyle())) {
				className = source.getName();
				break;
			}
		}
		try {
		        return (StyleMerger)Class.forName(className).newInstance();
		} catch (Exception e) {
			// No match leaves className null; that failure, like any reflection error, comes back
			// as null.
			return null;
		}
	}
}
