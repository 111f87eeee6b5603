package com.amazon.q.a.epub.opf;

import com.amazon.reader.book.navigation.item.api.NavItem;
import com.amazon.q.epub.opf.OpfWriter;
import com.amazon.epub.zip.XmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates an EPUB 3 OPF package file.
 */
public class Epub3OpfWriter extends OpfWriter
{
	/**
	 * Creates an EPUB 3 OPF package file writer.
	 * @throws ParserConfigurationException if the XML parser cannot be configured
	 */
	public Epub3OpfWriter() throws ParserConfigurationException
	{
		super();
	}
	

	/**
	 * Writes an EPUB 3 package file.
	 * @param path destination path
	 * @throws TransformerException if writing fails
	 */
	@Override
	public void write(String path) throws TransformerException
	{
		// Metadata, manifest, spine and guide are built before the package attributes, so the
		// dc:language lookup sees the element produced by buildMetadata.
		buildMetadata();
		buildManifest();
		buildSpine();
		buildGuide();
		setPackageAttributes();
		
		Map<String,String> properties = new HashMap<String,String>();
		properties.put(OutputKeys.INDENT, "yes");
        
		// Only indentation is set here; any other output properties come from
		// XmlUtils.writeDocument.
		XmlUtils.writeDocument(document, path, properties);	
	}

	
	/**
	 * Adds required package element attributes.
	 */
	protected void setPackageAttributes()
	{
		// Assumes the document already has a package element; with none, item(0) is null and the
		// setAttribute calls below throw.
		Element packageElement = (Element) document.getElementsByTagName("package").item(0);
		
		// The id points at the identifier element that is expected to carry the id pub-id in the
		// metadata.
		packageElement.setAttribute("unique-identifier", "pub-id");
		
		packageElement.setAttribute("version", "3.0");
		
		NodeList elements = document.getElementsByTagName("dc:language");
		
		// The optional xml:lang attribute must appear only if dc:language 
		// is present, and if so the attribute value must match the dc:language item.
		if (elements.getLength() > 0)
		{
			String xmlLang = elements.item(0).getTextContent();
			
			// A blank or whitespace-only language adds no xml:lang; otherwise the trimmed text is
			// used, so " en " becomes "en".
			if (xmlLang != null && !xmlLang.trim().isEmpty())
			{
				packageElement.setAttribute("xml:lang", xmlLang.trim());
			}
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void buildGuide()
	{	
		List<NavItem> references = opfStore.getNavigation().getItems();		
		// The guide element is fetched or created first so that, with no references, it can be
		// detached again.
		Element guide = XmlUtils.getOrCreateElement(document, "guide");

		if (references.isEmpty())
		{
			Element packageElement = (Element) document.getElementsByTagName("package").item(0);
			// removeChild expects guide to be a direct child of package; if it sits elsewhere, the
			// DOM throws NOT_FOUND_ERR.
			packageElement.removeChild(guide);
		}
		else
		{	
			for (NavItem item : references)
			{
				Element reference = document.createElement("reference");			
				reference.setAttribute("type", item.getType());
				reference.setAttribute("href", item.getUrl());
				reference.setAttribute("title", item.getLabel());	
				guide.appendChild(reference);		
			}
		}
	}
}
