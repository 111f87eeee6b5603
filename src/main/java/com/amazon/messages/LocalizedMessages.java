package com.amazon.messages;

import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.context.factory.ErrorMapping;
import com.amazon.context.factory.ErrorMapping.MappingFlag;
import com.amazon.error.UncheckedLoggingException;

import annotations.Accessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads localized message, action, misc and publisher text bundles, caching per-package bundles by
 * log level and falling back to "en" when a locale bundle or key is missing.
 */
public class LocalizedMessages {
	
	private Map<LogLevel, Map<String, ResourceBundle>> messageBundlesByLevel;
    private Map<LogLevel, Map<String, ResourceBundle>> actionBundlesByLevel;
	
	/** Map of pkg name vs. error bundle */
	private Map<String, ResourceBundle> errorBundles;
	private Map<String, ResourceBundle> warningBundles;
	private Map<String, ResourceBundle> infoBundles;
	private Map<String, ResourceBundle> debugBundles;
	private Map<String, ResourceBundle> errorActionBundles;
    private Map<String, ResourceBundle> warningActionBundles;


	private ResourceBundle miscBundle;
	private ResourceBundle packageLocationBundle;
	private String locale;
	private PublisherType publisherType;
	/**
	 * Required by getKeyedMessage; it is the fallback when no publisher-specific value exists.
	 */
	private final ResourceBundle genericBundle;
    private ResourceBundle publisherBundle;
	private final ResourceBundle alternateWebsiteBundle;
	
	/**
	 * Each ResourceBundle field set here resolves its name through PropertiesControl, so the files
	 * are read as UTF-8.
	 */
	public LocalizedMessages(String locale) {

		this.locale = locale;
		this.publisherType = PublisherType.Default;
		// load the package location bundle
		this.packageLocationBundle = getBundle("com.amazon.language.resources.PackageToResourceLocationMap");
		// load the generic publisher messages bundle
		this.genericBundle = getBundle("com.amazon.language.resources.GenericPublisherMessages");
		this.publisherBundle = null;
		// load  Alternate markup website bundle
		this.alternateWebsiteBundle = getBundle("com.amazon.language.resources.AlternateWebsitePath");

		this.errorBundles = new HashMap<String, ResourceBundle>();
		this.warningBundles = new HashMap<String, ResourceBundle>();
		this.infoBundles = new HashMap<String, ResourceBundle>();
		this.debugBundles = new HashMap<String, ResourceBundle>();
        this.errorActionBundles = new HashMap<String, ResourceBundle>();
        
        this.warningActionBundles = new HashMap<String, ResourceBundle>();

		this.messageBundlesByLevel = new HashMap<LogLevel, Map<String, ResourceBundle>>();
		this.messageBundlesByLevel.put(LogLevel.ERROR, this.errorBundles);
		this.messageBundlesByLevel.put(LogLevel.WARNING, this.warningBundles);
		this.messageBundlesByLevel.put(LogLevel.INFO, this.infoBundles);
		this.messageBundlesByLevel.put(LogLevel.DEBUG, this.debugBundles);
		// IGNORE shares the info cache, so IGNORE and INFO codes from one package use one cached
		// bundle.
		this.messageBundlesByLevel.put(LogLevel.IGNORE, this.infoBundles);

		// Only ERROR and WARNING have action caches; a code of any other level makes
		// getActionBundle fail, which lookupActionMessage turns into an empty string.
		this.actionBundlesByLevel = new HashMap<LogLevel, Map<String, ResourceBundle>>();
		this.actionBundlesByLevel.put(LogLevel.ERROR, this.errorActionBundles);
		this.actionBundlesByLevel.put(LogLevel.WARNING, this.warningActionBundles);

	}

    private void updatePublisherBundle(PublisherType type) {
        if(null == type) {
            return;
        }
        // Only KDP gets a publisher bundle, named by prefixing the type to
        // "GenericPublisherMessages"; every other type clears it.
        this.publisherBundle =
                PublisherType.KDP.equals(type) ? getBundle("com.amazon.language.resources." + type.toString() + "GenericPublisherMessages") : null;
    }

    /**
     * Sets the publisher type for which messages are requested.
     * The messages returned will be publisher-specific, if available. Else generic publisher bundle will be used instead.
     *
     * @param pubType
     */
    public void setPublisherType(PublisherType pubType) {
    	// A null type leaves both the current publisher type and bundle unchanged.
    	if (null == pubType) {
    		return;
    	}
		this.publisherType = pubType;
        this.updatePublisherBundle(this.publisherType);
    }
	

