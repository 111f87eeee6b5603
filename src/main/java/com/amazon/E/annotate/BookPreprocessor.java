/*
 * Reads every top-level Ion value from an input file, stamps container structs under storyline,
 * ruby_content and section values, and writes each value, changed or not, to an output file as Ion
 * text. preprocess dispatches on a value's first annotation, processSection hands each page
 * template to processContainer, and processContainer recurses depth first through content_list
 * children, calling ContainerStamper on each struct. Errors from all containers gather in one
 * shared list and are thrown together as a single ValidationException after the output has been
 * written.
 */
package com.amazon.E.annotate;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonWriter;
import com.amazon.ion.system.IonTextWriterBuilder;
import com.amazon.kfx.symbols.source.SnapshotSymbolTableLoader;
import com.amazon.validation.ValidationError;
import com.amazon.validation.ValidationException;

import lombok.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class BookPreprocessor
{

    private final IonSystem system;
    /**
     * Gates which per-container steps run; processContainer consults only STAMP_ANNOTATION.
     */
    private final EnumSet<AnnotationConstants.StampOption> options;

    /**
     * ContainerStamper holds no fields, so one instance serves every container of every run.
     */
    private final ContainerStamper stamper;

    /**
     * Enables every StampOption, so stamping is on by default.
     */
    public BookPreprocessor(
            @NonNull IonSystem system,
            @NonNull SnapshotSymbolTableLoader sdlRepository
    )
            throws IOException
    {
        this(system, sdlRepository, EnumSet.allOf(AnnotationConstants.StampOption.class));
    }

    public BookPreprocessor(
            @NonNull IonSystem system,
            @NonNull SnapshotSymbolTableLoader sdlRepository,
            @NonNull EnumSet<AnnotationConstants.StampOption> option
    )
            throws IOException
    {

        this.system = system;
        this.options = option;

        this.stamper = new ContainerStamper();
    }

    /**
     * Execute preprocessing steps.
     * <p>
     * Writes every value of the input file to the output file as Ion text, after processing
     * storylines, ruby content and sections.
     *
     * @param inFile  File name for KFX (uncompressed)
     * @param outFile Ion file name to write to.
     * @throws IOException If the input file cannot be read or the output file written.
     */
    public void preprocess(@NonNull String inFile, @NonNull String outFile)
            throws IOException, ValidationException
    {

        // Collects errors instead of throwing at the first one, so the whole book is still written
        // and every problem is reported at once.
        List<ValidationError> exceptions = new ArrayList<ValidationError>();

        FileWriter fw = new FileWriter(new File(outFile));
        IonWriter ionWriter = IonTextWriterBuilder.p().build(fw);

        InputStream inputStream = new FileInputStream(inFile);
        Iterator<IonValue> containers = system.a(inputStream);

        while (containers.hasNext())
        {
            IonValue container = containers.next();

            String[] annotations = container.w();

            // Only the first annotation selects the handling; values with no annotations, or whose
            // first annotation is none of the three cases below, pass through untouched.
            if (annotations.length == 0)
            {
                // Values without annotations are written unchanged
            }
            else
            {
                // Check type annotation, and invoke accordingly
                switch (annotations[0])
                {
                    case AnnotationConstants.STORYLINE:
                        processContainer(exceptions, container, null, AnnotationConstants.ContainerKind.NONCONDITION);
                        break;

                    case AnnotationConstants.SECTION:
                        // Page templates under a section get the conditional classes, while their
                        // nested children fall back to NONCONDITION in processContainer.
                        processSection(exceptions, container, AnnotationConstants.ContainerKind.CONDITION);
                        break;

                    case AnnotationConstants.RUBY_CONTENT:
                        processContainer(exceptions, container, null, AnnotationConstants.ContainerKind.NONCONDITION);
                        break;

                    default:
                        break;
                }
            }

            // Stamping changes the value in place, so writing it here, after the switch, emits the
            // stamped form.
            container.writeTo(ionWriter);
        }

        inputStream.close();
        ionWriter.close();

        // Thrown only after both streams are closed, so the output file is complete even when
        // errors are reported; the message lists each error on its own line after a dash.
        if (!exceptions.isEmpty())
        {
            StringBuilder message = new StringBuilder();
            message.append("Exceptions found when preprocessing book:\n");
            for (ValidationError ex : exceptions)
            {
                message.append("-- ").append(ex).append("\n");
            }
            throw new ValidationException(message.toString(), exceptions);
        }
    }

    /**
     * Returns without error when the section is not a struct or its page_templates field is absent
     * or not a list; each template is processed with the kind passed in and no parent style.
     */
    private void processSection(
            List<ValidationError> exceptions,
            @NonNull IonValue section,
            AnnotationConstants.ContainerKind containerKind
    )
            throws ValidationException
    {

        if (section.p() != IonType.STRUCT)
        {
            return;
        }

        IonStruct sectionStruct = (IonStruct) section;
        IonValue pageTemplates = sectionStruct.b(AnnotationConstants.PAGE_TEMPLATES);
        if (pageTemplates == null || pageTemplates.p() != IonType.LIST)
        {
            return;
        }

        for (IonValue pageTemplate : (IonList) pageTemplates)
        {
            processContainer(exceptions, pageTemplate, /*parentStyle:*/ null, containerKind);
        }
    }

    /**
     * Stamps the struct first, then its content_list children, each with NONCONDITION and this
     * container as parentStyle. For a section page template of type container holding a child of
     * type text, the template gets ConditionBoxContainer and the child TextContainer. Non-struct
     * values, including non-struct list entries, are skipped with no error.
     */
    private void processContainer(
            List<ValidationError> exceptions,
            @NonNull IonValue container,
            IonValue parentStyle,
            AnnotationConstants.ContainerKind containerKind
    )
            throws ValidationException
    {

        if (container.p() != IonType.STRUCT)
        {
            return;
        }

        IonStruct containerStruct = (IonStruct) container;

        if (options.contains(AnnotationConstants.StampOption.STAMP_ANNOTATION))
        {
            exceptions.addAll(stamper.stampAnnotation(containerStruct, containerKind));
        }

        IonValue contentList = containerStruct.b(AnnotationConstants.CONTENT_LIST);
        if (contentList == null || contentList.p() != IonType.LIST)
        {
            return;
        }

        for (IonValue child : (IonList) contentList)
        {
            processContainer(exceptions, child, container, AnnotationConstants.ContainerKind.NONCONDITION);
        }
    }
}
