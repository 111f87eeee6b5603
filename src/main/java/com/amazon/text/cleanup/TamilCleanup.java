/*
 * Supplies the Tamil character predicates that drive the base complex-script checks and loads its
 * cleanup rules once, when the class is initialised. It also renders normalized text through
 * Renderer, passing itself as the cleaner.
 */
package com.amazon.text.cleanup;

import com.amazon.error.CheckedLoggingException;
import com.amazon.output.render.ElementList;
import com.amazon.output.render.Renderer;
import com.amazon.text.validation.GarbageList;

import java.io.File;
import java.util.ArrayList;

/**
 * Cleanup for Tamil script
 */
public class TamilCleanup extends ComplexScriptCleanup {

	protected static final ElementList cleanupData;
	protected static final String dataPath_temp = "data/garbagecleanup/TamilCleanup.data";

	static { 
		// The rules file is resolved under the directory named in YJCONVERSION_ENV_ROOT when that
		// variable is set, and relative to the working directory otherwise.
		String dataPath = ((System.getenv().get("YJCONVERSION_ENV_ROOT") != null) ? System.getenv().get("YJCONVERSION_ENV_ROOT") +
											File.separator : "") +
											dataPath_temp;
		cleanupData = DefaultCleaner.loadRules(dataPath);
	}
    
    @Override
	public ElementList getRules() {
	    return cleanupData;
	}
	
	
	@Override
	public boolean isModifier(int c) {
		if ( c == 2946 || c == 2947) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isNukta(int c) {
		// No character is a nukta here, so the base pass never reports nukta garbage for this
		// script.
		return false;
	}
	
	@Override
	public boolean isVirama(int c) {
		if ( c == 3021) {
			return true;
		}
		return false;
	}
	@Override
	public boolean isIndependentVowel(int c) {
		if( (c >= 2949 && c <= 2954) || (c >= 2958 && c <= 2964)) {
			return true;
		}
		return false;
	}
	@Override
	public boolean isNonJoiner(int c) {
		// Besides the listed ranges, the ASCII space (32) counts as a non-joiner, so when it
		// passes the script filter it ends the current syllable like any other non-joiner.
		if( (c >= 3046 && c <= 3066) || c == 3024 || c == 32) {
			return true;
		}
		return false;
	}

	@Override
	public String cleanText(String paragraph) {

		return paragraph;
	}
	
	@Override
	public void processCluster(StringBuilder in, StringBuilder fullWordTillNow, ArrayList<String> scripts,
			GarbageList garbages, int index, String source) throws CheckedLoggingException {
		// checkCluster runs before the base state machine, with the same cluster, scripts and
		// garbage list.
		checkCluster(source, in, scripts, garbages, index);
		super.processCluster(in, fullWordTillNow, scripts, garbages, index, source);
	}

	@Override
	public void normalize(StringBuilder sbIn, StringBuilder sbOut) throws CheckedLoggingException {

		Renderer.render(sbIn, sbOut, this);
		
	}


	@Override
	public boolean isConsonant(int c) {
		if ((c >= 2969 && c <= 2970) || (c >= 2974 && c <= 2975) || (c >= 2979 && c <= 2980) || (c >= 2984 && c <= 2986) || (c >= 2990 && c <= 3001) || c == 2965 || c == 2972) {
			return true;
		}
		return false;
	}
	@Override
	public boolean isDependentVowel(int c) {
		if( (c >= 3006 && c <= 3010) || (c >= 3014 && c <= 3016) || (c >= 3018 && c <= 3020) || c == 3031) {
			return true;
		}
		return false;
	}
}
