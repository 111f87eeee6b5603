/*
 * Converts a drawing path into a KFX value in one of two forms. The first is a flat number list of
 * commands and coordinates. The second applies when inline output is requested and the path
 * registry held in the context places the path in a bundle: a struct naming that bundle by id and
 * giving the path's index in it. The named form depends on the bundle's id having been set before
 * the call.
 */
package com.amazon.B.c.c.kvg;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.drawing.path.PathBundle;
import com.amazon.reflow.layout.drawing.path.PathRegistry;
import com.amazon.reflow.layout.drawing.path.PathSegment;
import com.amazon.B.c.c.serialization.SerializationContext;

import java.util.ArrayList;
import java.util.List;

public class PathSerializer {
	private SerializationContext context;

	public PathSerializer(SerializationContext context) {
		this.context = context;
	}

	public PropertyValueApi serializePath(Path2 path, boolean inline) throws CheckedLoggingException {
		PropertyValueApi kfxPath = null;
		// The context settings hold the path registry; when none is set, every path is written as
		// commands.
		PathRegistry pathRegistry = this.context.getSettings();
		PathBundle bundle = null;
		if (pathRegistry != null) {
			bundle = pathRegistry.getBundleOf(path);
		}
		// Both conditions are needed: a path in a bundle is still written as commands when inline
		// is false.
		if ((bundle != null) && (inline)) {
			kfxPath = serializeNamedPath(path, bundle);
		} else {
			kfxPath = serializeCommands(path);
		}
		return kfxPath;
	}

	private PropertyValueApi serializeCommands(Path2 path) {
		List<PropertyValueApi> mixedList = new ArrayList<PropertyValueApi>();

		List<PathSegment> segments = path.getSegments();
		PropertyFactory values = this.context.getValueFactory();
		for (PathSegment segment : segments) {
			// Each segment contributes its command type value followed by its coordinates; a
			// command value c with coordinates (10, 20) appends c, 10, 20 to the same flat list.
			float commandId = (float) segment.getCommand().getCommandTypeValue();
			mixedList.add(values.number((double) commandId));
			List<Double> coords = segment.getCoordinates();
			// A segment with null coordinates contributes only its command value.
			if (coords != null) {
				for (Double coordinate : coords) {
					mixedList.add(values.number(coordinate.doubleValue()));
				}
			}
		}
		return values.list(mixedList);
	}

	private PropertyValueApi serializeNamedPath(Path2 path, PathBundle bundle) throws CheckedLoggingException {
		PropertyFactory values = this.context.getValueFactory();
		PropertyListApi propertyList = values.newPropertyList(this.context.getBookStore());
		try {
			// The reader resolves this struct by looking up the bundle through the Name reference
			// and picking the path at Index.
			propertyList.put(values.property(KfxProperty.Name), values.reference(bundle.getId()));
			propertyList.put(values.property(KfxProperty.Index), values.number(bundle.indexOfPath(path)));
		} catch (KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_KVG_PATH_BUNDLE_FAILURE, e);
		}
		return values.struct(propertyList);
	}
}
