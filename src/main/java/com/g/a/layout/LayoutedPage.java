/*
 * Holds one laid-out page: its positioned elements, line breaks, note areas, active areas and
 * annotations, all sharing one index space into the elements vector. The constructor or reinit
 * seeds the page with carried-over elements and a tag stack, and elements and line breaks are then
 * filled in. drawPageWithSize paints annotations pass 1, then the elements, then annotations pass
 * 2, optionally into a page-sized canvas that is reused until reset or setAnnotations clears
 * predrawn. trimBefore scrolls the page by dropping lines that fit within a height and re-indexes
 * areas and line breaks, while buildPositions lazily derives a position list from the line breaks.
 */
package com.g.a.layout;

import com.amazon.image.decode.Canvas;
import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.ImageDecoder;
import com.amazon.image.decode.Rect;
import com.app.core.log.Logger2;
import com.norronex.parser.TagStack;
import com.g.a.e.render.TextState;

import java.util.Vector;

public class LayoutedPage {
   
   final Vector elements = new Vector(); // positioned elements on the page
   /**
    * Annotation objects whose start and end are indexes into elements; trimBefore shifts them
    * whenever elements are removed or inserted ahead of them.
    */
   final Vector links = new Vector();
   /**
    * Rebuilt from scratch by setAnnotations and kept sorted by increasing start index.
    */
   final Vector activeAreas = new Vector();
   /**
    * TextLine objects in top-to-bottom order; each nextLineIndex points into elements, so the
    * elements of line i run from the previous line's nextLineIndex up to its own, exclusive.
    */
   final Vector lineBreaks = new Vector();
   
   /** List of (rendered) {@link LineMetrics} to be draw over the page. **/
   
   Vector annotations = null;
   private boolean changed = false;
   
   /**
    * Elements carried over to begin this page; the constructor and reinit expect a BoxStyle of
    * type 6 at index 0, the same kind trimBefore inserts.
    */
   private Vector nonInsertedElements;
   private TagStack tagAndAttributeStack;
   private TagStack beginTagStack;
   /**
    * When true, the constructor allocates bufferedImage at the page size.
    */
   private boolean preDrawingEnabled=false;

   private int offset=0;
      
   public int width;
   public int height;
   
   /**
    * Never replaced; setState copies the renderer and ready flag into it, so the caller's
    * PageState object is not kept.
    */
   final PageState state;
   DecorationFactory annotationFactory= null; 
   
   private Canvas bufferedImage; // where all the images from the page (text, style, embeded images) will be printed 
   /**
    * Set once drawPageWithSize has painted into bufferedImage; reset and setAnnotations clear it
    * so the next draw repaints.
    */
   private boolean predrawn; // was text preprinted (in bufferedImage)
   /**
    * Positions in the current page that users may reference, built lazily by buildPositions().
    */
   private int[] positionMap=null;

     
   /***************************************************************************************************/
   /*******  ACCESSEURS ET CONSTRUCTEURS **************************************************************/
   
   LayoutedPage(ImageDecoder decoder,
		   int width, int height, DecorationFactory notesFactory ,
		   PageState pageState,
		   LayoutElement[] uninsertedElements, 
		   int tagStartIndex, TagStack tagStack) 
   {
	// Same as the full constructor with predrawing enabled.
	this(decoder, width, height, true, notesFactory, pageState,uninsertedElements,
			tagStartIndex, 
			tagStack);
	}
	   
	      
   /**
    * A non-null uninsertedElements must have at least one entry, since index 0 is read for the
    * check; a null array leaves the carried-over list empty.
    */
   LayoutedPage(ImageDecoder decoder,
		   int width, int height, 
		   boolean preDrawingEnabled, DecorationFactory notesFactory ,			
		   PageState pageState,
           LayoutElement[] uninsertedElements, 
           int tagStartIndex, TagStack tagStack) 
      {
      annotationFactory = notesFactory;
      nonInsertedElements = new Vector();
      if ( uninsertedElements != null)
      {
    	  // logIf only logs; the elements are copied whatever the first one is.
    	  Logger2.logIf(Logger2.LEVEL_ERROR,!((uninsertedElements[0] instanceof BoxStyle) && ((BoxStyle)uninsertedElements[0]).type==6),"Wrong call of page reinit");  
    	  for (int i=0;i<uninsertedElements.length; i++)
    	  		nonInsertedElements.addElement(uninsertedElements[i]);
      }
      // Also records the tag start index and tag stack.
      setNonInsertedElements(nonInsertedElements,tagStartIndex,tagStack);
	  // state must exist before setState, which writes into it rather than replacing it.
	  state = new PageState();
      setState(pageState);
      
      predrawn=false;
      this.width=width;
      this.height=height;     
      this.preDrawingEnabled=preDrawingEnabled;
      
      // If the decoder returns null here, drawPageWithSize falls back to drawing straight into the
      // caller's Graphics.
      if (preDrawingEnabled)
    	  	bufferedImage=decoder.createCanvas(width,height);
      }



   /**
    * A null argument leaves the current state untouched.
    */
   public void setState(PageState pageState) {
	   if ( pageState == null ) return;
	   
	   state.renderer=pageState.renderer;
	   state.ready=pageState.ready;	    				
   }

   /**
    * Clears content but keeps width, height, state and bufferedImage, so the page can be laid out
    * again at the same size.
    */
   void reset()
   {

	   elements.removeAllElements();
	   links.removeAllElements();
	   // Nulling the map makes the next getPosition or getPositionCount rebuild it.
	   positionMap=null;
	   lineBreaks.removeAllElements();

	   activeAreas.removeAllElements();
	   changed=false;
	   nonInsertedElements = new Vector();
	   // Goes through setAnnotations, which also clears activeAreas and passes null to every table
	   // element.
	   resetAnnotations();
	   stackIndex=-1;
	   tagAndAttributeStack=null;
	   beginTagStack=null;
	   // Forces the next draw to repaint instead of blitting the stale canvas.
	   predrawn=false;
	   
   }

