package com.amazon.conversion.errors;

import com.amazon.logging.MessageFormatter;

import java.util.HashMap;
import java.util.Map;

public enum MessageCode {
    
	;
	
    private final long m_numericCode;
	private final String m_packageName;
	private final MessageClassification.FixCategory m_gracefulHandling;
	private MessageClassification.LinkType m_category;
	private final MessageClassification.ValidationAction m_type;
	
	/**
	 * Lookup from numeric code to constant; if two constants share a code, the later one in
	 * declaration order wins.
	 */
	private static Map<Long, MessageCode> map = 
			new HashMap<Long, MessageCode>();
	
	static {
	    for (MessageCode el : MessageCode.values()) {
	      map.put(el.m_numericCode, el);
	    }
	}

    /**
     * Leaves the fix category and link type null, so getCategory() throws NullPointerException and
     * shouldThowException() returns false for such constants.
     */
    private MessageCode(long numericCode, String packageName, MessageClassification.ValidationAction type)    {
        this(numericCode, packageName, null, null, type);
    }

    private MessageCode(long numericCode, String packageName, MessageClassification.FixCategory gracefulHandling, MessageClassification.LinkType category, MessageClassification.ValidationAction type)    {
            this.m_numericCode = numericCode;
            this.m_packageName = packageName;
            this.m_gracefulHandling = gracefulHandling;
            m_category = category;
            this.m_type = type;
    }

	public long getNumericCode() {
		return m_numericCode;
	}
	
    public String getPackageName()
    {
            return m_packageName;
    }

    public MessageClassification.FixCategory getGracefulHandlerType()
    {
            return m_gracefulHandling;
    }
    
    /**
     * m_category is the only mutable field and can be replaced through setCategory().
     */
    public String getCategory() {
        return this.m_category.toString();
    }

    
    public String getType() {
        return this.m_type.toString();
    }
    
    /**
     * True only for Fatal, Uncategorized and SkippableBasedOnClient; a null fix category gives
     * false.
     */
    public boolean shouldThowException() {
        return m_gracefulHandling == MessageClassification.FixCategory.Fatal || m_gracefulHandling == MessageClassification.FixCategory.Uncategorized || m_gracefulHandling == MessageClassification.FixCategory.SkippableBasedOnClient;
    }
    
    /**
     * Prefix letter comes from the type name, so "Ignore" and "Info" share I, and "Fix" and
     * "Reject" share E. A type outside the listed names yields the literal prefix "null".
     */
    public String getStringCode(){
        String pre = null;
        switch(getType()){
        case "Warn":
            pre= "W";
            break;
        case "Info":
        case "Ignore":
            pre = "I";
            break;
        case "Fix":
        case "Reject":
            pre = "E";
            break;
        case "Debug":
            pre = "D";
            break;
        }
        return pre +  MessageFormatter.padNumericCode(getNumericCode());
    }
    
    public static MessageCode getConversionCode(long numericCode) {
        return map.get(numericCode);
    }
    
    public static MessageCode getConversionCode(String code) {
        if(code == null)
            return null;
        long numcode = -1;
        switch(code.charAt(0)){
        case 'D':
            code = code.replace("D", "");
            break;
        case 'E':
            code = code.replace("E", "");
            break;
        case 'I':
            code = code.replace("I", "");
            break;
        case 'W':
            code = code.replace("W", "");
            break;
        default:
            return null;
        }
        try{
            numcode = Long.parseLong(code);
        } catch (Exception e){
            return null;
        }
        return getConversionCode(numcode);
    }
    
    public static MessageCode getConversionCodeForZeroPrefix(String code) {
        if(code == null)
            return null;
        int index = 0;
        // An all-zero or empty input runs past the end and throws StringIndexOutOfBoundsException
        // rather than returning null.
        while(code.charAt(index) == '0')
            index++;
        long numcode = -1;
        try{
            numcode = Long.parseLong(code.substring(index));
        } catch (Exception e){
            return null;
        }
        return getConversionCode(numcode);
    }
    
    /**
     * Unlike getActualMsgLevel(), Ignore is reported at INFO here; returns null for unlisted
     * types.
     */
    public LogLevel getMsgLevel() {
        LogLevel level = null;
        switch(getType()){
        case "Warn":
            level = LogLevel.WARNING;
            break;
        case "Info":
        case "Ignore":
            level = LogLevel.INFO;
            break;
        case "Fix":
        case "Reject":
            level = LogLevel.ERROR;
            break;
        case "Debug":
            level = LogLevel.DEBUG;
            break;
        
        }
        return level;
    }
    
    /**
     * Keeps Ignore distinct as IGNORE; all other types map as in getMsgLevel().
     */
    public LogLevel getActualMsgLevel() {
        LogLevel level = null;
        switch(getType()){
        case "Warn":
            level = LogLevel.WARNING;
            break;
        case "Info":
            level = LogLevel.INFO;
            break;
        case "Ignore":
            level = LogLevel.IGNORE;
            break;
        case "Fix":
        case "Reject":
            level = LogLevel.ERROR;
            break;
        case "Debug":
            level = LogLevel.DEBUG;
            break;
        
        }
        return level;
    }
    
    public void setCategory(MessageClassification.LinkType category) {
        m_category = category;
    }

}
