/*
 * Builds a choice container from the shape list of a page node laid out as KVG. Each property-list
 * entry becomes a layout node. A shape entry becomes a path node whose path PathDeserializer
 * decodes, either inline or from a bundle. A container entry becomes a container node filled by
 * deserializing the sub-page whose id matches its source. Each node then gets an optional affine
 * transform and its remaining properties through PropertyDeserializer, and is added to the
 * container in list order.
 */
package com.amazon.kvg.deserializer.path;

import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.book.layout.ContainerNode;
import com.amazon.book.layout.LayoutNode;
import com.amazon.book.layout.PathNode;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.document.deserializer.ContainerDeserializer;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyFactory;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums.RenderType;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.ElementFactory;
import com.amazon.sdk.deserializer.PropertyDeserializer;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

public class ShapeListDeserializer extends ContainerDeserializer {
  /**
   * The six entries of a 2D affine matrix, passed in list order to AffineTransform.setTransform as
   * m00, m10, m01, m11, m02 and m12.
   */
  private static final int TRANSFORM_MATRIX_SIZE = 6;

  public ShapeListDeserializer(DeserializationContext deserializationContext, Page page) throws CheckedLoggingException {
    super(deserializationContext, page);
  }

  @Override
  public Container2 createContainer() throws CheckedLoggingException {
          ChoiceContainer container = factory.createChoiceContainer();
    try {
      PropertyFactory pf = bookContext.getYjBook().getBackup();
      // A node with any other layout yields null, and the choice container created above is
      // dropped.
      if (node.getLayout() != RenderType.KVG) {
        return null;
      }

      KafRegistry shapeListKey = pf.getProperty(KfxProperty.ShapeList);
      PropertyValueApi shapeListValues = node.getItem(shapeListKey);

      for (PropertyValueApi value : shapeListValues.getListValue()) {
        PropertyListApi shapePropertyList = value.asPropertyList();

        // Entries that are not property lists are skipped and add no node.
        if (shapePropertyList == null) {
          continue;
        }

        container.addNode(deserializeShape(shapePropertyList));
      }

      return container;

    } catch (KafException e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE,
          e, node.getContainerType().name());
    }
  }

  private LayoutNode deserializeShape(PropertyListApi propertyList) throws KafException, CheckedLoggingException {
    if (propertyList == null) {
      return null;
    }

    PropertyFactory pf = bookContext.getYjBook().getBackup();

    // The type must name Shape or Container. A missing type, or any other name, fails the whole
    // shape list.
    PropertyValueApi shapeTypeProperty = propertyList.getItem(pf.getProperty(KfxProperty.Type));
    if (shapeTypeProperty == null || (KfxProperty.Shape != shapeTypeProperty.asPropertyName() &&
        KfxProperty.Container != shapeTypeProperty.asPropertyName())) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE,
          "Invalid type for a shape in a kvg shape_list");
    }

    LayoutNode layout = null;
    if (shapeTypeProperty.asPropertyName() == KfxProperty.Shape) {
      PathNode pathNode = factory.createPathNode();

      PropertyValueApi shapeProperty = propertyList.getItem(pf.getProperty(KfxProperty.Path));
      
      PathDeserializer pathDeserializer = new PathDeserializer(bookContext);
      Path2 path = pathDeserializer.deserializePath(shapeProperty);

      if (path != null) {
        pathNode.setPath(path);
      }

      layout = pathNode;

    } else if (shapeTypeProperty.asPropertyName() == KfxProperty.Container) {
      ContainerNode containerNode = factory.createContainerNode();

      PropertyValueApi containerId = propertyList.getItem(pf.getProperty(KfxProperty.Source));
      long id = containerId.getLongValue();
      // Every sub-page is checked against the source id. If none matches, the container node stays
      // empty; if several match, each is deserialized and the last one set is kept.
      for (Page fillType: node.getSubPages()) {
        if (fillType.getId() == id) {
          containerNode.setContainer(ElementFactory.createElement(fillType, bookContext).deserialize());
        }
      }

      layout = containerNode;
    } else {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_CONTAINER_FAILURE,
          "Could not deseerialize shape from shape_list");
    }

    // The transform is optional, but when present it must hold exactly six numbers.
    PropertyValueApi transformProperty = propertyList.getItem(pf.getProperty(KfxProperty.Transform));
    if (transformProperty != null) {
      AffineTransform transform = deserializeTransform(transformProperty);
      layout.setTransform(transform);
    }

    // The entry's properties are copied into the node's attributes only after the type-specific
    // setup and the transform.
    PropertyDeserializer propertyDeserializer = new PropertyDeserializer(bookContext);
    propertyDeserializer.deserializeProperties(propertyList, layout.getAttributes());

    return layout;
  }

  /**
   * For example, the values 2, 0, 0, 2, 10 and 5 give a transform that scales by 2 and then shifts
   * by (10, 5). It maps the point (1, 1) to (2·1 + 0·1 + 10, 0·1 + 2·1 + 5) = (12, 7).
   */
  private AffineTransform deserializeTransform(PropertyValueApi transform) throws KafException, CheckedLoggingException {
    List<PropertyValueApi> transformsItems = transform.getListValue();
    List<Float> floatTransforms = new ArrayList<>();

    for (PropertyValueApi x : transformsItems) {
      floatTransforms.add(x.getFloatValue());
    }

    if (floatTransforms.size() != TRANSFORM_MATRIX_SIZE) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_CONTAINER_FAILURE,
          "Invalid transform matrix in shape");
    }

    AffineTransform resultTransform = new AffineTransform();
    resultTransform.setTransform(
        floatTransforms.get(0),
        floatTransforms.get(1),
        floatTransforms.get(2),
        floatTransforms.get(3),
        floatTransforms.get(4),
        floatTransforms.get(5));

    return resultTransform;
  }
}
