package com.amazon.text.validation;

import com.amazon.text.cleanup.DefaultCleaner;
import com.amazon.text.cleanup.DevaCleaner;
import com.amazon.text.cleanup.TamilCleanup;

import java.util.ArrayList;

public final class CleanerFactory {
	/**
	 * Custom enumeration type for defining script of language
	 *
	 */
	public enum ScriptLanguage {
		DEVA("hindi"),
		TAML("tamil"),
		MR("marathi"),
		GU("gujarati"),
		ML("malayalam");

		private String languageName;

		private ScriptLanguage(String name) {
			this.languageName = name;
		}

		public String getLanguageName() {
			return languageName;
		}
	}

    /**
     * Private constructor for not allowing instantiation of this class.
     *
     */
    private CleanerFactory() {
    }

    public static Cleaner createCleaner(ArrayList<String> listOfScripts) {

    	DefaultCleaner cleaner=new DefaultCleaner();
        // The name is upper-cased and must equal a constant name exactly; a name with no matching
        // constant falls back to the default cleaner.
        try {
            switch (ScriptLanguage.valueOf(listOfScripts.get(0).toUpperCase())) {
                case DEVA:
                    cleaner = new DevaCleaner();
                    break;
                case TAML:
                    cleaner = new TamilCleanup();
                    break;
                // MR, GU and ML, like any other matched constant, fall back to the default cleaner.
                default:
                	cleaner=new DefaultCleaner();
            }
        } catch (IllegalArgumentException e) {
            cleaner = new DefaultCleaner();
        }

        return cleaner;
    }

}
