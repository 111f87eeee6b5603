/*
 * Command-line tool that checks a document against a baseline feature list and writes an
 * incompatibility report. main needs exactly three arguments and stops early when the SdlDirectory
 * holds no SDLs. The constructor loads the schema loader that check later hands to
 * IncompatibilityBuilder. check reads the whole input file, passes its Ion value and the document
 * argument to annotate, and writes the returned report to the output file.
 */
package com.amazon.E.feature;

import com.amazon.kfx.symbols.source.SnapshotSymbolTableLoader;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.validation.ValidationException;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.S.transform.ResourceException;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;
import com.amazon.ion.system.IonSystemBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FeatureChecker {
	private static final Logger logger = LogManager.getLogger(FeatureChecker.class);
	private final IonSystem factory = IonSystemBuilder.a().k();
	private SdlDirectory sdlLocator;
	private SchemaLoader sdlPackage;

    public static void main(String [] args) throws Exception {
    	// Arguments are positional: args[0] becomes the document handed to detection, args[1] the
    	// input file holding the supported feature list, and args[2] the report destination.
    	if (args.length != 3) {
    		throw new Exception("Usage: <kfx_file> <inputFile> <outputFile>");
    	}
    	
	    	SdlDirectory sdlLocator = new SdlDirectory();
	    	if (!sdlLocator.hasSdls()) {
			    	throw new Exception("No SDLs found in the given directory");
			}
	      
	    	new FeatureChecker(sdlLocator).check(args[0], args[1], args[2]);
    }
    
    public FeatureChecker(final SdlDirectory sdlLocator) throws ValidationException {
		this.sdlLocator = sdlLocator;
		loadSdl();
  }

	// Loads the SDL package from the SDL directory
	private void loadSdl() throws ValidationException {
		// Cleared first, so a failed load never leaves an earlier loader in place.
		sdlPackage = null;
		try {
			sdlPackage 	= new SnapshotSymbolTableLoader(factory, sdlLocator);
		} catch (final ResourceException e){
			final String message = "Error while loading sdl package";
			logger.error(message);
			// Both load failures are logged and rethrown as ValidationException with the cause
			// attached, the only checked type the constructor declares.
			throw new ValidationException(message, e);
		} catch (final FileNotFoundException e) {
			final String message = "Error unable to find sdl files";
			logger.error(message);
			throw new ValidationException(message, e);
		}
	}

  public void check(final String document, final String inputFile, final String outputFile) throws ValidationException, IOException {

	  final Path path = new File(inputFile).toPath();
	  byte[] bytes = Files.readAllBytes(path);

	  final IonValue value = factory.b(bytes);
	  
	  final IonValue newValue = IncompatibilityBuilder.create(sdlPackage).annotate(document, value);

	  IonWriter writer = factory.a(new FileOutputStream(new File(outputFile)));

	  newValue.a(writer);
	  writer.d();

	  writer.flush();
  }
}