	private ResourceBundle getActionBundle(MessageCode m) {
		String pkg = m.getPackageName();
		// Load the action bundle
		ResourceBundle b = this.actionBundlesByLevel.get(m.getMsgLevel()).get(pkg);
		if (b == null) {
			// The package must be listed in the location map, else getString throws
			// MissingResourceException.
			String baseName = this.packageLocationBundle.getString(pkg);
			// The bundle name is built as location + ".action_" + lowercase level + "_" + locale,
			// e.g. "x.action_error_fr".
			baseName = baseName + "." + "action" + "_"
					+ m.getMsgLevel().getLogLevelName().toLowerCase() + "_";
			b = loadBundle(baseName, this.locale);
			// Let's cache
			this.actionBundlesByLevel.get(m.getMsgLevel()).put(pkg, b);
		}
		return b;
	}

	private ResourceBundle getMessageBundle(MessageCode m, String locale) {
		ResourceBundle b = null;
		String pkg = m.getPackageName();
		// Only bundles for the instance's own locale are cached; fallback "en" lookups reload
		// through ResourceBundle each time.
		if (locale.equalsIgnoreCase(this.locale)) {
			b = this.messageBundlesByLevel.get(m.getMsgLevel()).get(pkg);
		}
		if (b == null) {
			String baseName = this.packageLocationBundle.getString(pkg);
			// The base name is location + "." + lowercase level + "_", so an error bundle for "fr"
			// is "x.error_fr".
			baseName = baseName + "." + m.getMsgLevel().getLogLevelName().toLowerCase() + "_";
			b = loadBundle(baseName, locale);
			if (locale.equalsIgnoreCase(this.locale)) {
				this.messageBundlesByLevel.get(m.getMsgLevel()).put(pkg, b);
			}
		}
		return b;
	}

	/**
	 * This is a helper routine that does recursive tries to load a matching
	 * bundle.
	 *
	 * @param baseName
	 *            Message bundle name package with log level suffix
	 * @param lcl
	 *            locale
	 * @return matching message bundle
	 */
	private ResourceBundle loadBundle(String baseName,String lcl) {
		ResourceBundle b = null;
		// Recursion stops at "en": a missing "en" bundle rethrows instead of looping.
		String bname = baseName + lcl;
		try {
			b = getBundle(bname);
		} catch (MissingResourceException e) {
			if (lcl.equalsIgnoreCase("en")) {
				throw e;
			}
			b = loadBundle(baseName, "en");
		}
		return b;
	}

	/**
	 * This method returns the miscellaneous properties bundle for this
	 * LocalizedMessages instance. The bundle name is generated, the first time
	 * it is called, by having the base file name
	 * "com.amazon.language.resources.misc_" appended with the language code
	 * associated with this LocalizedMessages instance.
	 *
	 * If resource with specific locale (i.e. 'fr' etc.,) not found, default (i.e. 'en') resource is returned.
	 *
	 * @return - new/cached ResourceBundle instance for non-resource based
	 *         miscellaneous tokens
	 */
	private ResourceBundle getMiscBundle() {
		if (this.miscBundle == null) {
			this.miscBundle = loadBundle("com.amazon.language.resources.misc_", this.locale);
		}
		return this.miscBundle;
	}

	public String getMessage(MessageCode m) {
		// use the mapped message code if there is one, else the original one
		MessageCode mapped = ErrorMapping.mapError(m, MappingFlag.MAP_ERROR_MSG);
		if(mapped != null) {
			return lookupMessage(mapped);
		} else {
			return lookupMessage(m);
		}
	}
	
	private String lookupMessage(MessageCode messageCode) {
		ResourceBundle b = getMessageBundle(messageCode, this.locale);
		String s = null;
		try {
			s = b.getString(messageCode.toString());
		} catch (MissingResourceException e) {
			// A key missing in "en" is rethrown; for other locales it is retried once in the "en"
			// bundle.
			if (this.locale.equalsIgnoreCase("en")) {
				throw e;
			}
			s = getMessageBundle(messageCode, "en").getString(messageCode.toString());
		}
		return s;	
	}

	public String getActionMessage(MessageCode m) {
		MessageCode mapped = ErrorMapping.mapError(m, MappingFlag.MAP_ACTION_MSG);
		// if mapping is null, then use original message code
		if(mapped == null) {
			mapped = m;
		}
		return lookupActionMessage(mapped);
	}
	
	private String lookupActionMessage(MessageCode m) {
		// Any failure, including a missing bundle or key, yields an empty string.
		String s = "";
		try {
			s = getActionBundle(m).getString(m.toString());
		} catch (Exception e) {
			/* a missing action message yields an empty string */
		}
		return s;
	}



	/**
	 * The is the accessor API used to fetch non-resource based miscellaneous
	 * tokens.
	 *
	 * @param key
	 *            - message identifier
	 * @return - value for the message identifier.
	 */
	public String getMiscMessage(String key) {
		return getMiscBundle().getString(key);
	}
	
