/*
 * Writes a drawing path bundle as a new KFX path bundle object. Each path is serialized as a raw
 * command list through PathSerializer and added in bundle order. The bundle is committed before it
 * is returned, so the caller can read its id and use it for named references.
 */
package com.amazon.B.c.c.kvg;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.drawing.path.PathBundle;
import com.amazon.B.c.c.serialization.SerializationContext;

public class PathBundleSerializer {
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	private final SerializationContext context;

	public PathBundleSerializer(SerializationContext context) {
		this.context = context;
	}

	public PathBundleApi writePathBundle(PathBundle bundle) throws CheckedLoggingException
	{
		PathBundleApi pathBundle = null;
		try
		{
			pathBundle = this.context.getObjectFactory().createPathBundle();

			PathSerializer pathSerializer = new PathSerializer(this.context);

			for (Path2 path : bundle.getPaths()) {
				// Passing false always produces the command list, so the bundle's members carry
				// the actual geometry that named references point into.
				PropertyValueApi pathNode = pathSerializer.serializePath(path, false);
				pathBundle.add(pathNode.unwrap());
			}
			// Commit runs only after every path has been added; a failure on any path skips it and
			// surfaces as the bundle-failure code.
			pathBundle.commit();
		}
		catch (KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_KVG_PATH_BUNDLE_FAILURE, e);
		}

		return pathBundle;
	}
}