   /**
    * The renderer's layout is reset only when a dimension actually changes; the canvas is
    * recreated whenever one already exists, and a page without one stays without.
    */
   void resize(ImageDecoder decoder,int width, int height)
      {
      reset();
      if ((this.width!=width || this.height !=height) && state!=null && state.renderer!=null)
      	state.renderer.resetCurrentLayout();
      this.width = width;
      this.height = height;
      if ( bufferedImage!=null)
     	   bufferedImage = decoder.createCanvas(width, height);
      }

   /**
    * Unlike the constructor, uninsertedElements must be non-null and non-empty here, since its
    * length and first entry are read directly.
    */
   void reinit(LayoutElement[] uninsertedElements, int tagStartIndex, TagStack tagStack)
   {
	   
      reset();
	  Vector newNonInsertedElements = new Vector(uninsertedElements.length);
	  Logger2.logIf(Logger2.LEVEL_ERROR,!((uninsertedElements[0] instanceof BoxStyle) && ((BoxStyle)uninsertedElements[0]).type==6),"Wrong call of page reinit");  
  	  for (int i=0;i<uninsertedElements.length; i++)
  	  		newNonInsertedElements.addElement(uninsertedElements[i]);
      
      setNonInsertedElements(newNonInsertedElements,tagStartIndex,tagStack);
   }

   /**
    * A null vector is only logged and is still stored.
    */
   void setNonInsertedElements(Vector newNonInsertedElements, int tagStartIndex, TagStack tagStack)
   {
      Logger2.logIf(Logger2.LEVEL_ERROR, newNonInsertedElements == null, "nonInsertedElements is null");
      nonInsertedElements = newNonInsertedElements;
      setTagStack(tagStartIndex, tagStack);
   }

   /**
    * A null stack is only logged and is still stored.
    */
   void setTagStack(int stackIndex, TagStack tagStack)
   {
      Logger2.logIf(Logger2.LEVEL_ERROR, tagStack == null, "TagAndAttributeStack is null");
      this.stackIndex = stackIndex;
      tagAndAttributeStack = tagStack;
   }

   // true if the page holds a table that continues after it
   boolean hasTableWithNextLines()
   {
      boolean found = false;
      for (int i = 0; i < elements.size(); i++) {
         // A separator element is cast to TableElement, so every separator on the page must be a
         // table; the scan stops at the first one that continues.
         if (((LayoutElement)elements.elementAt(i)).isSeparator() && ((TableElement)elements.elementAt(i)).hasNextLines()) {
            found = true;
            break;
         }
      }
      return found;
   }
   
   Vector getNonInsertedElements() {
      Logger2.logIf(Logger2.LEVEL_ERROR, nonInsertedElements == null, "must not be");
      return nonInsertedElements;
   }

   // this is the position of the first OBJECT in the page.
   int getBeginPosition(){      
      // An empty page only logs and yields -1, which getBeginTagStack and trimBefore then pass on.
      Logger2.logIf(Logger2.LEVEL_ERROR,elements.size()<=0,"Wrong call to getPageBeginPosition : no objects in the current page");
      
      return (elements.size()>0) ? ((LayoutElement)elements.elementAt(0)).getBookPosition() : -1;      
      }

   /**
    * Tag index given at construction or reinit; reset sets it to -1.
    */
   private int stackIndex;
   
   int getStackIndex()
   {
	   return stackIndex;
	   }

  
   TagStack getTagStack()
   {
	   return tagAndAttributeStack;
	   }

   TagStack getBeginTagStack()
   {
	   // Computed once from the position of the first element and cached until reset or trimBefore
	   // nulls it; it stays null while no tag stack is set.
	   if (beginTagStack == null && tagAndAttributeStack!=null)
	   {
		   beginTagStack = tagAndAttributeStack.snapshotAt(getBeginPosition());
	   }
	   Logger2.assertTrue(beginTagStack !=  null,
		"Getting an invalid tag and attribute stack at the begining of the page.");
	   return beginTagStack;
	   }

   void markChanged(){changed=true;}
   boolean isChanged(){return changed;}
   
      
     
     // notes methods: methods dealing with pageObjects list 
   
