package com.amazon.content.serializer;

import com.amazon.B.c.c.serialization.SerializationContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.ConversionMessage;

import java.io.File;

/**
 * Base class to handle the common processing for plugin-based
 * serialization, including audio
 */
public abstract class PluginSerializer extends ElementSerializer {

	public PluginSerializer(SerializationContext context, Container2 container) {
		super(context, container);
	}

	@Override
	public Page createContainer() throws CheckedLoggingException {
		// Stays null if the factory call throws; the KafException handler then rethrows, so null
		// is never returned from that path.
		Page v_containerobj = null;
		try{
			v_containerobj = context.getObjectFactory().getContainer();
			// A null container is only logged, not thrown, so the canAttach call below would fail
			// with a NullPointerException instead of a CheckedLoggingException.
			if (v_containerobj == null) {
				LogUtil.log(new ConversionMessage(MessageCode.KCFSDKSERDES_SERIALIZER_CONTAINER_FAILURE).setArgs(new String[] {"SDK Plugin Container object could not be created" + container.getContainerType().toString()}));
			}
			// The plugin resource is built before any property is attached, so a failure in
			// buildPlugin leaves no half-filled container behind.
			ResourceApi v_pluginObj = buildPlugin(container);

			//gets the type Key struct id
			KafRegistry v_typeKfxKey = context.getProperty(KfxProperty.Type);
			//gets the plugin struct id
			long v_pluginSymId = context.getBookStore().getSymbolId( KfxProperty.Plugin.getValue());
			// The type field is set to the plugin symbol looked up by name in the book store, not
			// through setType.
			v_containerobj.canAttach(v_typeKfxKey,context.getValueFactory().newSymbol( v_pluginSymId));
			
			//gets the resource key struct id
			KafRegistry v_resKfxKey = context.getProperty( KfxProperty.ResourceName);
			//gets the struct id of Plugin Object
			long v_ResId = v_pluginObj.getId();
			// The resource name refers to the plugin resource by its symbol id, linking this
			// container to what buildPlugin returned.
			v_containerobj.canAttach(v_resKfxKey, context.getValueFactory().newSymbol( v_ResId));
		} catch(KafException e){
			throw new CheckedLoggingException(MessageCode.KCFSDKSERDES_SERIALIZER_CONTAINER_FAILURE,e,"SDK Plugin Container object could not be created for YJ Plugin Container",container.getContainerType().toString());
		}
		return v_containerobj;
	}

	/**
	 * Subclasses return the resource the container points to; returning a cached resource is
	 * allowed, since only its id is used.
	 */
	public abstract ResourceApi buildPlugin(Container2 v_YJcontainer) throws CheckedLoggingException, KafException;

	@Override
	public StyleEnums.ElementType2 getType() {
		return StyleEnums.ElementType2.Plugin;
	}
	/**
	* Matches the given plugin's dimensions to the ones passed to it by the adjacent resource
	* @param pluginObj
	* @param resourceObj
	* @throws KafException
	*/
	protected void copyDimensions(ResourceApi pluginObj, ResourceApi resourceObj) throws KafException {
		// Up the value of resource_width
		PropertyValueApi v_resouceWidth = resourceObj.get(context.getProperty( KfxProperty.ResourceWidth));
		// Only present dimensions are copied; a missing one leaves any existing value on the
		// plugin untouched.
		if( v_resouceWidth != null) {
			pluginObj.put(context.getProperty( KfxProperty.ResourceWidth), v_resouceWidth);
		}
	
		// Up the value of resource_height
		PropertyValueApi v_resoucreHeight = resourceObj.get(context.getProperty( KfxProperty.ResourceHeight));
		if( v_resoucreHeight != null) {
			pluginObj.put(context.getProperty( KfxProperty.ResourceHeight), v_resoucreHeight);
		}
	}

	/**
     * Returns the absolute path of the manifest file for the given resource name,
     * inside the "manifest" dir under the context's parent dir.
     * If the manifest dir does not exist it will create one with the name manifest
     *
     * @param resourceName The name of the resource
     * @return absolute path of the manifest file
     * @throws CheckedLoggingException 
     */
    protected String getManifestPath(String resourceName) throws CheckedLoggingException {

        // Obtaining the parent dir from context
        String parentDir = context.getParentDir();
        File manifestDirObj = new File(parentDir, "manifest");
        // Creation failure is logged but not thrown, so the returned path may point into a
        // directory that does not exist.
        if (!manifestDirObj.exists()) {
            if (!manifestDirObj.mkdirs()) {
            	LogUtil.log(new ConversionMessage(MessageCode.KCFSDKSERDES_SERIALIZER_CREATING_DIRECTORY_ERROR).setArgs(new String[] {"Unable to create manifest directory"}));
            }
        }
        // For resourceName "clip" the file is <parentDir>/manifest/clip.manifest.
        File manifestFileObj = new File(manifestDirObj, resourceName + "." + "manifest");
        return manifestFileObj.getAbsolutePath();
    }

}
