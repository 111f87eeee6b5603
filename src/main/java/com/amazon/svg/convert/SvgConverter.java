/*
 * Converts one SVG root element into a ChoiceContainer of layout nodes. Either constructor sets
 * the root node, the target DocumentModel, the container and a DocumentContext; the file-based one
 * parses the file itself and builds a fresh container. convert hands the root to the converter
 * that ElementConverterFactory picks for its tag name, adds the returned nodes to the container,
 * and only afterwards maps the root's viewBox, width and height onto the container.
 */
package com.amazon.svg.convert;

import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.layout.LayoutNode;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.LogShortcuts;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.svg.converter.element.ElementConverterFactory;

import e.o;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SvgConverter {
   private ChoiceContainer container;
   private DocumentModel document;
   private Node svgNode;
   private DocumentContext context;

   /**
    * SVG converter
    * @param aSvgFilename svg file name
    * @param aDocument document model
    */
   public SvgConverter(@o String aSvgFilename, @o DocumentModel aDocument) {
      if (aSvgFilename == null) {
         throw new NullPointerException("aSvgFilename is marked non-null but is null");
      } else if (aDocument == null) {
         throw new NullPointerException("aDocument is marked non-null but is null");
      } else {
         File file = new File(aSvgFilename);
         DocumentBuilderFactory factory = XmlUtils.createDocumentBuilderFactory();
         factory.setNamespaceAware(true);
         DocumentBuilder builder = null;

         try {
            builder = factory.newDocumentBuilder();
            // external entities resolve to empty content
            builder.setEntityResolver(new EntityResolver() {
               // Each lookup gets an empty stream in place of the referenced file, so parsing does
               // not depend on DTD or entity files being reachable.
               public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                  return new InputSource(new StringReader(""));
               }
            });
            Document dom = builder.parse(file);
            // Takes the first element named svg in document order; if there is none, the miss is
            // logged and item(0) yields null, leaving svgNode null.
            NodeList nodeList = dom.getElementsByTagName("svg");
            if (nodeList.getLength() == 0) {
               LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_KVG_CONVERTOR_SVG_TAG_MISSING, new String[0]);
            }

            this.svgNode = nodeList.item(0);
         } catch (ParserConfigurationException e) {
            LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_KVG_CONVERTOR_INITIALIZE_ERROR, new String[0]);
         } catch (SAXException e) {
            LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_KVG_CONVERTOR_INITIALIZE_ERROR, new String[0]);
         } catch (IOException e) {
            LogShortcuts.log(MessageCode.YJSVGTOKVG_SVG_KVG_CONVERTOR_INITIALIZE_ERROR, new String[0]);
         }

         this.document = aDocument;
         // The file-based constructor always creates its own container from the document's model
         // factory.
         this.container = this.document.getModelFactory().createChoiceContainer();
         this.context = new DocumentContext(this.document);
      }
   }

   public SvgConverter(@o Node root, @o DocumentModel document, @o ChoiceContainer container) {
      if (root == null) {
         throw new NullPointerException("aSvgNode is marked non-null but is null");
      } else if (document == null) {
         throw new NullPointerException("aDocument is marked non-null but is null");
      } else if (container == null) {
         throw new NullPointerException("aKVGContainer is marked non-null but is null");
      } else {
         this.svgNode = root;
         this.document = document;
         this.container = container;
         this.context = new DocumentContext(this.document);
      }
   }

   /**
    * converts the svg node into the container
    */
   public ChoiceContainer convert() {
      // A null root or a non-element root produces no nodes and no attribute changes; the
      // container is returned as it is.
      if (this.svgNode != null && this.svgNode.getNodeType() == Node.ELEMENT_NODE) {
         for (LayoutNode node : ElementConverterFactory.create(this.svgNode.getNodeName(), this.context).convert(this.svgNode)) {
            this.container.addNode(node);
         }

         // Attributes come after the children because applyViewBox translates the nodes already in
         // the container; in the other order the children would stay unshifted.
         this.applyAttributes(this.svgNode, this.container);
      }

      // Returns the same container object on each call, so calling convert again adds another set
      // of nodes and shifts every present node again.
      return this.container;
   }

   private void applyAttributes(Node aRoot, ChoiceContainer aContainer) {
      SvgPropertyParser parser = new SvgPropertyParser();
      NamedNodeMap attributeMap = aRoot.getAttributes();
      ValueFactory vF = this.document.getValueFactory();
      PropertyMap properties = aContainer.getProperties();

      // Only viewBox, width and height are acted on; every other attribute of the root is ignored.
      for (int i = 0; i < attributeMap.getLength(); ++i) {
         Node svgKVGContainer = attributeMap.item(i);
         String attributeName = svgKVGContainer.getNodeName();
         String attributeValue = svgKVGContainer.getNodeValue();
         switch (attributeName) {
            case SvgConstants.ATTR_VIEW_BOX:
               parser.applyViewBox(attributeValue, aContainer, this.document);
               break;
            case SvgConstants.ATTR_WIDTH:
               parser.applyLength(vF, properties, attributeValue, PropertyKey.WIDTH);
               break;
            case SvgConstants.ATTR_HEIGHT:
               parser.applyLength(vF, properties, attributeValue, PropertyKey.HEIGHT);
         }
      }
   }
}