   synchronized void resetAnnotations()
   {
      // reset annotations
   	setAnnotations((Vector)null);
   	}

   
   public int getOffset() {
	return offset;
}

public void setOffset(int offset) {
	this.offset = offset;
}


/**
 * Hands the list to every table element, then rebuilds activeAreas: each hyphenated LineMetrics
 * with a source becomes an Annotation of type 12 covering the element range found for that source.
 */
synchronized void setAnnotations(Vector annotationsList) {
      annotations = annotationsList;
      for(int i = 0; i < elements.size(); i++) {
         LayoutElement p = (LayoutElement)elements.elementAt(i);
         if(p.isSeparator())
            ((TableElement)p).drawVector(annotationsList);
      }
      
     if (activeAreas!=null)
    	 activeAreas.removeAllElements();
     else
    	 Logger2.assertTrue(true,"activeAreas not initialized");
      if (annotations != null && activeAreas != null)
         for (int j = 0; j < annotations.size(); j++){
            if (((LineMetrics)annotations.elementAt(j)).isHyphenated()) { 
            Resource r = ((LineMetrics)annotations.elementAt(j)).getSource();
               if (r != null) {
                  Annotation area = new Annotation(12);
                  area.setResource(r); 
                  area.setPageIndex(((LineMetrics)annotations.elementAt(j)).getIndent());
                  // The source's left and top are used as the start and end of a book-position
                  // interval, which findElementRange turns into element indexes.
                  Range2 r2 = new Range2(r.getLeft(), r.getTop());
                  Range2 range = findElementRange(elements,r2);
            
                  // Metrics whose interval matches no element produce no area.
                  if (range.start >= 0 && range.end >= 0){
                     area.setStart(range.start);
                     area.setEnd(range.end);
            
                     area.setFlags(0);
                     // sort area by increasing start position
                     int k;
                     // Inserts before the first area with a strictly greater start, so equal
                     // starts keep arrival order; with starts 2,5,5,9 a new 5 goes to index 3,
                     // before the 9.
                     for (k = 0 ; k < activeAreas.size(); k++)
                        if (((Annotation)activeAreas.elementAt(k)).getStart() > area.getStart()){
                           activeAreas.insertElementAt(area, k);
                           break;
                        }
                     if (k >= activeAreas.size())
                        activeAreas.addElement(area);
                  }
               }
            }
         }
      // New annotations invalidate the canvas, so the next draw repaints it.
      predrawn = false;
   }
 
   public boolean hasBufferedImage()
   	{
	   return bufferedImage != null;
	}
 
   public void refreshImages()
   {
		for(int i=0 , s=elements.size(); i<s; i++) {
			LayoutElement element = (LayoutElement)elements.elementAt(i);
			// Drawable elements are cast to ImageElement2, so isDrawable must hold only for that
			// type.
			if( element.isDrawable() )
			{   ((ImageElement2)element).checkLoadState();}
		}
    }

   
   public synchronized void drawPage(Graphics g,int width, int height, int backgroundColor)
   {
	 // Draws the page at the origin of g.
	 drawPageWithSize(g,0,0,width, height, backgroundColor);
   
   }
   
   /**
    * With a canvas, the page is painted once into it and then blitted at x,y; later calls only
    * blit until predrawn is cleared. Without a canvas, everything is drawn straight into g at x,y.
    * The width and height arguments, not the fields, size the background fill.
    */
   public synchronized void drawPageWithSize(Graphics g, int x, int y,int width, int height, int backgroundColor)
   {
	  Vector pageObjects=elements;
      LayoutElement pageObject=null;
      int pageObjectsSize=pageObjects.size();
      boolean preblitting=(bufferedImage!=null);
	  Graphics g0 ;
	  int originX, originY;
	  
	  // precondition : 
	   Logger2.logIf(Logger2.LEVEL_ERROR,pageObjectsSize<=0,"Draw called, but the current page contains no elements");
	   Logger2.logIf(Logger2.LEVEL_ERROR, predrawn && g==null,"invalid call of drawPage (internal Core bug");
	   Logger2.logIf(Logger2.LEVEL_DEBUG, bufferedImage == null  && preDrawingEnabled,"no predrawing of the page : not enough memory for imageFactory.getBufferedImage or not implemented (return null)");
	   

	   // If predrawn is set but g is null, this branch is skipped and the page is repainted into
	   // the canvas without being blitted.
	   if  (predrawn && g!=null)
	   { 
		  g.drawCanvas(bufferedImage,x,y);
		  return;
	   }
	   else
	   {
		   if (preblitting){
			   Logger2.log(Logger2.LEVEL_DEBUG,"Preblitting enabled");
			   g0 = bufferedImage.getGraphics();
			   Logger2.logIf(Logger2.LEVEL_ERROR,g0==null,"BufferedImage.getGraphics() return null ! --> catched but preblitting doesn't work");
		   }
		   else
		   {
			   Logger2.logIf(Logger2.LEVEL_DEBUG,preDrawingEnabled,"Preblitting NOT enabled");
			   g0 = g;
		   }
		   // g0 is null when the canvas yields no Graphics, or when there is no canvas and g is
		   // null.
		   if (g0 == null){
			   Logger2.log(Logger2.LEVEL_ERROR,"wrong call of drawPage : Prelayouting enabled but BufferedImages not implemented");
			   return;
		   }

		   // The canvas is page-sized, so drawing into it starts at 0,0 and the blit supplies x,y.
		   if (preblitting)
		   {
			   originX=0;
			   originY=0;
		   }
		   else
		   {
			   originX=x;
			   originY=y;
		   }
		   
		   // Only the canvas is cleared and clipped; direct drawing paints over whatever g already
		   // holds.
		   if (preblitting)
		   {
			   g0.setColor(backgroundColor);
		       g0.clipRect(0, 0, width, height);
		       g0.fillRect(0, 0, width, height);
		   }

		   // Flag 1 decorations are drawn before the elements and flag 2 after, so the second pass
		   // paints over the text.
		   drawAnnotations(g0, originX, originY,annotations, false, 1);
		   drawElements(pageObjects,g0,originX, originY, 0, pageObjectsSize);
		   drawAnnotations(g0, originX, originY, annotations, false, 2);

		   // Flushing before setting predrawn ensures later blits show the finished image.
		   if ( preblitting)
		   {
			   bufferedImage.flush();
			   predrawn=true;
			   // draw it with the GC store in paramteer 
			   if ( g!=null)
					g.drawCanvas(bufferedImage,x,y);
		  }
	   }

   }
  
