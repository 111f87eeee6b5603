package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.ModifiedContentSerializer;
import com.amazon.B.c.c.serialization.PropertySerializer;
import com.amazon.B.c.c.serialization.RubySerializer;
import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.c.c.serialization.SourceMapSerializer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.book.model.EntryChanges;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/**
 * Base class which handles creating an element, and assigning the style to the
 * element.  
 * <p>
 * Element/Style serialization is split apart.  This class handles the    
 * delegating to create the element and the assignment of the style. To handle 
 * Element-specific serialization there is a delegate serializer responsible for 
 * the Element only.
 *
 */
public abstract class ElementSerializer {
    
    protected final SerializationContext context;
    protected final Container2 container;
    // Timer
    protected static final TimingTracker timer = TimingTracker.getInstance();
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    public static final String SOURCE_ID_CONTENT_INFO = "SourceIdContentInfo";
    private final RubySerializer contentHandler;
    private SourceMapSerializer actionHandler;
    
    /**
     * Properties taken out of the style sheet and written as element properties instead.
     */
    private static final List<PropertyKey> SUPPORTED_STYLES = 
    		Collections.unmodifiableList(new ArrayList<PropertyKey>(){{
    		    add(PropertyKey.YJ_FIRST_LINE_STYLE);
        		add(PropertyKey.MAX_CROP_PERCENTAGE);
        		add(PropertyKey.BORDER_PATH);
        		add(PropertyKey.HEADER_OVERLAY);
        		add(PropertyKey.FOOTER_OVERLAY);
        		add(PropertyKey.SOURCE_ATTR_HEIGHT);
        		add(PropertyKey.SOURCE_ATTR_WIDTH);
        		add(PropertyKey.SOURCE_STYLE_HEIGHT);
        		add(PropertyKey.SOURCE_STYLE_WIDTH);
        		add(PropertyKey.LIST_START_OFFSET);
        		add(PropertyKey.SEMANTIC_HEADING_LEVEL);
    }});

    /**
     * 
     * @param context -SerializationContext
     * @param container - Container2
     */
    public ElementSerializer(SerializationContext context, Container2 container) {
        this.context = context;
        this.container = container;
        this.contentHandler = new RubySerializer(context);
    }
    
    /**
     * Attaches the serialized style sheet of the container to the target.
     * The given supported properties are left out of the style sheet while it is serialized.
     */
    protected void applyStyles(Page target, Map<PropertyKey, PropertyValue2> supportedProperties) throws CheckedLoggingException {
        final ViewSource ys = container.getStyleSheet();
        if (ys == null) return;
        // With no style entries, nothing is removed, serialized or attached.
        if (ys.getDescriptor().getKeys().size() == 0) return;
        
        final PropertyMap propertyMap = ys.getDescriptor();
        // Removes the supported keys so they stay out of the shared style; they are restored after
        // serialization, and skipping the restore would lose them from the source model.
        for (final PropertyKey pk : supportedProperties.keySet()) {
        	propertyMap.removeProperty(pk);
        }
        
        
        // Serialize the style without the supported properties; they are put back below
        StyleApi v_SerilaizedStyle = context.getSerializerState().serialize(ys);

        if(v_SerilaizedStyle != null)
        {
        	long v_st = System.nanoTime();
        	PropertyValueApi v_StyleProperty = context.getValueFactory().newSymbol(v_SerilaizedStyle.getId());
        	target.canAttach(context.getDefaultProperty(KfxProperty.Style), v_StyleProperty);
        	long v_end = System.nanoTime();
        	timer.accumulate(v_end - v_st, getClass(), "totalTime");
        }
        for (final PropertyKey pk : supportedProperties.keySet()) {
        	propertyMap.setProperty(pk, supportedProperties.get(pk));
        }
    }
    
    /**
     * Serializes the properties of the container, together with the given supported
     * style properties, and attaches them to the target.
     */
    protected void applyProperties(final Page target, final Map<PropertyKey, PropertyValue2> supportedProperties, final boolean imageLink) throws CheckedLoggingException, KafException {
        // Supported properties are added to the container's debug info map itself, so they persist
        // there after this call.
        final PropertyMap propertyMap = container.getDebugInfo();
        for (final Map.Entry<PropertyKey, PropertyValue2> entry : supportedProperties.entrySet()) {
        	propertyMap.setProperty(entry.getKey(), entry.getValue());
        }
        PropertyListApi v_propertyList = null;
        final PropertySerializer ser = new PropertySerializer(context, imageLink);
        
        // Tables with an annotation are serialized with their section, which needs the target.
        if(container.getContainerType() == ElementType2.TABLE && 
        		container.getDebugInfo().hasProperty(PropertyKey.ANNOTATION)) {
        	v_propertyList = ser.serializePropertiesWithSection(propertyMap,target);
        } else {
        	v_propertyList = ser.serializeProperties(propertyMap);
        }
        
        final long v_st = System.nanoTime();
        for( KafRegistry v_Key: v_propertyList.getKeys()) {
        	// Resource name and type are set by createContainer; copying them here would overwrite
        	// those values.
        	if( v_Key.getProperty() == KfxProperty.ResourceName || v_Key.getProperty() == KfxProperty.Type) {
        		continue;
        	}
        	target.canAttach(v_Key, v_propertyList.getValue(v_Key));
        }
        final long v_end = System.nanoTime();
        timer.accumulate(v_end - v_st, getClass(), "totalTime");
    }

