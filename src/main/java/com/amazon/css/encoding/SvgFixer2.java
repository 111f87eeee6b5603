package com.amazon.css.encoding;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.amazon.css.exception.CssException;
import com.amazon.N.svgcheck.SvgStructureChecker;

/**
 * Rewrites the SVG elements of one XHTML file through a DOM round trip. The fixer is single use,
 * because fix() stores the parsed document, the encoding and the modified flag on the instance.
 */
public class SvgFixer2{
	
	private final File inputFile; // The input .html/.xhtml file
	private String encoding;  // The encoding of the input file
	private boolean modified; // Become true if the DOM tree is modified
	private Document document = null;  // The DOM document equivalent of the input file
	private SvgFixer sizeFixer = null;
	private Map<String,String> options = null;
    private boolean strict;
	
	private static final Logger logger = LogManager.getLogger(SvgFixer2.class);
	
	public SvgFixer2(File file, Map<String,String> options)
	{
		this.inputFile = file;
		this.modified = false;
		this.options = options;
		this.strict = true;
	}
	
	/**
	 * Controls the behavior of SVGFixer with respect to validation check failure.
	 * By default, strict = true which will cause the SVGFixer to fail the fixup
	 * for all the SVG failing validation.  
	 * 
	 * If strict is set to false, the fixer will try parsing the SVG even if it
	 * does not pass the validation check
	 * 
	 * @param strict 
	 */
	public void setStrict(boolean strict)
	{
	    this.strict = strict;
	}
	/**
	 * Fixes the SVG elements of the input file and writes the result to the
	 * given file. The input file is copied as is when nothing was modified.
	 * 
	 * @param outputFile 
	 */
	public void fix(File outputFile) throws IOException, CssException, TransformerException, ParserException{		
		// The detected encoding is kept in a field, but the fixed output is always written as
		// UTF-8 and any charset meta is removed before writing.
		EncodingDetector detector = new EncodingDetector(inputFile);
		encoding = detector.detectEncoding();		
		try
		{
			// Any exception here, including a missing resolution, falls back to the HTML parser
			// path. That path only throws when an svg tag is present; otherwise it returns with no
			// output file written.
			parseDocument(inputFile,encoding);
		}
		catch(Exception ex)
		{
			logger.warn("Failed to parse document using XML parser, hence falling back to HTML parser", ex);
			// failed to parse document using XML parser.  Check it using just the HTML parser
			checkWithHtmlParser(inputFile,encoding);
			return;
		}
		SvgMatchResult checkResult = validateSvg();

        // A mismatch is also the result when the structure checker throws. With strict mode off,
        // the fixup goes ahead even in that case.
        if(strict && checkResult == SvgMatchResult.SVG_WITH_PATTERN_MISMATCH)
        {
            // We cannot ensure that the SVG is recreated properly.  Fail the fixup
            throw new CssException("SVGFixer : Pattern matcher validation failed. Hence failing the Fixup");
        }
		// Runs only after validation, so that nothing in the tree changes before strict mode has
		// had the chance to reject it.
		fixNode(document.getDocumentElement());
		writeOutput(outputFile);
		logger.info("ValidationCheckOnHTML:"+checkResult+", isModified: "+this.modified);
	}
	
	private void parseDocument(File file,String encoding) throws ParserConfigurationException, FileNotFoundException, SAXException, IOException, CssException
	{
		// The JDK-internal Xerces implementation is used directly rather than
		// DocumentBuilderFactory.newInstance(), so the feature names set below are accepted.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
		// With namespaces off, the XPath queries below can match plain names such as
		// /html/head/meta even in documents that declare the XHTML namespace.
		factory.setNamespaceAware(false);
		// Stops the parser from fetching an external DTD or entities. An XHTML doctype would
		// otherwise trigger a network fetch or fail when offline.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	DocumentBuilder builder = factory.newDocumentBuilder();    	
	
    	// The BOM is stripped so that it is not decoded as a leading character ahead of the root
    	// element. With no encoding, the parser detects the encoding itself from the bytes.
    	if(StringUtils.isNotBlank(encoding)) {
    		BOMInputStream bomIn = new BOMInputStream(new FileInputStream(file));
    		InputStreamReader inputstreamreader = new InputStreamReader(bomIn, encoding);
    		BufferedReader streamReader = new BufferedReader( inputstreamreader);
    		document = builder.parse(new InputSource(streamReader));
    	} else {
    		document = builder.parse(new FileInputStream(file));
    	}
		// The resolution is taken from the options in the format <value>x<value>;
		// the viewport meta is only read when no resolution option is given
		String resolution = options.get("original-resolution");

		// The option takes priority. The viewport meta is read only when the option is absent, not
		// when it is present but malformed, so "abc" ends in the exception below.
		List<Integer> resolutions = parseResolution(resolution);
		if(resolution == null)
			resolutions = readViewportSize(resolutions);
		
		if(resolutions == null || resolutions.size() != 2)
			throw new CssException("SVGFixer : OriginalResolution/ViewPort is not specified");

		// The width comes first and the height second, for example "1024x768" gives width 1024 and
		// height 768.
		sizeFixer = new SvgFixer(resolutions.get(0),resolutions.get(1),document);
	}
	
