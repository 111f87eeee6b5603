/*
 * Loads a yj file into a DocumentModel and renders it, or one of its reading orders, sections,
 * content nodes or containers, as indented text. Each render builds a Visitable from the
 * document's node factory and feeds it to a PageStructureVisitor that appends to a StringBuilder.
 * dumpToFile wraps renderYj with a scratch directory beside the output file. renderYj stores the
 * loaded document in the DumpOptions before rendering, so the visitor can reach it through the
 * options.
 */
package com.amazon.yj.i.dump;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.svg.element.ElementLoader;
import com.amazon.factory.DeserializerFactory;
import com.amazon.yj.dump.page.FileHelper;
import com.amazon.yj.dump.page.PageStructureVisitor;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DumpWriter {

    private static final Logger logger = Logger.getLogger(DumpWriter.class.getName());

    public static void dumpToFile(final String yjFilePath, final String dumpOutputFilePath, final DumpOptions dumpOptions) throws Exception {

        // The scratch directory is a sibling named tmp in the output file's directory, so for
        // /out/book.txt it is /out/tmp.
        final File tmp = new File(FilenameUtils.getFullPath(new File(dumpOutputFilePath).getAbsolutePath()), "tmp");
        final String tmpPath = tmp.getAbsolutePath();
        try {
            // Deleting first lets mkdirs create a fresh directory, because mkdirs returns false
            // for one that already exists, and that would throw here.
            FileUtils.deleteDirectory(new File(tmpPath));
            final File tmpDir = new File(tmpPath);
            if (!tmpDir.mkdirs()) {
                throw new IOException("Unable to create dir " + tmpDir.getAbsolutePath());
            }

            final String pageText = DumpWriter.renderYj(yjFilePath, dumpOptions, tmpDir.getAbsolutePath());
            FileHelper.writeFile(dumpOutputFilePath, pageText);
            logger.info("Successfully wrote dump file to path: " + dumpOutputFilePath);

        } finally {
            // The finally block removes the scratch directory even when loading or writing fails.
            FileUtils.deleteDirectory(new File(tmpPath));
        }
    }

    public static String renderYj(final String yjFilePath, final DumpOptions dumpOptions, final String tmpPath) throws Exception {

        final ElementLoader deserializer = DeserializerFactory.createDeserializer();
        final ContentInfo context = new ContentInfo();
        context.setLanguage("AdapterTest");
        // The loader receives the scratch directory's path as the context title.
        context.setTitle(new File(tmpPath).getPath());

        final DocumentModel document = deserializer.load(yjFilePath, context);
        // This changes the caller's DumpOptions instance, so the document stays set on it after
        // this call returns.
        dumpOptions.setDocument(document);
        return renderDocument(document, 0, dumpOptions);
    }

    public static String renderDocument(final DocumentModel document, final int prefix, final DumpOptions dumpOptions) {

        final StringBuilder dump = new StringBuilder();
        // A null document yields an empty string instead of an exception.
        if (document == null) {
             return dump.toString();
        }

        // Exactly one reading order is required, and zero or several throw
        // UnsupportedOperationException.
        if (document.getReadingOrders().size() != 1) {
            // printing all the rogs should be implemented if ever there are more than 1 rog. 
            throw new UnsupportedOperationException("Does not support more than one reading order");
        }

        final Visitor walker = newVisitor(dumpOptions, dump, prefix);

        // Dump ...
        final Visitable vst = document.getNodeFactory().createFromBook(document);
        vst.accept(walker);

        return dump.toString();
    }

     public static String renderNode(final DocumentModel document, final ReadingOrder rog, final int prefix, final DumpOptions dumpOptions) {

         final StringBuilder dump = new StringBuilder();


         final Visitor walker = newVisitor(dumpOptions, dump, prefix);

         // Dump ...

         final Visitable vst = document.getNodeFactory().createFromCollection(rog);
         // A null Visitable from the factory leaves the output empty.
         if (vst != null) {
             vst.accept(walker);
         }

         return dump.toString();
     }

    public static String renderBlock(final DocumentModel document, final Section section, final int prefix, final DumpOptions dumpOptions) {

        final StringBuilder dump = new StringBuilder();


        final Visitor walker = newVisitor(dumpOptions, dump, prefix);

        final Visitable vst = document.getNodeFactory().createFromSection(section);
        if (vst != null) {
            vst.accept(walker);
        }

        return dump.toString();
    }

    public static String renderEntity(final DocumentModel document, final ContentNode entity, final int prefix, final DumpOptions dumpOptions) {
        final StringBuilder sb = new StringBuilder();
        // Only renderEntity starts its output with an indent-only line, so at prefix 2 that is
        // eight spaces and a newline.
        sb.append(DumpText.indentedLine("", prefix));

        final Visitor walker = newVisitor(dumpOptions, sb, prefix);


        final Visitable vst = document.getNodeFactory().createFromItem(entity);
        if (vst != null) {
            vst.accept(walker);
        }

        return sb.toString();
    }


    public static String renderElement(final DocumentModel document, final Container2 element, final int prefix, final DumpOptions dumpOptions) {
        final StringBuilder sb = new StringBuilder();

        final Visitor walker = newVisitor(dumpOptions, sb, prefix);

        final Visitable vst = document.getNodeFactory().createFromContainer(element);
        if (vst != null) {
            vst.accept(walker);
        }

        return sb.toString();
    }

    /**
     * Each render call gets its own visitor that writes into the builder it returns, so calls
     * share no output state.
     */
    private static Visitor newVisitor(final DumpOptions dumpOptions, final StringBuilder dump, final int prefix) {
        return new PageStructureVisitor(dumpOptions, dump, prefix);
    }
}
