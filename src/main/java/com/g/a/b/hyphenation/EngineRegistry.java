/*
 * Picks the hyphenation engine for a language ID from user-added engines and a built-in
 * PatternHyphenator. User engines sit in a table keyed by language ID, where 0 acts as a
 * catch-all. getEngine tries the exact user entry, then the user entry for 0, then the built-in
 * engine if it lists the ID, then the built-in engine if it lists 0.
 */
package com.g.a.b.hyphenation;

import com.app.core.log.Logger2;

import java.util.Hashtable;

public class EngineRegistry {

    Hashtable userEngines;

    HyphenationEngine defaultEngine = new PatternHyphenator();

    public EngineRegistry() {
        userEngines = new Hashtable();
    }

    /**
     * Stores the engine under languageID only when its own language list contains that ID,
     * replacing any earlier entry. A null engine or null list logs its own error plus the general
     * failure message and returns false.
     */
    public boolean addEngine(int languageID, HyphenationEngine hyphenationEngine) {
        boolean success = false;
        if (hyphenationEngine != null) {
            int[] languageIDs = hyphenationEngine.getLanguages();
            if (languageIDs != null) {
                for (int i = 0; i < languageIDs.length; i++) {
                    if (languageID == languageIDs[i]) {
                        Logger2.log(Logger2.LEVEL_DEBUG, "Adding user defined engine for the following language "
                                + languageIDs[i]);
                        userEngines.put(new Integer(languageIDs[i]), hyphenationEngine);
                        success = true;
                    }
                }
            } else {
                Logger2.log(Logger2.LEVEL_ERROR,
                        "The hyphenation engine to add is wrong. It returns null for the languagesID");
            }
        } else {
            Logger2.log(Logger2.LEVEL_ERROR, "Trying to add NULL hyphenation engine");
        }
        if (!success) {
            Logger2.log(Logger2.LEVEL_ERROR,
                    "The hyphenation engine to add is wrong. The LanguagesID returned isn't equalt to the given languageID");
        }
        return success;
    }

    /**
     * Negative IDs are refused with a log; an ID without an entry is left as is.
     */
    public void removeEngine(int languageID) {
        if (languageID >= 0) {
            userEngines.remove(new Integer(languageID));
        } else {
            Logger2.log(Logger2.LEVEL_ERROR, "the languageID to remove is negative. Can't do that");
        }
    }

    public void clearEngines() {
        Logger2.log(Logger2.LEVEL_DEBUG, "Clearing all user defined hyphenation engine");
        userEngines.clear();
    }

    /**
     * Example: ID 7 with no user engines. The built-in list {0} has no 7 but has 0, so engine is
     * set in the loop and returned at the end.
     */
    public HyphenationEngine getEngine(int languageID) {
        Logger2.log(Logger2.LEVEL_DEBUG, "Looking for an hyphenationEngine for the following language ID :"
                + languageID);
        HyphenationEngine hyphenationEngine = (HyphenationEngine) userEngines.get(new Integer(
                languageID));
        HyphenationEngine engine = null;
        if (hyphenationEngine == null) {
            hyphenationEngine = (HyphenationEngine) userEngines.get(new Integer(0));
            if (hyphenationEngine == null) {
                Logger2.log(Logger2.LEVEL_DEBUG, "No User Hyphenation engine found for language ID :" + languageID);
                for (int i = 0; i < defaultEngine.getLanguages().length; i++) {
                    if (defaultEngine.getLanguages()[i] == languageID) {
                        hyphenationEngine = defaultEngine;
                        Logger2.log(Logger2.LEVEL_DEBUG, "SDK core default hyphenation engine found for language ID :"
                                + languageID);
                        break;
                    }
                    // Kept only as a fallback; an exact ID match breaks the loop and takes
                    // priority.
                    if (defaultEngine.getLanguages()[i] == 0) {
                        engine = defaultEngine;
                    }
                }
            } else {
                Logger2.log(Logger2.LEVEL_DEBUG, "User Hyphenation engine found default languageID");
            }
            if (hyphenationEngine == null) {
                Logger2.log(Logger2.LEVEL_DEBUG, "SDK core default hyphenation engine found default language ID will be used");
                hyphenationEngine = engine;
            }
        } else {
            Logger2.log(Logger2.LEVEL_DEBUG, "User Hyphenation engine found for language ID " + languageID);
        }
        return hyphenationEngine;
    }
}