	/**
	 * The is the accessor API used to fetch alternate markup website.
	 *
	 * @param key  - lookup key
	 * @return -value for the key.
	 */
	public String getAlternateWebsite(String key) {
		if (alternateWebsiteBundle == null) {
			throw new UncheckedLoggingException(MessageCode.YJCONVERSION_LOGGER_INTERNAL_ERROR,
					"Unable to load the alternate website Properties file");
		}
		// The key is prefixed with the locale, e.g. "fr.help"; a miss retries with "en.help"
		// before throwing.
		String value = lookupAlternateWebsite(key, locale);
		if (value == null) {
			value = lookupAlternateWebsite(key, "en");
		}
		if (value == null) {
			throw new UncheckedLoggingException(MessageCode.YJCONVERSION_LOGGER_INTERNAL_ERROR,
					"Unable to find the alternate markup website on both input locale and en locale for " + key);
		}
		return value;
	}
	
	private String lookupAlternateWebsite(String key,String locale) {
		String lookupKey = locale+"."+key;
		String value = null;
		try {
			value = alternateWebsiteBundle.getString(lookupKey);
		} catch (Exception e) {
			// do nothing;
		}
		return value;
	}

    /**
     * This API is used to fetch messages using a hierarchical key whose
     * parts are joined with ".".
     *
     * The lookup is done in the following order:
     * 1. publisher-specific bundle (if available, and publisher type isn't Default)
     * 2. generic publisher message bundle
     *
     * For example: getKeyedMessage(pubType, "tables", "span") looks up the
     * key "tables.span".
     *
     * @param key
     * @return messageValue
     */
    public String getKeyedMessage(PublisherType pubType, String... key) {
        // Parts are joined with "." with no trailing dot; no parts gives the empty key.
        StringBuffer ktmp = new StringBuffer();
        for (int i = 0; i < key.length; i++) {
                ktmp.append(key[i]);
                if (i < key.length - 1) 
                	ktmp.append(".");
        }
        return lookupPublisherMessage(ktmp.toString(), pubType);
    }

    /**
     * Condition to check if we have a valid (different from Default publisher type) 
     * publisher-specific bundle to look into.
     * 
     * @return true if publisher-specific bundle is available
     */
    private boolean isPublisherSpecific(PublisherType pubType)
    {
        // True only for a non-null, non-Default type when a publisher bundle is loaded.
        return !(null == pubType || null == this.publisherBundle || pubType.equals(PublisherType.Default));
    }
    
    /**
     * Search the bundles based on publisher type.
     * For specific publisher, search order is as follows:  
     * 1 - publisher-specific resource bundle 
     * else fallback to generic resource bundle
     * @param key
     */
    private String lookupPublisherMessage(String key, PublisherType pubType) {
        String value = "";
        if(isPublisherSpecific(pubType)) {
            try {
                value = this.publisherBundle.getString(key);
            } catch(MissingResourceException e) {
                value = "";
            }
        }
        // An empty publisher value is treated as missing, so the generic bundle is used; a key
        // missing there throws.
        if (value.isEmpty()) 
        	value = this.genericBundle.getString(key);         
        return value;
    }

    private ResourceBundle getBundle(String baseName) {
        return ResourceBundle.getBundle(baseName,  new LocalizedMessages.PropertiesControl());
    }

    @Accessor
    public String getLocale() {
        return this.locale;
    }

    @Accessor
    public void setLocale(String locale) {
        this.locale = locale;
        for (Map<String, ResourceBundle> cache : this.messageBundlesByLevel.values()) {
            cache.clear();
        }
        for (Map<String, ResourceBundle> cache : this.actionBundlesByLevel.values()) {
            cache.clear();
        }
        this.miscBundle = null;
    }

    @Accessor
    public PublisherType getPublisherType() {
        return this.publisherType;
    }

    @Accessor
    public ResourceBundle getGenericBundle()
    {
        return this.genericBundle;
    }

    @Accessor
    public ResourceBundle getPublisherBundle() {
        return publisherBundle;
    }
    @Accessor
    public ResourceBundle getAlternateWebsiteBundle() {
        return this.alternateWebsiteBundle;
    }

    /**
	 * This is a custom implementation to load the property files as UTF-8. The
	 * default uses ISO-8859-1.
	 */
	public class PropertiesControl extends ResourceBundle.Control {
		public PropertiesControl() {
			super();
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
				throws IllegalAccessException, InstantiationException, IOException {
			// Returning null when the resource is absent lets ResourceBundle try other candidates
			// or report it missing.
			String bundleName = toBundleName(baseName, locale);
			String resourceName = toResourceName(bundleName, "properties");
			ResourceBundle b = null;
			InputStream in = loader.getResourceAsStream(resourceName);
			if (in != null) {
				try {
					Reader reader = new InputStreamReader(in, "UTF-8");
					b = new PropertyResourceBundle(reader);
				} finally {
					in.close();
				}
			}
			return b;
		}
	}
}