   /**
    * Draws elements begin to end-1 with offsets added. The pick order comes from numOrder: early
    * picks take slot rnd, and once rnd reaches count the last slot is taken; traced for begin 0
    * and end 5, the order is 0,1,2,3,4. Block or fixed elements that are underlined or inverted
    * first get a bridge drawn from the nearest matching preceding element.
    */
   static void drawElements(Vector pageObjects, Graphics g, int xOffset, int yOffset, int begin, int end)
   {
      LayoutElement.reset();
      Logger2.logIf(Logger2.LEVEL_ERROR,begin>end,"error handled in LayoutedFrame.drawText");
      // An inverted range is clamped so nothing is drawn.
      if (end < begin) end = begin;
      
      int count = end-begin;
	//prepare index array, indexed 0:(count-1)
		int[] numOrder = new int[count];
		for(int i=0; i<count; i++) numOrder[i] = begin + i;
	//go
		int rnd=0;
		int index, pos;
		while( count>0 ) {
		//next index
			if( rnd<count )
				pos=rnd++;
			else
				pos=count-1;
		//select index
			index=numOrder[pos];
			numOrder[pos]= numOrder[count-1];
			count--;
		//draw element
	       LayoutElement nextElt = (LayoutElement)pageObjects.elementAt(index);
	       LayoutElement currentPageObject =  nextElt;
	       

	       if   (currentPageObject.isBlock() || currentPageObject.isFixed()) 
	       {
	       		// fill the gap to a preceding note-styled element with blanks
	       		if   (currentPageObject.getPageSettings().getShape().isUnderlined())
	       			{
	       				// The backward search stops at the first block or fixed element, accepting
	       				// it only if it is also underlined, and stops at any non-vertical element;
	       				// since j>0, index 0 is never examined.
	       				int j;
		        	   LayoutElement precPageObject	 = null;
					   for (j= index -1;j>0 ; j--)
					   {	      					
						   LayoutElement candidate=(LayoutElement)pageObjects.elementAt(j);
						   if   (candidate.isBlock() || candidate.isFixed()) 
							   {	          
				         			if   (candidate.getPageSettings().getShape().isUnderlined())
	           		    				{
	           	    	    				precPageObject=candidate;
	           		    				}
				    	   			break;
	           		    		}
					   		else if (!candidate.isVertical())	    {
										break ;
	    		    						}										
				    }            	      
					if (precPageObject !=null)
				    	{    	          
 	          			int precPageObjectX= precPageObject.getXOffset()+precPageObject.getWidth();
 	          			// nb starts as the pixel gap between the preceding element's right edge
 	          			// and this element's left edge; nothing is drawn when they touch or
 	          			// overlap.
 	          			int nb = currentPageObject.getXOffset() - precPageObjectX ;	          			
 	          			if (nb>0)
	          			{
     	          			Logger2.logIf(Logger2.LEVEL_ERROR,!(nb>=0),"error");
	          				int precPageObjectY= 0;
	          				TextState tmpState ;
	          				if (precPageObject.isBlock())
	          				{
	          					// A preceding block is a WordElement, so its last text state and
	          					// last line's y are used, placing the blanks where that block
	          					// ends.
	          					tmpState = ((WordElement)precPageObject).getLastPosition();	          				
	          					precPageObjectY = ((WordElement)precPageObject).lastElementY();
	          				}
	          				else
	          				{
	          					tmpState = precPageObject.getFont();
	          					precPageObjectY=precPageObject.getYOffset();
	          				}
	          				// Converts the pixel gap to a blank count, so the font's getStart()
	          				// must be non-zero; a 13-pixel gap with getStart() 4 gives 13/4 = 3,
	          				// plus 1 = 4 blanks.
	          				nb= nb/tmpState.getFont().getStart();
	          				nb++;
	          				if (nb < 0){
	          					Logger2.log(Logger2.LEVEL_ERROR,"negative number of blanks on the line: must be impossible");
	          					nb=0;	          					
	          				}
	          		        TextElement space = new TextElement(nb, 
	          				        tmpState);
	          				// The blanks take the book position of the element they follow.
	          				space.setBookPosition(precPageObject.getBookPositionChecked());
	          		        WordElement spaceElement = new WordElement(space);
	          	        
	          		        spaceElement.setXOffset(precPageObjectX);
	          		        spaceElement.setYOffset(precPageObjectY);
	          		        spaceElement.draw(g,xOffset,yOffset);	          			
     	          		}     	          	
				    }	          
                }
			//pattern if element is boxed
			   if ( currentPageObject.getPageSettings().isInverted()) {
				   					// nextElt is reused here to hold the preceding inverted
				   					// element, or null if none is found.
				   					nextElt = null;
							 	int j;
				    	   		for (j= index -1;j>0 ; j--)
				    	   		{	      					
					    	   		LayoutElement candidate=(LayoutElement)pageObjects.elementAt(j);
					    	   		if   (candidate.isBlock() || candidate.isFixed()) 
					    	   		{	          
						    	   		if  (candidate.getPageSettings().isInverted())
	                		    				nextElt=candidate;	      
	                		    			// The break is reached for every block or fixed
	                		    			// candidate, inverted or not, so only the nearest one
	                		    			// is considered.
	                		    			break;
	                		    		}
	                		else if ( !candidate.isVertical()) 
						    	{
									break;
						    	}		             
					    	}            	      
						   	int desc=currentPageObject.getDescent();
						   	// The 1-pixel line sits half the descent below the element's y,
						   	// rounded up; a descent of 9 gives (9+1)>>1 = 5.
						   	int old=currentPageObject.getYOffset()+ ((desc+1)>>1);
						   	g.fillRect(xOffset +currentPageObject.getXOffset() ,yOffset+ old,currentPageObject.getWidth(),1);
						   	// The gap is bridged only when both elements share a bottom edge (y
						   	// plus descent), which stands for being on the same line.
						   	if (nextElt!=null)
						   		if ((nextElt.getYOffset()+nextElt.getDescent()) ==(currentPageObject.getYOffset()+currentPageObject.getDescent()) )//c'est sur la meme ligne ??
						      	{
									int oldNext=nextElt.getXOffset()+nextElt.getWidth();
									int dx=currentPageObject.getXOffset()-oldNext;
									g.fillRect(xOffset +oldNext ,yOffset+ old,currentPageObject.getXOffset() - oldNext,1);
									Logger2.logIf(Logger2.LEVEL_ERROR,!(dx>=0),"error");
						      	}
				    }
	       }
				   
			    // The element itself is drawn last, over any bridge drawn for it.
			    currentPageObject.draw(g,xOffset,yOffset);
		   		}
   }
   