	private List<Integer> readViewportSize(List<Integer> originalResolution) throws CssException {
		try
		{
			XPath xPath = XPathFactory.newInstance().newXPath();
			// XPath 1.0 has no lower-case(), so translate() is used to compare the name attribute
			// case-insensitively.
			NodeList result = (NodeList)xPath.evaluate("/html/head/meta[translate(@name,'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')='viewport']",document.getDocumentElement(),XPathConstants.NODESET);
			// Two or more viewport metas are an error. Since this exception is caught below, it
			// surfaces as the generic internal error.
			if(result.getLength() > 1) {
				throw new Exception("SVGFixer: more than one meta element with viewport");
			}
			if(result.getLength() == 1)
			{
				String content = ((Element)result.item(0)).getAttribute("content");
				if(content != null) {
					Dimensions dims = Dimensions.parse(content);
					if(dims != null)
					{
						// When the content cannot be parsed, the argument is returned unchanged,
						// and that argument is always null here.
						originalResolution = new ArrayList<Integer>();
						originalResolution.add(dims.getWidth());
						originalResolution.add(dims.getHeight());
					}
				}
			}
		}
		catch(Exception ex)
		{
			throw new CssException("SVGFixer: XPath evaluation failed. Internal Error.");
		}
		return originalResolution;
	}

	private List<Integer> parseResolution(String originalResolution)
	{
		if(StringUtils.isBlank(originalResolution)) return null;
		originalResolution = originalResolution.toLowerCase();
		// Case and surrounding whitespace are allowed, for example " 600 X 800 " gives [600, 800].
		// A digit run too long for an int makes parseInt throw.
		Pattern iPattern = Pattern.compile("^\\s*(\\d+)\\s*x\\s*(\\d+)\\s*$");
		Matcher matcher = iPattern.matcher(originalResolution);
		if(!matcher.find()) return null;
		List<Integer> list = new ArrayList<Integer>();
		list.add(Integer.parseInt(matcher.group(1)));
		list.add(Integer.parseInt(matcher.group(2)));
		return list;
	}
	
	private SvgMatchResult validateSvg() {
		//verify SVG structure
		SvgMatchResult result = SvgMatchResult.SVG_WITH_PATTERN_MISMATCH;
		try{
			SvgStructureChecker ssc = new SvgStructureChecker(document);
			result = ssc.checkSvgPattern();
		}catch(Exception e){
			logger.info("ValidationCheckOnHTML:Fail");
			logger.info("Validation failed for HTML : "+inputFile.getAbsolutePath(), e);
		}
		return result;
	}
	
	/**
	 * Writes the document to the given file.
	 * @param fileHandler
	 * @throws TransformerException
	 * @throws IOException 
	 */
	private void writeOutput(File fileHandler) throws TransformerException, IOException
	{
	    if(!modified)
	    {
	        // If the html is not modified, then we just need to pass through the
	        // original file
	        if(inputFile != fileHandler)
	        {
	            FileUtils.copyFile(inputFile, fileHandler);
	        }
	        return;
	    }
	    // If the document has been modified, then remove the charset information
	    // from the document if exists and then write it out to fileHandler.
        removeCharsetMeta(document);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        DOMSource source = new DOMSource(this.document);
        FileWriterWithEncoding writer = new FileWriterWithEncoding(fileHandler,"UTF-8");
        try {
            StreamResult output = new StreamResult(writer);
            Transformer xformer = transformerFactory.newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            xformer.setOutputProperty(OutputKeys.METHOD, "xml");
            xformer.transform(source, output);
        } finally {
            writer.close();
        }
    }
	