    /**
     * Serializes the contained elements; the serialized children of a content list
     * are parented to its serialized container.
     * 
     * @param slContainer the containers to serialize
     * @return the serialized containers
     * @throws CheckedLoggingException 
     * @throws KafException 
     */
	public List<Page> serializeAll( List<Container2> slContainer ) throws CheckedLoggingException, KafException{
		// Recurses into content lists depth-first, so children are serialized before their parent.
		Validate.notNull(slContainer, "Input YJ StoryLine is null");
		List<Page> v_serializerobjs = new ArrayList<Page>();
        for ( Container2 container : slContainer ) {
        	Validate.notNull(container, "Input YJ Container is null");
			// Each child gets its own serializer from the factory but shares this context.
			final SerializationContext serializationContext = context;
    		final ElementSerializer v_serialize;
    		List<Page> v_childpages = new ArrayList<Page>();
    		if (container.getContainerId() == ContentKind.CONTENT_LIST) {
    			v_childpages = serializeAll(container.getChildren2());
    		}
			v_serialize = SerializerFactory.createSerializer(serializationContext, container);
			Page v_containerpage = v_serialize.serialize();
			
    		// Now properly parent all of these nodes to this container node
    		for (Page child : v_childpages) {
    			try {
					// Called on the parent page with each child, in the children's serialized
					// order.
					v_containerpage.setParent(child);
				} catch (KafException e) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_SDK_FAILURE,e);
				}
    		}
			v_serializerobjs.add(v_containerpage);
        }
        return v_serializerobjs;
    }
    
    private Map<PropertyKey, PropertyValue2> collectStyles(ViewSource v_ViewSource) {
		final Map<PropertyKey, PropertyValue2> v_supportedProperties = new HashMap<>();

    	// A container without a style sheet yields an empty map, so no properties are moved.
    	if (v_ViewSource == null) return v_supportedProperties;

    	final PropertyMap descriptor = v_ViewSource.getDescriptor();
    	// Only keys in SUPPORTED_STYLES are moved; insertion order of the result is not kept.
    	for (PropertyKey key : SUPPORTED_STYLES) {
    		if (descriptor.hasProperty(key)) {
    			v_supportedProperties.put(key, descriptor.getProperty(key));
    		}
    	}

    	return v_supportedProperties;
    }

    /**
     * Master process for serializing an element.  
     */
    public Page serialize() throws CheckedLoggingException, KafException {
        final Page v_container = createContainer();
        // Registered before styles and properties so later steps can look up this element's page.
        context.getNodeMap().put( container, v_container );
        boolean haveInternalLink = false;
        if(container.getContainerType().equals(ElementType2.IMAGE)) {
        	if(container.getDebugInfo().hasProperty(PropertyKey.LINK_TO)) {
        		 final Anchor entry = (Anchor) (container.getDebugInfo().getProperty(PropertyKey.LINK_TO).getReference());
        		// Only image links to an internal position are flagged; the image is recorded in
        		// the context storylines and the flag changes how properties are serialized.
        		if(entry.getPosition() == LinkType.INTERNAL_POSITION) {
	        	 	haveInternalLink = true;
	        	 	context.getStorylines().add((ImageContainer) container);
        		}
        	}
        }
        // Steps run in order: styles strip and restore the supported keys before properties add
        // them back into the debug info.
        Map<PropertyKey, PropertyValue2> v_supportedProperties = collectStyles(container.getStyleSheet());
        applyStyles(v_container, v_supportedProperties);
        applyProperties(v_container, v_supportedProperties, haveInternalLink);
        applyActions(v_container);
        applyAnnotations(v_container);
        applyContentInfos();
        return v_container;
    }

    /**
     * In this step we create the container object
     * 
     * @return Node -Container Node
     */
    public abstract Page createContainer() throws CheckedLoggingException ;
    
    /**
     * Returns the type written to the type field of an element
     */
    public abstract StyleEnums.ElementType2 getType();
    
    /**
     * To set the type field for an element
     * 
     * @param target
     * @param type
     */
    public void setType(Page target, StyleEnums.ElementType2 type) {
		target.canAttach(context.getDefaultProperty(KfxProperty.Type), context.getValueFactory().newType(type, context.getBookStore()));
    }
   
    /**
     * Processes the content for an  element
     * @throws CheckedLoggingException 
     * @throws KafException 
     * 
     */
	private void applyContentInfos() throws KafException, CheckedLoggingException {
		// Only content containers are processed
		if(container.getContainerId() != ContentKind.CONTENT) {
			return;
		}
		// A CONTENT container is assumed to be a TextHolder; ruby entries are built for each view
		// state in order.
		final List<ViewState> viewStates = ((TextHolder) container).getViewStates();
		for (ViewState vs : viewStates) {
			contentHandler.buildRubyEntries(vs);
		}
	}

	private void applyAnnotations(Page target) throws CheckedLoggingException{	
		final EntryChanges changeLog = container.getAttributedText().getChangeLog();
		
		// Nothing is serialized when no entries were added or removed.
		if((changeLog.getAddedEntries().size()+changeLog.getRemovedEntries().size()) == 0 ) {
			return;
		}
		
		ModifiedContentSerializer v_modContSerial = new ModifiedContentSerializer(target, changeLog, context);
		v_modContSerial.serialize();
			
	}
	private void applyActions(Page target) throws CheckedLoggingException {
		final AttributedText attributedText = container.getAttributedText();
		final List v_Anchorlist = attributedText.getRanges();
		// Null and empty range lists are both skipped; the action handler is then never created.
		if((v_Anchorlist == null) || v_Anchorlist.size() == 0) return;
		
		context.putContainerEntries(target, v_Anchorlist); 
		actionHandler = new SourceMapSerializer(context, target, attributedText);
		actionHandler.writeSourceOffsets();	
	}
	
} // ElementSerializer
