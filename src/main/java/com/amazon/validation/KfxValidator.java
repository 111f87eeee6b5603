package com.amazon.validation;

import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.E.annotate.AnnotationConstants;
import com.amazon.E.annotate.BookPreprocessor;
import com.amazon.kfx.symbols.source.SnapshotSymbolTableLoader;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.E.stream.IonStreamWalker;
import com.amazon.E.stream.version.VersionCollector;
import com.amazon.E.stream.versionparse.SdlVersionParser;
import com.amazon.kfx.entity.SdlPackage;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.S.transform.ResourceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validator to test the KFX YJFiles. The main call can be given a KFX ion file
 * and an optional SDL location. If no SDLs are found it fails.
 *
 */
public class KfxValidator
{
    @lombok.Generated
    private final static Logger logger = LogManager.getLogger(KfxValidator.class);

    private static final String VERSION = "yj_v1";
    private static final int DEFAULT_VERSION_MAJOR = 1;
    private static final int DEFAULT_VERSION_MINOR = 0;

    private final IonSystem environment;

    /**
     * Validates the KFX file given as first argument, using the SDLs of the
     * optional directory given as second argument.
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args)throws Exception
    {
        SdlDirectory directory;
        // With one argument the default SDL directory is used; with two, the second names the
        // directory. Any other count is a usage error.
        if (args.length == 1)
        {
            directory = new SdlDirectory();
        }
        else if (args.length == 2)
        {
            directory = new SdlDirectory(args[1]);
        }
        else
        {
            throw new Exception("Usage kfx_file <optional - input_sdl_dir>");
        }
        if (!directory.hasSdls())
        {
            throw new Exception("No sdls found in the given directory");
        }
        KfxValidator validator = new KfxValidator(directory);
        validator.validateFile(args[0]);
    }

    private SdlDirectory sdlSource = null;
    private List<SdlPackage> entries;
    private SchemaLoader sdlPackage;

    private BookPreprocessor preprocessor ;

    /**
     * Create an instance of KFX file Validator
     *
     * @param files - {@link SdlDirectory}
     * @throws ValidationException
     * @throws IOException
     */
    public KfxValidator(SdlDirectory files)
        throws ValidationException, IOException
    {
        this.environment = IonSystemBuilder.standard().build();
        this.sdlSource = files;
        this.entries = new ArrayList<SdlPackage>();
        initSdlPackage();
        // Casting to SnapshotSymbolTableLoader works only because initSdlPackage always creates
        // that class.
        preprocessor = new BookPreprocessor(environment, (SnapshotSymbolTableLoader) sdlPackage, EnumSet.of(AnnotationConstants.StampOption.STAMP_ANNOTATION));

    }

    private void initSdlPackage()
        throws ValidationException
    {
        sdlPackage = null;
        try
        {
            sdlPackage = new SnapshotSymbolTableLoader(environment, sdlSource);
        }
        catch (ResourceException rex)
        {
            final String msg = "Error while loading sdl package";
            logger.error(msg);
            throw new ValidationException(msg, rex);
        }
        catch (FileNotFoundException ffx)
        {
            final String msg = "Error unable to find sdl files";
            logger.error(msg);
            throw new ValidationException(msg, ffx);
        }
    }

    /**
     * Validate the kfx file
     *
     * @param fileKfx
     * @throws ValidationException
     * @throws IOException
     */
    public void validateFile(String fileKfx)
        throws ValidationException, IOException
    {
        // The preprocessed copy is written next to the input, and the finally block deletes it
        // however validation ends.
        String targetFileName = fileKfx + "_preprocessed";
        try
        {
            // Entries are read from the preprocessed file, not the original, and that same file is
            // then validated.
            preprocessor.preprocess(fileKfx, targetFileName);
            InputStream in = new FileInputStream(targetFileName);
            readEntries(in);

            // close
            in.close();

            for (SdlPackage entry : entries)
            {
                // Each version package is validated in order; the first ValidationException stops
                // the rest.
                validateEntry(entry, targetFileName);
            }

        } catch (ValidationException ve) {
            throw ve;
        } catch (Exception e) {
            List<ValidationError> errors = new ArrayList<ValidationError>();
            errors.add(new ValidationError(e.getMessage()));
            throw new ValidationException("Non Validation error : ", errors);
        } finally {
            File f = new File(targetFileName);
            f.delete();
        }

    }

    /*
     * Validate the snapshot of one entry
     */
    private void validateEntry(SdlPackage entry, String fileYj)
        throws IOException, ValidationException
    {
        SnapshotValidator reader = SnapshotValidator.create(sdlPackage);
        reader.validate(entry, fileYj);
    }

    private void readEntries(InputStream in)
        throws ValidationException
    {
        VersionCollector vc = new VersionCollector(environment);
        SdlVersionParser vp = new SdlVersionParser(vc);
        IonStreamWalker.walk(in, environment, vp);
        entries = vc.getVersions();
        // A file that declares no version packages is validated against version 1.0 of "yj_v1".
        if (entries.size() == 0)
        {
            // no version packages found, fall back to the default version
            List<SdlPackage> list = new ArrayList<SdlPackage>();
            list.add(new SdlPackage(VERSION, DEFAULT_VERSION_MAJOR, DEFAULT_VERSION_MINOR));
            entries = Collections.unmodifiableList(list);
        }
    }
}