   /**
    * Groups elements beginIndex to endIndex into rectangles offset by xOffset and yOffset. Leading
    * and trailing vertical elements are trimmed first. A block opens at a non-separator element;
    * while it is open, only image elements extend it, other elements are skipped, and a separator,
    * the end of the range, or an image starting below the block's bottom closes it. Out-of-range
    * or inverted indexes give an empty vector.
    */
   public static Vector computeBlocks(Vector pageObjectsVect, int beginIndex, int endIndex, int xOffset, int yOffset)
   {
    int begin = beginIndex;
    int end = endIndex;
    LayoutElement currentPageObject;
    
    int previousBottom = 0;
    int previousPosition = 0;
    int previousWidth = 0;
    int previousTop = 0;
	int previousHeight = 0;
    int currentBottom = 0;
    int currentPosition = 0;
    int currentWidth = 0;
    int currentTop = 0;
    int currentHeight = 0;  
	
	boolean open = false; 
    Vector pageObjects=pageObjectsVect;
    Vector blocks = new Vector();
    if (begin < 0 || begin >= pageObjects.size()
    	|| end < 0 || end >= pageObjects.size()
    	|| end < begin){
    	Logger2.log(Logger2.LEVEL_ERROR,"must not be");
    return blocks;
    }

    while (begin < pageObjects.size())
    	if (!((LayoutElement)pageObjects.elementAt(begin)).isVertical()) 
    		 break;
    	
    	else begin ++;

    if (begin >= pageObjects.size()) return blocks;

    // The first kept element is never trimmed here, even if vertical, because end stops at begin.
    while (end > begin) 
    	if (((LayoutElement)pageObjects.elementAt(end)).isVertical())
      		 end--;
    	else  break;

   // Runs one step past end so that a null element closes a block still open at the end.
   while (begin <= end +1)
   {
	  if (begin <= end)
		  currentPageObject = (LayoutElement)pageObjects.elementAt(begin);
      else
    	  currentPageObject = null;
      
      if (open)
      {
    	  
    	  boolean close = false;
    	  if (currentPageObject == null)
    		  {
    		  	close = true;
    		  }
    	  else if (currentPageObject.isSeparator())
    		  {
    		  	close = true;
    		  }
    	  else if (currentPageObject.isImage())
    	  {
    		  if (currentPageObject.getYOffset() > previousBottom)
    		  {
    			  close = true;
    		  }
    	  }
		  else 
		  {
			  begin++;
			  continue;
		  }
    	  // No increment on close, so the same element is processed again in the closed state and
    	  // may open the next block.
    	  if (close == true)
    	  {
		      open = false; 
		      blocks.addElement(new Rect(xOffset+previousPosition,  yOffset+previousTop, previousWidth , previousHeight));
		      	
    	   continue;
    	   }
   
		  // Extending keeps the deepest bottom, the highest top and the tallest height, but the
		  // width is set to the latest image's right edge minus the block's left x.
		  currentBottom = currentPageObject.getYOffset()+currentPageObject.getDescent();
		  if (currentBottom >= previousBottom)
		  	 previousBottom = currentBottom;
			
		  if (currentPageObject.getYOffset() < previousTop)
				 previousTop = currentPageObject.getYOffset();
			  
		  int dh = previousBottom - previousTop;
			  if (dh > previousHeight)
			  	previousHeight = dh;
		currentWidth = currentPageObject.getXOffset()+currentPageObject.getWidth() - currentPosition;
		previousWidth  =  currentWidth; 

	  }
    
      else
      {
    	  if (currentPageObject == null)
    		  break;
    	  
    	  if (currentPageObject.isSeparator())
    	  {
      		  
    		  // Zeroing currentWidth makes the next block take its top from its own first element
    		  // rather than from the previous block's bottom.
    		  begin ++;
			  currentWidth = 0;
    		  continue;
    	  }
      
    	  open = true;
      
		  currentPosition  = currentPageObject.getXOffset();
		  // After a block without a separator between, the next one starts at the previous bottom,
		  // so the rectangles stack without gaps. First element at y 20 with descent 15 gives top
		  // 20, bottom 35 and height 15.
		  if (currentWidth == 0)
			  currentTop = currentPageObject.getYOffset();
			  else
		  	currentTop = previousBottom;
		  currentWidth = currentPageObject.getWidth();
		  currentBottom = currentPageObject.getYOffset()+currentPageObject.getDescent();
		  currentHeight = currentBottom-currentTop;
		  	 
		  previousBottom = currentBottom;
		  	previousPosition = currentPosition;
		  	previousWidth  =  currentWidth;
		  	previousTop  =  currentTop;
		  	previousHeight = currentHeight;
		  
      }
      
      begin++;
     }
     return blocks;  
     
   }
 