	private void removeCharsetMeta(Document output)
    {
        // use xpath to locate the meta tag
        XPath xPath = XPathFactory.newInstance().newXPath();
        try
        {
            // Removing a node does not shift the NODESET result, because it is a snapshot and not
            // a live list.
            NodeList result = (NodeList)xPath.evaluate("/html/head/meta",output.getDocumentElement(),XPathConstants.NODESET);
            for (int i = 0; i < result.getLength(); i++)
            {
                Node node = result.item(i);
                Node parent = node.getParentNode();
                if(node == null || parent == null)
                    continue;
                if(node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                // see if this meta is http-equiv specification
                String httpEqv = ((Element)node).getAttribute("http-equiv");
                String charset = ((Element)node).getAttribute("charset");
                // A meta can match both tests, for example http-equiv plus charset. The second
                // test is only made when the first did not already remove the node.
                if(StringUtils.isNotBlank(httpEqv) && httpEqv.trim().equalsIgnoreCase("content-type"))
                {
                    parent.removeChild(node);
                }
                else if(StringUtils.isNotBlank(charset)){
                	parent.removeChild(node);
                }
            }
            // The second pass strips charset attributes from the metas that remain. For an
            // attribute node, getParentNode() returns null, so each hit here is skipped.
            result = (NodeList)xPath.evaluate("/html/head/meta/@charset",output.getDocumentElement(),XPathConstants.NODESET);
            for(int i = 0 ; i < result.getLength(); i++){
            	Node attrNode = result.item(i);
            	Node parent = attrNode.getParentNode();
            	if(parent == null || attrNode == null)
            		continue;
            	parent.removeChild(attrNode);
            }
        }
        catch (XPathExpressionException e)
        {
        	e.printStackTrace();
        }
    }
	
	public void fixNode(Node node) throws CssException {
        if(node.getNodeType() != Node.ELEMENT_NODE)
            return;
            
        sizeFixer.fixSvg(node);
        // The flag is OR-ed in so that once it is true, a later SVG that needs no conversion
        // cannot reset it.
        modified = sizeFixer.isConverted() || modified;
        
        NodeList children = node.getChildNodes();
        // The recursion covers element children only. Text, comment and other non-element nodes
        // return at the top.
        for(int i = 0 ; i < children.getLength(); i++)
            fixNode(children.item(i));
    }
	
	/**
	 * Checks the HTML for SVG elements by using the HTML parser. 
	 * This is done only when we failed to parse the html using standard XML parser 
	 * 
	 * @param file
	 * @param encoding
	 * @throws ParserException
	 * @throws MalformedURLException
	 * @throws CssException
	 */
	private void checkWithHtmlParser(File file, String encoding) throws ParserException, MalformedURLException, CssException{
		String htmlFile = file.toURI().toURL().getFile();
		org.htmlparser.Parser serializer = new org.htmlparser.Parser(htmlFile);
		// Override the encoding with what is used by the SVGFixer
		serializer.setEncoding(encoding);
		
		org.htmlparser.util.NodeList doc = serializer.parse((org.htmlparser.NodeFilter)null);
		
		// look for any possible svg element if any
		org.htmlparser.Node node = findTagByName(doc, "svg");
		if(node != null)
		{
			// There is an SVG tag inside the document which cannot be fixed here
			throw new CssException("SVG Fixer : Cannot fix SVG Properly using HtmlParser");
		}
	} 
	
	/**
	 * Depth-first search through the parsed HTML tree for the first tag whose name matches
	 * case-insensitively. Elements for which isEndTag() is true are not matched themselves, but their
	 * children are still searched.
	 */
	private org.htmlparser.Node findTagByName(org.htmlparser.util.NodeList nodeList, String tagName)
	{
		if(null == nodeList || 0 == nodeList.size())
			return null;
		
		for(int i = 0 ; i < nodeList.size(); i++)
		{
			org.htmlparser.Node node = nodeList.elementAt(i);
			if(node instanceof Tag)
			{
				Tag element = (Tag)node;
				if(!element.isEndTag()  && tagName.equalsIgnoreCase(element.getTagName()))
					return node;
				org.htmlparser.Node matched = findTagByName(node.getChildren(),tagName);
				if(matched != null) return matched;
			}
		}
		return null;
		
	}

    public boolean isModified()
    {
        return modified;
    }
    
}
