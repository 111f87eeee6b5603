/*
 * Turns a KVG-typed choice container into a KVG container object with one property-list entry per
 * layout node. createContainer walks the nodes in order and calls writeEntry for each. Path nodes
 * get their serialized path. Container nodes are serialized recursively and referenced by page id.
 * Pages for nested containers collect in pendingShapes during that walk and are appended as
 * sub-pages only after every entry has been added, so the entry loop must finish before the insert
 * loop. Transforms other than the identity are stored as a six-number matrix built by
 * writeTransform.
 */
package com.amazon.B.c.c.kvg;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.KvgContainerApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.book.layout.ContainerNode;
import com.amazon.book.layout.LayoutNode;
import com.amazon.book.layout.PathNode;
import com.amazon.content.serializer.ElementSerializer;
import com.amazon.content.serializer.SerializerFactory;
import com.amazon.B.c.c.serialization.PropertySerializer;
import com.amazon.B.c.c.serialization.SerializationContext;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class ContainerSerializer extends ElementSerializer {
	/**
	 * Nested container pages queued by writeEntry in the order their nodes are met;
	 * createContainer reads them once all entries exist.
	 */
	private List<Page> pendingShapes = new ArrayList();

	public ContainerSerializer(SerializationContext context, Container2 container) {
		super(context, container);
	}

	@Override
	public Page createContainer() throws CheckedLoggingException {
		// Any container type other than KVG yields null, so callers must cope with no page being
		// produced.
		if (this.container.getContainerType() != ElementType2.KVG) {
			return null;
		}
		// The cast relies on KVG containers being ChoiceContainer instances; any other class would
		// throw ClassCastException here.
		ChoiceContainer choiceContainer = (ChoiceContainer) this.container;
		try {
			KvgContainerApi c = this.context.getObjectFactory().getKvgContainer();
			for (LayoutNode node : choiceContainer.getNodes()) {
				PropertyListApi entry = writeEntry(node);
				// writeEntry returns null only for a null node, so null nodes are skipped instead
				// of being added as empty entries.
				if (entry != null) {
					c.add(entry);
				}
			}
			for (Page s : this.pendingShapes) {
				// Inserting at the current sub-page count appends, so nested pages keep their node
				// order; with two sub-pages already present the next goes to index 2, then 3.
				c.insertPage(s, c.getSubPages().size());
			}
			return c;
		} catch (KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE, e);
		}
	}

	private PropertyListApi writeEntry(LayoutNode node) throws CheckedLoggingException, KafException {
		if (node == null) {
			return null;
		}
		PropertyFactory values = this.context.getValueFactory();
		PropertyValueApi typePathValue = null;
		// Node attributes are serialized first, so the path or source, type and transform entries
		// put below land in the same list.
		PropertyListApi propertyList = new PropertySerializer(this.context).serializeProperties(node.getAttributes());
		if (node.getNodeType() == LayoutNode.NodeType.PATH) {
			PathNode pn = (PathNode) node;
			// Passing true lets PathSerializer emit a bundle name and index reference when the
			// path belongs to a registered bundle, instead of the raw command list.
			PropertyValueApi path = new PathSerializer(this.context).serializePath(pn.getPath(), true);
			propertyList.put(this.context.getProperty(KfxProperty.Path), path);
			typePathValue = values.symbol(KfxProperty.Shape, this.context.getBookStore());
		} else if (node.getNodeType() == LayoutNode.NodeType.CONTAINER) {
			Container2 nodeContainer = ((ContainerNode) node).getContainer();
			// The nested container is fully serialized by the serializer the factory picks; this
			// entry holds only a reference to its id, while the page itself waits in
			// pendingShapes.
			Page container = SerializerFactory.createSerializer(this.context, nodeContainer).serialize();
			PropertyValueApi externalKfxContainer = values.reference(container.getId());
			propertyList.put(this.context.getProperty(KfxProperty.Source), externalKfxContainer);
			this.pendingShapes.add(container);

			typePathValue = values.symbol(KfxProperty.Container, this.context.getBookStore());
		}
		propertyList.put(this.context.getProperty(KfxProperty.Type), typePathValue);
		// Identity transforms are left out, so an entry with no Transform property means no
		// transformation.
		if (!node.getTransform().isIdentity()) {
			propertyList.put(this.context.getProperty(KfxProperty.Transform), writeTransform(node.getTransform()));
		}
		return propertyList;
	}

	private PropertyValueApi writeTransform(AffineTransform transform) {
		double[] matrix = new double[6];
		// getMatrix fills the array in the order m00, m10, m01, m11, m02, m12, so a pure
		// translation by (5, 7) is written as [1, 0, 0, 1, 5, 7].
		transform.getMatrix(matrix);

		PropertyFactory values = this.context.getValueFactory();
		List<PropertyValueApi> list = new ArrayList();

		for (double d : matrix) {
			list.add(values.number(d));
		}
		return this.context.getValueFactory().list(list);
	}

	@Override
	public StyleEnums.ElementType2 getType() {
		return StyleEnums.ElementType2.KVG;
	}
}