   /**
    * Each LineMetrics supplies a book-position interval through its ascent and descent;
    * findElementRange maps it to element indexes, and the factory's decoration for that range is
    * drawn only when both ends were found. flag selects the pass, as in drawPageWithSize.
    */
   void drawAnnotations(Graphics g, int xOffset, int yOffset, Vector annotations, boolean isMarked, int flag){
      if (annotations == null) return;
    // draw 
      for(int i = 0; i < annotations.size(); i ++){
         LineMetrics m = (LineMetrics)annotations.elementAt(i);
         Range2 r = new Range2(m.getAscent(), m.getDescent());
         Range2 range = findElementRange(elements,r);
         Logger2.log(Logger2.LEVEL_DEBUG,"drawAnnotations begin:"+range.start+" end:"+range.end+" x:"+xOffset+" y:"+yOffset);
         SerializerContext deco=annotationFactory.createDecoration(range.start,range.end,elements,m.getAlignment());
         if (range.start >= 0 && range.end >= 0)
         {
    	   deco.setNoteNumber(m.getIndent());
           deco.draw(g, xOffset, yOffset,isMarked,flag);
         }
      }
   }

   /**
    * Returns the book position of the first image element; if a separator comes first, its table
    * is asked for the row at element 0's book position instead, and -1 means neither was found.
    */
   int getFirstPosition(){
      int n = elements.size();
      LayoutElement elt;   
      for(int i = 0; i < n; i++) {
         elt = (LayoutElement)elements.elementAt(i);
         if(elt.isImage())
            return elt.getBookPosition();
         else if (elt.isSeparator()){
            LayoutElement lastElt = (LayoutElement)elements.elementAt(0);
            TableElement tableElement = (TableElement)elt;   
            return tableElement.getTable().findRowByY(lastElt.getBookPosition());
         }
      }
      return -1;
   }

   /**
    * An area that already has an end is shifted by start; an open one (end -1) just gets start as
    * its first index.
    */
   static void addArea(Vector activeAreas, Annotation area, int start){
      if (area.getEnd() != -1)
         area.shiftStart(start);
      else
         area.setStart(start);
      activeAreas.addElement(area);
   }
   
   /**
    * The area counts as closed when every element from its start to lastPageObjectIndex is empty
    * or vertical, that is, when it covers no content. An open area of that type must exist, as
    * closeArea checks first.
    */
   static boolean isAreaClosed(Vector elements, int areaType, Vector pageObjects, int lastPageObjectIndex){
      boolean areaClosed = true;
      
      Annotation areaCandidate = findOpenArea(elements, areaType);
      for( int i = areaCandidate.getStart(); i <= lastPageObjectIndex; i ++){
         LayoutElement p = (LayoutElement)pageObjects.elementAt(i);
         if (!p.isEmpty() && !p.isVertical())
            areaClosed = false;
      }
      return areaClosed;
   }
 
   /**
    * Returns true when there is nothing to close, or when the open area covered content, in which
    * case it is ended at lastPageObjectIndex; an area with no content is removed and false is
    * returned.
    */
   static boolean closeArea(Vector elements, int areaType, Vector pageObjects, int lastPageObjectIndex){
      
      if (elements.isEmpty())
         return true;
      
    // find open area, close it and return false if there was no text
      Annotation area = findOpenArea(elements, areaType);
      if (area == null)
         return true;
      if (!isAreaClosed(elements, areaType, pageObjects, lastPageObjectIndex)){
         // Clears only the bit of value 2, so flags 7 become 5.
         area.setFlags(area.getFlags() & ~2);      
         area.setEnd(lastPageObjectIndex);
         return true;
      }
      else {
         elements.removeElement(area);   
         return false;
      }
   }
   
         
   /**
    * An area is open while its end is -1; the last entry is tried first, since it is usually the
    * one being closed.
    */
   public static Annotation findOpenArea(Vector elements, int areaType){
      if (elements.isEmpty()) return null;   
    // quick check for last element
      Annotation lastElement = (Annotation)elements.lastElement();
      
      if (lastElement.getRawType() == areaType && lastElement.getEnd() == -1) return lastElement;   
     
     
      else
         return findLastOpenArea(elements,areaType);   
   }
 
   /**
    * Scans from the second-to-last entry down to index 0, since the caller has already checked the
    * last one; a vector of one entry yields null.
    */
   private static Annotation findLastOpenArea(Vector elements, int areaType){
      int i = elements.size()-1;
      boolean findArea = false; // area of the correct type found
      while (i > 0 && findArea == false){
         i--;            
         findArea = ((Annotation)elements.elementAt(i)).getEnd() == -1 &&
                     ((Annotation)elements.elementAt(i)).getRawType() == areaType;
      }                
      // i never goes below 0 in the loop, so this check always holds.
      Logger2.assertTrue(i>=0,"No Non Ended area --> internal bug");
      if (!findArea) return null;
      else return (Annotation)elements.elementAt(i);
   }
    
   /** 
    * Computes the two indexes within the list of layout elements that limit the given page decoration.
    */
   
