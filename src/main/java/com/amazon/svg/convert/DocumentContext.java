package com.amazon.svg.convert;

import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.reflow.layout.DocumentModel;

import e.o;

/**
 * The DocumentContext class holds the target document model and its path registry
 * during the SVG conversion process.
 */
public class DocumentContext {
   private DocumentModel document;
   private PathRegistry shapeFactory;

   /**
    * @param aDocument The document model where converted SVG content will be stored
    * @throws NullPointerException If aDocument is null
    */
   public DocumentContext(@o DocumentModel aDocument) {
      if (aDocument == null) {
         throw new NullPointerException("aDocument is marked non-null but is null");
      } else {
         this.document = aDocument;
         this.shapeFactory = aDocument.getKvgContainer();
      }
   }

   /**
    * Retrieves the path registry of the document.
    *
    * @return The PathRegistry instance
    */
   public PathRegistry getShapeFactory() {
      return this.shapeFactory;
   }

   /**
    * Retrieves the document model associated with this context.
    *
    * @return The DocumentModel instance representing the target document
    */
   public DocumentModel getDocument() {
      return this.document;
   }
}
