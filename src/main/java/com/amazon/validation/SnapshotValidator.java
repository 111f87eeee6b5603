/*
 * Validates a preprocessed file against one versioned snapshot of the loaded schema. After
 * checking that the snapshot exists, it builds a SkeletonRegistry, indexes the file into an
 * EntityProvider and walks the file's stream with a SchemaVisitor. The visitor feeds both the
 * SchemaValidator and the EntityCollector. Occurrence limits are checked afterwards against the
 * collected counts, and every error gathered in the shared context is raised as a single
 * ValidationException.
 */
package com.amazon.validation;

import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;
import com.amazon.entity.EntityProvider;
import com.amazon.entity.FileEntityProvider;
import com.amazon.E.stream.IonStreamWalker;
import com.amazon.E.stream.SectionIndex;
import com.amazon.kfx.util.SnapshotUtils;
import com.amazon.kfx.entity.SdlPackage;
import com.amazon.E.visitor.SchemaVisitor;
import com.amazon.schema.VersionedName;
import com.amazon.schema.loader.SchemaLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SnapshotValidator
{
    private final static Logger logger = LogManager.getLogger(SnapshotValidator.class);
    private final SchemaLoader sdlPackage;
    private final IonSystem factory;

    private SnapshotValidator(SchemaLoader sdlPackage)
    {
        this.sdlPackage = sdlPackage;
        // Each validator builds its own IonSystem, which it uses for the context, the collector,
        // the index and the walk.
        this.factory = IonSystemBuilder.standard().build();
    }

    /**
     * Create an instance of {@link SnapshotValidator}
     *
     * @param  sdlPackage - {@link SchemaLoader}
     * @return an instance of {@link SnapshotValidator}
     */
    public static SnapshotValidator create(SchemaLoader sdlPackage)
    {
        return new SnapshotValidator(sdlPackage);
    }

    /**
     * Validate Snapshot during the parsing of file with ion reader.
     *
     * @param pack - {@link SdlPackage}
     * @param fileYj - local file copy of the source
     * @throws ValidationException
     */
    public void validate(SdlPackage pack, String fileYj)
        throws ValidationException
    {
        validateWithCallback(pack, fileYj, null);
    }

    /**
     * Validate Snapshot during the parsing of file with ion reader.
     *
     * @param sdlPackage - {@link SdlPackage}
     * @param yjFile - local file copy of the package
     * @param callback - {@link ValidationCallback}
     * @throws ValidationException
     */
    public void validateWithCallback(SdlPackage sdlPackage, String yjFile, ValidationCallback callback)
        throws ValidationException
    {
        // A null package or an empty file name throws the unchecked IllegalArgumentException
        // rather than ValidationException.
        if (sdlPackage == null || StringUtils.isEmpty(yjFile))
        {
            String message = "Invalid snapshot or filename";
            logger.error(message);
            throw new IllegalArgumentException(message);
        }
        if (!SnapshotUtils.hasSnapshot(this.sdlPackage, sdlPackage))
        {
            String message = "Error - Snapshot not found or snapshot_version mismatch in sdlPackage";
            logger.error(message);
            throw new ValidationException(message);
        }

        // get the snapshot
        final VersionedName snapshot = SnapshotUtils.getSnapshot(this.sdlPackage, sdlPackage);

        // The registry is built outside the try, so a RuntimeException from a non-list root is not
        // wrapped.
        SkeletonRegistry registry = SkeletonRegistry.create(this.sdlPackage, snapshot);
        try
        {
            // The file is read once here to build the section index, and then read again below for
            // the walk.
            EntityProvider yj = parseYjFile(yjFile);
            ValidationContext context = ValidationContext.create(factory, yj, registry);
            EntityCollector entityCollector = EntityCollector.create(factory);
            // The callback may be null; it reaches CustomValidator, which skips it in that case.
            SchemaValidator schemaValidator = SchemaValidator.createWithCallback(context, callback);
            SchemaVisitor visitor = new SchemaVisitor(schemaValidator, entityCollector);

            // This stream is closed once the walk finishes.
            try (InputStream walkIn = new FileInputStream(yjFile))
            {
                IonStreamWalker.walk(walkIn, factory, visitor);
            }

            OccurrenceChecker oc = new OccurrenceChecker();

            // Occurrence counts are final only after the walk has registered every entity.
            List<ValidationError> errors = oc.checkOccurrences(registry.getSkeleton(), entityCollector.getEntries());

            if (errors.size() > 0)
            {
                context.getErrors().addAll(errors);
            }

            // The context holds schema and custom rule errors from the walk as well as the
            // occurrence errors, so any one of them fails the file.
            if (context.getErrors().size() > 0)
            {
                // The message joins every error on its own line, and the list is attached to the
                // exception for callers.
                throw new ValidationException(context.formatErrors(), context.getErrors());
            }

        }
        catch (IOException e)
        {
            String message = "Error while parsing yj file";
            logger.error(message);
            throw new ValidationException(message, e);
        }
    }

    /**
     * parses the yj file
     * @param fileName
     * @return entityProvider
     * @throws IOException
     */
    private EntityProvider parseYjFile(String fileName)
        throws IOException
    {
        // The stream is closed in the finally block even when the scan throws. The provider keeps
        // the file name and the index entries for later reads.
        EntityProvider yjFile;
        InputStream in = null;
        try
        {
            SectionIndex index = new SectionIndex(factory);
            in = new FileInputStream(fileName);
            index.scan(in);
            yjFile = new FileEntityProvider(factory, index.getEntries(), fileName);
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
        return yjFile;
    }
}