   protected static Range2 findElementRange(Vector pageObjects, Range2 range){
      Range2 result = new Range2(-1, -1);
      Logger2.assertTrue(pageObjects !=null,"error pageObjects is null");
      if (pageObjects==null) return result; // should never happend 
      if ( range.start==range.end) range.start--;// the decoration interval (for the title) is 0 -> 0 while the interval of the first word should be 0 -> first char 
      int pageObjectsSize=pageObjects.size();
      LayoutElement nextElt = null;
      int nextEltPageObjectPosition = 0, previousEltPageObjectPosition = 0;

      Logger2.assertTrue(range.start<=range.end,"error deco begin > end");
      int i=0;
      if (pageObjectsSize>0)
      {
    	  nextElt= (LayoutElement)pageObjects.elementAt(0);
          previousEltPageObjectPosition = nextElt.getBookPosition();	
      }
      for(; i<pageObjectsSize; i++){
          nextElt = (LayoutElement)pageObjects.elementAt(i);
          
          if (nextElt.isSeparator()){
              TableElement table = (TableElement)nextElt;
              // A table whose width and checked position enclose the interval stops the search
              // with no decoration.
              if (table.getTableWidth() <= range.start && table.getBookPositionChecked() >= range.end)
            	  return result; // complete table is selected so should be no decoration
          }

          // Despite the names, nextEltPageObjectPosition holds the preceding element's position
          // and previousEltPageObjectPosition the current one's; for index 0 both are element 0's.
          nextEltPageObjectPosition =  previousEltPageObjectPosition;
          previousEltPageObjectPosition = nextElt.getBookPosition();
          
          if (nextEltPageObjectPosition > range.end)
          {
        	  break; 
          }
          // start is the first element positioned after range.start. For positions 0,5,10,15,20
          // and interval 3 to 17, start is 1.
          if (previousEltPageObjectPosition > range.start)
          {
        	  result.start=i;
        	  break;
          }
      }
      if (result.start < 0)
    	  return result;
      
      result.end=result.start;
	      
	  // end is the last index, starting from start, whose checked position is at most range.end;
	  // for the example above, positions 5, 10 and 15 qualify, so end is 3. It stays equal to
	  // start if the first element is already past range.end.
	  for(; i<pageObjectsSize; i++){
          nextElt = (LayoutElement)pageObjects.elementAt(i); 
          int posElt= nextElt.getBookPositionChecked();

	      if ( posElt <= range.end) 
	         result.end = i;
          if (posElt > range.end){
              break;
          }      
	  	}
	      
	  return result;
   }	   

   /**
    * Scrolls the page up by offset: line tops and element y values are shifted, and lines that
    * then fit within height are removed together with their elements. Areas, notes and line
    * indexes are re-indexed to match. Returns the book position where the remaining content ends
    * and drops the cached begin tag stack.
    */
   public int trimBefore( int offset, int height)
   {  
	   Vector lostNotes = new Vector();
      int 	prevIndex, removed =0;
	  prevIndex = 0;
      int 	prevInsertionIndex = -1;
      
      for(int i = 0; i < lineBreaks.size(); i++) {
         TextLine currentBreak = (TextLine)lineBreaks.elementAt(i);
         currentBreak.setStartPosition(currentBreak.getStartPosition()-offset);
         // Walks the elements of line i, from the previous line's nextLineIndex up to its own.
         for (int j = prevIndex; j >= 0 && j < currentBreak.getNextLineIndex() && j < elements.size(); j++)
         {
             LayoutElement p = (LayoutElement)elements.elementAt(j);
             p.setYOffset(p.getYOffset()-offset);
             if (p.isSeparator()){
                 TableElement t = (TableElement)p;
                 // A table that moves to its next screen resets the line's height and, when rows
                 // precede the visible ones, the line's top and the first element's position and
                 // font.
                 if (t.advanceToNextScreen()) {
                	 currentBreak.setEndPosition(t.getDescent());
                     if (t.hasPreviousLines()){
                         int firstLine = t.getFirstLineDisplayed();
                         currentBreak.setStartPosition(t.getYOffset());
                         LayoutElement firstElement=(LayoutElement)elements.firstElement();
                         firstElement.setBookPosition(t.getLineStartAt(firstLine));
                         firstElement.setFont(t.getFont());
                     }
                 }
             }
         }
         
         // The elementCount is added to the pixel sum; for start 10, end 20, count 3 and height
         // 40, 33 is within 40 and the line is removed.
         if ( currentBreak.getStartPosition() + currentBreak.getEndPosition() + currentBreak.getElementCount() <= height)
         {
         	prevInsertionIndex = currentBreak.findPreviousIndex(elements); 
         	lineBreaks.removeElementAt(i);
         	// Steps back so the line that moved into slot i is not skipped.
         	i--;
         }
         prevIndex = currentBreak.getNextLineIndex();
      }
      
      // Element 0 alone is never trimmed, since prevInsertionIndex must exceed 0.
      if (prevInsertionIndex > 0)
      {
    	positionMap=null; // reset the position list, it's not valid aynmore
  	    LayoutElement prev = (LayoutElement)elements.elementAt(prevInsertionIndex);
         for (int k = 0; k <= prevInsertionIndex; k++){
            LayoutElement p = (LayoutElement)elements.elementAt(0);
            elements.removeElementAt(0);
            removed++;
            // Empty elements are taken to be AnnotationHolders; a note whose area ends inside the
            // removed range is dropped from links, and one reaching past it is kept so it can be
            // reinserted.
            if (p.isEmpty())
            {
            	if ( ((AnnotationHolder)p).annotation.getEnd() <= prevInsertionIndex)
            		links.removeElement(((AnnotationHolder)p).annotation);
            	else if ( ((AnnotationHolder)p).annotation.getEnd() > prevInsertionIndex)
            			lostNotes.addElement(p);
            }
         }
         int prevPso = prev.getBookPositionChecked();
         TextState prevFont = prev.getFont();
         // The new first element is the type-6 BoxStyle that reinit and the constructor expect,
         // carrying the last removed element's font and position; removed is decremented because
         // it adds one element back.
         elements.insertElementAt(new BoxStyle(6,prevFont, prevPso), 0);
         removed--;
         
         // correct area index
         int firstTableIndex = -1;
         LayoutElement firstTable = null;
     	for(int k = 0; k < elements.size(); k++) {
     	 	LayoutElement elt =(LayoutElement)elements.elementAt(k);
     	 	if (firstTableIndex == -1 && elt.isImage()){
     	 		firstTableIndex = k;
     	 		firstTable = elt;
     	 		break;
     	 	}
     	}

        // Worked example: four removed, one marker inserted (removed 3), one lost note gives a
        // shift of -3 + 1 = -2, and after the note is reinserted removed is 2, so line indexes
        // also shift by -2.
        for(int k = 0; k < links.size(); k++){  
           Annotation area = (Annotation)links.elementAt(k);
           area.setStart(area.getStart()-removed + lostNotes.size());
           area.setEnd(area.getEnd()-removed+ lostNotes.size());
       
        }
        for(int k = 0; k < lostNotes.size(); k++){  
            AnnotationHolder note = (AnnotationHolder)lostNotes.elementAt(k);
            // firstTable must exist whenever lostNotes is non-empty, since notes are reattached at
            // the first image element.
            note.setFont(firstTable.getFont());
            note.setBookPosition(firstTable.getBookPositionChecked());
            note.annotation.setStart(firstTableIndex);
            elements.insertElementAt(note, firstTableIndex);
            removed--;
        }
        
         for(int k = 0; k < lineBreaks.size(); k++){  
            TextLine tl = (TextLine)lineBreaks.elementAt(k);
            tl.setNextLineIndex(tl.getNextLineIndex()-removed);
            
        }
      }
   
      // find end position
      int result = -1;
      // With no lines left, the page's begin position is returned, which is -1 when the page is
      // empty.
      if (lineBreaks.size() > 0) {
         TextLine previousBreak = (TextLine)lineBreaks.lastElement();
      
         if (previousBreak.hasArea())
            result = previousBreak.getArea().getLastLineEnd();
         else
            result = ((LayoutElement)elements.elementAt((previousBreak.getNextLineIndex()-1))).getBookPositionChecked();
      }
      else
         result = getBeginPosition();
      // The first element may have changed, so getBeginTagStack must snapshot again.
      beginTagStack = null;
      return result;                    
   }  

