/*
 * Holds a source map read from a JSON file: line offsets indexed by source reference, and (srcId,
 * HTML name) pairs, in one lazily created shared instance. load appends to both lists and empties
 * them if anything fails. getHtmlName keeps a cursor between calls so that lookups with rising ids
 * resume their scan. createSource and lookupMessage use anchor resolution only when both lists are
 * non-empty.
 */
package com.amazon.context.factory;

import com.amazon.anchor.Anchor;
import com.amazon.anchor.AnchorResolver;
import com.amazon.anchor.BaseAnchor;
import com.amazon.anchor.DefaultAnchor;
import com.amazon.anchor.FileAnchor;
import com.amazon.text.style.HtmlFileInfo;
import com.amazon.text.style.IntBox;
import com.amazon.text.style.TextStyle;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SourceMap {
	private static SourceMap instance = null;
    private ArrayList<HtmlFileInfo> htmlEntries;
    private ArrayList<IntBox> lineEntries;
    /**
     * Index into htmlEntries where the next getHtmlName scan begins; it moves only when a scan
     * stops early.
     */
    private int position;
    
    private SourceMap()
    {
    	htmlEntries = new ArrayList<HtmlFileInfo>();
    	lineEntries = new ArrayList<IntBox>();
        position = 0;
    }
    
    public static SourceMap getInstance() {
		if (instance == null) {
			initInstance();
			}
		return instance;
	}
    private static synchronized void initInstance() {
    	if (instance == null) {
    		instance = new SourceMap();
		}
	}
    /**
     * htmlEntries must be non-empty. The method returns the name of the last entry before the
     * first one whose srcId exceeds srcId; an id below every entry's srcId gets the first entry's
     * name.
     */
    public String getHtmlName(int srcId)
    {

        // A smaller id than the cursor entry's restarts the scan from the first entry.
        if(srcId < htmlEntries.get(position).getSourceId())
        {
        	position = 0;
        }
        
        String htmlName = htmlEntries.get(position).getHtmlName();
        
        // With srcIds 0, 10, 20 named a, b, c, id 15 gives b and sets position to 1; id 25 then
        // gives c and leaves position at 1.
        for(int i=position+1; i<htmlEntries.size(); i++)
        {
        	if(srcId < htmlEntries.get(i).getSourceId())
        	{
        		position = i-1;
        		break;
        	}
        	else
        	{
        		htmlName = htmlEntries.get(i).getHtmlName();
        		continue;
        	}
        }

        return htmlName;
    }
    
    public int getLineOffset(int sourceRef)
    {
    	if(sourceRef < lineEntries.size())
    	{
    		return (lineEntries.get(sourceRef).getValue());
    	}
    	// An index past the loaded entries, including before any load, gives -1.
    	return -1;
    }
    public boolean load(String sourceMapPath){
    	try
        {
        	File sourceFile = new File(sourceMapPath);
            String jsonstring = FileUtils.readFileToString(sourceFile, "UTF-8");
            JSONTokener jsonRoot = new JSONTokener(jsonstring);
            JSONObject jsonobj = new JSONObject(jsonRoot);
            
            // Only the first element of each top-level array is read, and it must itself be an
            // array; any other type fails the cast and is caught below.
            JSONArray lineNumbers = ( JSONArray ) jsonobj.getJSONArray("lineNumberInfo").get(0);
            JSONArray htmlFileInfos  = ( JSONArray ) jsonobj.getJSONArray("htmlInfo").get(0);
            
            lineEntries.ensureCapacity(lineNumbers.length());
            for(int i=0; i < lineNumbers.length(); i++)
            {
            	// Values that are not Integer fail this cast, and the load is discarded.
            	int lineNo = (Integer) lineNumbers.get(i);
            	lineEntries.add(new IntBox(lineNo));
            }

            for(int i=0; i<htmlFileInfos.length(); i++)
            {
            	JSONObject jsonHtmlobj = htmlFileInfos.getJSONObject(i);
            	String htmlName =  (String) jsonHtmlobj.get("htmlName");
            	int srcId =  (Integer) jsonHtmlobj.get("srcId");
            	htmlEntries.add(new HtmlFileInfo(srcId, htmlName));
            }
            
        	return true;
        }
        catch (RuntimeException jsonExp)
        {
        	// Both lists are emptied, so entries from earlier successful loads are lost too.
        	clear();
        	return false;
        }
        catch (Exception e)
        {
        	clear();
        	return false;
        }
    }
    
    private void clear(){
    	lineEntries.clear();
    	htmlEntries.clear();
    }

    public Anchor createSource(Object node)
    {
        return createSource(node, 0);
    }

    public Anchor createSource(Object node, int pos)
    {
    	Anchor sourceAnchor = null;
    	// With either list empty, or when the resolver returns null, a File node gets a FileAnchor
    	// and any other node a DefaultAnchor.
    	if((lineEntries.size() != 0) && (htmlEntries.size() != 0))
    	{
    		AnchorResolver anchorResolver = new AnchorResolver(node, pos);
			sourceAnchor =  anchorResolver.toAnchor();
    		
    	}
    	
    	if(sourceAnchor == null)
    	{
    		if(node instanceof File)
    		{
    			sourceAnchor = new FileAnchor((File)node);
    		}
    		else
    		{
    			sourceAnchor =  new DefaultAnchor();
    		}
    	}
    	return sourceAnchor;
    }
    
    
    public TextStyle lookupMessage(int index)
    {
    	// Returns null until a load has filled both lists.
    	if((lineEntries.size() != 0) && (htmlEntries.size() != 0))
    	{
    		BaseAnchor baseAnchor = new BaseAnchor();
    		return baseAnchor.resolveAt(index);
    	}
    	return null;
    }
}