   /**
    * @param index the position in the pages (history for a given view)
    * @return the position retrieved, or -1 if there is no known position at this index
    */
	public int getPosition(int index) {
	    int position=-1;
		buildPositions();
		// A negative index maps to the page's begin position; an index past the map gives -1.
		if(positionMap!=null && index<positionMap.length) {
			if(index<0) {
				position = getBeginPosition();
			} else {
				position = positionMap[index];
			}
		}
		return position;
	}
	
	/**
	 * Computes the different positions that users may reference, using the position map.
	 */
	private void buildPositions() {
		// Cached until reset or trimBefore nulls positionMap.
		if(positionMap != null) {
			return;
		}
		// the positions array will store the positions in the document
		int prevIndex=0, realPosition=0;
        int pageObjectsSize=elements.size();

		// used to store the different positions before affecting them to the positionMap
		Vector positions = new Vector();
		
	    for(int i = 0; i < lineBreaks.size(); i++) {
	        TextLine h = (TextLine)lineBreaks.elementAt(i);
	        int nextIndex = h.getNextLineIndex();

	         // Each table in the line contributes one position per displayed row: its layout width
	         // for that row, or its last line end for the final row of a table with no further
	         // lines.
	         for (int j = prevIndex; j >= 0 && j < nextIndex && j < pageObjectsSize ; j++) {
	            LayoutElement elt = (LayoutElement)elements.elementAt(j);
	            if (elt.isSeparator()){
	                TableElement t = (TableElement)elt;
	                for (int row=t.getFirstLineDisplayed(); row<=t.getLastLineDisplayed(); row++) {
	                	if(row == t.getLastLineDisplayed() && !t.hasNextLines()) {
	                		positions.addElement(new Integer(t.getLastLineEnd()));
	                	} else {
	                		positions.addElement(new Integer(t.getLineLayoutWidth(row)));
	                	}
	                }
	            }
	        }

	         // A line ending a paragraph adds the position of its last content element, chosen by
	         // findPreviousIndex, which skips a trailing vertical or empty element.
	         if (h.endsParagraph() )//paragraph end
	         {
	        	int endLineIndex = h.findPreviousIndex(elements); 
	        	LayoutElement endLine = (LayoutElement)elements.elementAt(endLineIndex);
	        	int posLineEnd = endLine.getBookPositionChecked();
             	positions.addElement(new Integer(posLineEnd));
	         }
	         prevIndex = nextIndex;
	 	}

	    // now store the result in the definitive array
	    positionMap = new int[positions.size()];
	    for(int i=0; i<positions.size(); i++) {
	    	positionMap[i] = ((Integer)positions.elementAt(i)).intValue();
	    }

	}

	public int getPositionCount() 
	{
	    int count=-1;
	    // buildPositions always assigns the map, so the count is its length.
	    buildPositions();
	    if(positionMap != null) {
	    	count=positionMap.length;
	    }
	    return count;	    
	}

 
	/**
	 * Shared layout state for the page; both fields are cleared on construction.
	 */
	static class PageState{
   	/**
   	 * resize calls resetCurrentLayout on this when the page size changes.
   	 */
   	TableLayout renderer=null;
      boolean ready=false;
      		
      public PageState() {
   		reset();
	   	}
   
      public void reset()
      {
	      renderer=null;
	      ready=false;    	
      	}
   }
 }
