/*
 * Static helpers over a tree of Container2 nodes. They decide whether a container would render
 * nothing, read style, debug-info and metadata properties, resolve direction and writing mode
 * through parent chains, and move containers between parents. The emptiness tests call each other
 * recursively: isInvisibleContainer tries each test in turn, and the box, text-list and list tests
 * call back into it for every child, so a whole subtree must be empty before its root counts as
 * invisible. Property lookups check a container's debug info first, then its style sheet, then its
 * context-free style, and the ancestor lookups repeat that for each parent up to the root. Static
 * fields are set when the class loads and are only read afterwards.
 */
package com.amazon.yj.container.util;

import annotations.ContentStyleSerializer;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.InlineContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.content.node.TextRange;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.book.factory.ValueFactory;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertySets;
import com.amazon.yj.style2.PropertySet;
import com.amazon.style2.CellSpan;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.constants.enums.TableVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

public class ContainerUtils
{
  private static final Logger2 logger  = MessageLoaderFactory.getInstance();
  /**
   * Built as an anonymous HashSet subclass whose instance initializer adds the three types, then
   * wrapped so it cannot be modified.
   */
  public static final Set<ElementType2> TEXT_LIKE_TYPES = Collections.unmodifiableSet(new HashSet<ElementType2>()
  {

    {
      add(ElementType2.TEXT);
      add(ElementType2.LIST_ITEM);
      add(ElementType2.TABLE_CAPTION);
    }
  });

  /**
   * The two color keys that hasVisibleBackground and hasTextBackgroundColor compare against the
   * value 4294967295 and against the parent's color.
   */
  private static final Set<PropertyKey> BACKGROUND_COLOR_PROPERTIES;
  public static final Set<PropertyKey> BORDER_STYLE_PROPERTIES;
  public static final Set<PropertyKey> MARGIN_PROPERTIES;
  /**
   * Mixes logical properties with plain keys. containsProperty matches the logical entries using
   * the writing mode and direction passed to it. hasBlockPropertyOverride checks keys against this
   * set.
   */
  public static final PropertySet BLOCK_PROPERTY_SET;
  static
  {
    BACKGROUND_COLOR_PROPERTIES = Collections.unmodifiableSet(new HashSet<PropertyKey>()
    {

      {
        {
          add(PropertyKey.TEXT_BACKGROUND_COLOR);
          add(PropertyKey.FILL_COLOR);
        }
      }
    });
    // The raw sets accept the keys unchecked. Each set is wrapped read-only once it is filled.
    Set params = new HashSet();
    params.add(PropertyKey.BORDER_STYLE_LEFT);
    params.add(PropertyKey.BORDER_STYLE_RIGHT);
    params.add(PropertyKey.BORDER_STYLE_TOP);
    params.add(PropertyKey.BORDER_STYLE_BOTTOM);
    BORDER_STYLE_PROPERTIES = Collections.unmodifiableSet(params);

    Set marginParams = new HashSet();
    marginParams.add(PropertyKey.MARGIN_LEFT);
    marginParams.add(PropertyKey.MARGIN_RIGHT);
    marginParams.add(PropertyKey.MARGIN_BOTTOM);
    marginParams.add(PropertyKey.MARGIN_TOP);
    MARGIN_PROPERTIES = Collections.unmodifiableSet(marginParams);

    BLOCK_PROPERTY_SET = new PropertySet();
    BLOCK_PROPERTY_SET.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_START);
    BLOCK_PROPERTY_SET.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_END);
    BLOCK_PROPERTY_SET.addLogicalProperty(LogicalProperty.PADDING_BLOCK_START);
    BLOCK_PROPERTY_SET.addLogicalProperty(LogicalProperty.PADDING_BLOCK_END);
    BLOCK_PROPERTY_SET.addKey(PropertyKey.YJ_BREAK_AFTER);
    BLOCK_PROPERTY_SET.addKey(PropertyKey.YJ_BREAK_BEFORE);
    BLOCK_PROPERTY_SET.addLogicalProperty(LogicalProperty.BLOCK_SIZE);
    BLOCK_PROPERTY_SET.addKey(PropertyKey.CLEAR);
    BLOCK_PROPERTY_SET.addKey(PropertyKey.BACKGROUND_IMAGE);
  }
  /**
   * Compared ignoring case with the RENDER debug property in isInlineRendered.
   */
  private static final String INLINE_RENDER_VALUE  = "inline";

  /**
   * Returns null both when there is no style sheet and when getDescriptor throws. The exception is
   * swallowed, so callers cannot tell the two cases apart.
   */
  public static PropertyMap getContainerStyle(Container2 container)
  {
    ViewSource style = container.getStyleSheet();
    if (style == null)
      return null;
    PropertyMap styleMap = null;
    try
    {
      styleMap = style.getDescriptor();
    }
    catch (Exception e)
    {
    }
    return styleMap;
  }

  /**
   * Style-sheet keys are checked before debug-info keys, and the first key found in
   * BLOCK_PROPERTY_SET for the given writing mode and direction returns true. A null map on either
   * side is skipped rather than treated as a failure.
   */
  public static boolean hasBlockPropertyOverride(Container2 container, WritingMode writingMode, Direction direction)
  {
    PropertyMap containerStyleMap = getContainerStyle(container);
    PropertyMap debugInfoMap = container.getDebugInfo();
    if (containerStyleMap != null)
    {
      for (PropertyKey key : containerStyleMap.getKeys())
      {
        if (BLOCK_PROPERTY_SET.containsProperty(key, writingMode, direction))
        {
          return true;
        }
      }
    }
    if (debugInfoMap != null)
    {
      for (PropertyKey key : debugInfoMap.getKeys())
      {
        if (BLOCK_PROPERTY_SET.containsProperty(key, writingMode, direction))
        {
          return true;

        }
      }
    }
    return false;
  }

  /**
   * True only when the container is a content list with exactly one child, and that child is a
   * TEXT container holding CONTENT, has only text inline nodes, and has no style or an empty one.
   * A null child list or any other child count gives false.
   */
  public static boolean isSingleTextContentList(ScrollableContainer container)
  {
    if ((container == null) || (!ContentKind.CONTENT_LIST.equals(container.getContainerId())))
    {
      return false;
    }
    List children = container.getChildren2();
    if ((children != null) && (container.getChildCount() == 1))
    {
      // The child is cast without a type check, so the child list must hold Container2 instances.
      Container2 child = (Container2)children.get(0);

      boolean hasNonText = hasNonTextChild(child);
      ViewSource style = child.getStyleSheet();
      if ((ElementType2.TEXT.equals(child.getContainerType())) && 
        (ContentKind.CONTENT.equals(child.getContainerId())) && (!hasNonText) && (
        (style == null) || (YjStyleUtils.isStyleEmpty(style))))
      {
        return true;

      }

      return false;
    }

    return false;
  }

  /**
   * Only TEXT containers holding CONTENT are inspected, and any other container reports false. The
   * cast requires such a container to be a ScrollableContainer. A null node list means no non-text
   * node.
   */
  private static boolean hasNonTextChild(Container2 container)
  {
    if (!(ElementType2.TEXT.equals(container.getContainerType())) || (ContentKind.CONTENT != container.getContainerId()))
    {
      return false;
    }
    List<Node2> nodes = ((ScrollableContainer)container).getNodes();
    if (nodes == null)
    {
      return false;
    }
    for (Node2 node : nodes)
    {
      if (node.getType() != InlineType.TEXT)
      {
        return true;
      }

    }

    return false;
  }

  public static boolean isInvisibleContainer(Container2 container, boolean checkStyle)
  {
    Validate.notNull(container, "Input container cannot be null");

    if (hasBackgroundImage(container))
    {
      return false;
    }
    if (isEmptyTextNode(container, checkStyle))
    {
      return true;
    }
    if (isEmptyBox(container, checkStyle))
    {
      return true;
    }
    if (isEmptyTableSection(container, checkStyle))
    {
      return true;
    }
    if (isEmptyTextContent(container, checkStyle))
    {
      return true;
    }
    if (isEmptyList(container))
    {
      return true;
    }
    if (isZeroSizeImage(container, checkStyle))
    {
      return true;
    }

    return false;
  }

  public static boolean isEmptyTableSection(Container2 container, boolean checkStyle)
  {
    Validate.notNull(container, "Input container cannot be null");
    if ((container.getContainerType() != ElementType2.TABLE_HEADER) && (container.getContainerType() != ElementType2.TABLE_FOOTER) && (container.getContainerType() != ElementType2.TABLE_BODY) && (container.getContainerType() != ElementType2.TABLE_ROW))
    {
      return false;
    }
    if ((checkStyle) && (hasVisibleBackground(container, container.getStyleSheet())))
      return false;
    if ((container.getContainerType() == ElementType2.TABLE_BODY) && (container.getChildCount() == 0))
      return true;
    if (container.getContainerId() == ContentKind.EMPTY)
    {
      return true;
    }
    return false;
  }

  /**
   * Only BOX, TEXT and IMAGE containers are considered. The presence of the BACKGROUND_IMAGE key
   * is enough, whatever its value.
   */
  public static boolean hasBackgroundImage(Container2 container)
  {
    if ((container.getContainerType() != ElementType2.BOX) && (container.getContainerType() != ElementType2.TEXT) && (container.getContainerType() != ElementType2.IMAGE))
    {
      return false;
    }
    ViewSource style = container.getStyleSheet();
    if (style == null)
      return false;
    PropertyMap styleMap = style.getDescriptor();
    if ((styleMap != null) && (styleMap.hasProperty(PropertyKey.BACKGROUND_IMAGE)))
      return true;
    return false;
  }

  /**
   * The EMPTY id counts as empty. Any id other than CONTENT_LIST, such as CONTENT, counts as not
   * empty. A content list is empty when it has no children, or when every child is invisible with
   * style checks on.
   */
  public static boolean isEmptyList(Container2 container)
  {
    Validate.notNull(container, "Input container cannot be null");
    if ((container.getContainerType() != ElementType2.LIST) && (container.getContainerType() != ElementType2.LIST_ITEM))
    {
      return false;
    }
    if (container.getContainerId() == ContentKind.EMPTY)
    {
      return true;
    }
    if (container.getContainerId() != ContentKind.CONTENT_LIST)
    {
      return false;
    }
    // An empty child list counts as empty without inspecting anything further.
    if ((container.getContainerId() == ContentKind.CONTENT_LIST) && (container.getChildren2().size() <= 0))
    {
      return true;
    }
    for (Container2 child : container.getChildren2())
    {
      if (!isEmptyBlockDeep(child))
      {
        return false;
      }

    }

    return true;
  }

  public static boolean isEmptyBlockDeep(Container2 container)
  {
    return isInvisibleContainer(container, true);
  }

  public static boolean isZeroSizeImage(Container2 container, boolean checkStyle)
  {
    Validate.notNull(container, "Input container cannot be null");
    if (container.getContainerType() != ElementType2.IMAGE)
    {
      return false;
    }
    if (hasBackgroundImage(container))
    {
      return false;
    }
    if (checkStyle)
    {
      if (hasVisibleFill(container.getStyleSheet()))
      {
        return false;
      }
    }

    ViewSource style = container.getStyleSheet();
    if (style == null)
      return false;
    PropertyMap styleMap = style.getDescriptor();
    PropertyValue2 width = styleMap.getProperty(PropertyKey.WIDTH);
    PropertyValue2 height = styleMap.getProperty(PropertyKey.HEIGHT);
    // An absent dimension counts as positive. The result is false only when both dimensions are
    // absent or greater than zero.
    if (((width == null) || (width.getMeasure().getValue() > 0.0D)) && ((height == null) || (height.getMeasure().getValue() > 0.0D)))
    {
      return false;
    }

    return true;
  }

  public static boolean isEmptyBoxDeep(Container2 container)
  {
    return isEmptyBox(container, true);
  }

  public static boolean isEmptyBox(Container2 container, boolean checkStyle)
  {
    Validate.notNull(container, "Input container cannot be null");
    if (container.getContainerType() != ElementType2.BOX)
    {
      return false;
    }

    if ((checkStyle) && (hasVisibleBackground(container, container.getStyleSheet())))
    {
      return false;
    }
    if (container.getContainerId() == ContentKind.EMPTY)
    {
      return true;
    }
    if (container.getContainerId() != ContentKind.CONTENT_LIST)
      return false;
    List<Container2> children = container.getChildren2();
    if (children == null)
    {
      return true;
    }
    for (Container2 child : children)
    {
      if (!isInvisibleContainer(child, checkStyle))
      {
        return false;
      }

    }

    return true;
  }

  public static boolean isEmptyTextContentDeep(Container2 container)
  {
    return isEmptyTextContent(container, true);
  }

  public static boolean isEmptyTextContent(Container2 container, boolean checkStyle)
  {
    Validate.notNull(container, "Input container cannot be null");
    if ((container.getContainerType() != ElementType2.TEXT) || (container.getContainerId() != ContentKind.CONTENT))
    {
      return false;
    }
    if (hasBackgroundImage(container))
    {
      return false;
    }
    if (checkStyle)
    {
      if (hasTextBackgroundColor(container.getStyleSheet()))
      {
        return false;
      }
      for (ViewState viewState : ((ScrollableContainer)container).getViewStates())
      {
        if (hasTextBackgroundColor(viewState.getSource()))
        {
          return false;
        }
      }
    }

    // A null node list counts as empty content.
    List<Node2> nodes = ((ScrollableContainer)container).getNodes();
    if (nodes == null)
    {
      return true;
    }
    for (Node2 node : nodes)
    {
      // Any inline container or other non-text node makes the content visible, whatever it holds.
      if (node.getType() != InlineType.TEXT)
      {
        return false;
      }
      if (!isBlankString(((TextNode2)node).getText()))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Handles TEXT containers that hold child containers. The EMPTY id is empty, and a content list
   * is empty when all its children are invisible. The CONTENT id returns false here;
   * isEmptyTextContent handles that case.
   */
  public static boolean isEmptyTextNode(Container2 container, boolean checkStyle)
  {
    Validate.notNull(container, "Input container cannot be null");
    if (container.getContainerType() != ElementType2.TEXT)
    {
      return false;
    }
    if (container.getContainerId() == ContentKind.EMPTY)
    {
      return true;
    }
    if (container.getContainerId() != ContentKind.CONTENT_LIST)
      return false;
    List<Container2> children = container.getChildren2();
    if (children == null)
    {
      return true;
    }
    for (Container2 child : children)
    {
      if (!isInvisibleContainer(child, checkStyle))
      {
        return false;
      }

    }

    return true;
  }

  public static boolean isEmptyTextNodeDeep(Container2 container)
  {
    return isEmptyTextNode(container, true);
  }

  /**
   * Keys are scanned in the map's order. BACKGROUND_IMAGE returns true at once. A color key counts
   * only when its first value is not 4294967295 and the parent has no style, no such key or a
   * different value. For example, child fill 10 with parent fill 10 is skipped, while parent fill
   * 20 or no parent gives true. If no key decides, positional style still counts as visible.
   */
  public static boolean hasVisibleBackground(Container2 container, ViewSource style)
  {
    if (style == null)
    {
      return false;
    }
    PropertyMap styleMap = style.getDescriptor();
    if (styleMap == null)
    {
      return false;
    }
    List<PropertyKey> keys = styleMap.getKeys();
    if (keys == null)
    {
      return false;
    }
    for (PropertyKey key : keys)
    {
      if (key.equals(PropertyKey.BACKGROUND_IMAGE))
      {
        return true;
      }
      if (BACKGROUND_COLOR_PROPERTIES.contains(key))
      {
        // a color value of 0xFFFFFFFF does not count as a visible background
        long colorValue = YjStyleUtils.getValuesForKey(key, styleMap).get(0).getLong();
        // The value is skipped with continue, so the remaining keys are still examined.
        if (4294967295L == colorValue)
          continue;
        Container2 parent = container.getParent();
        if (parent == null)
          return true;
        ViewSource parentStyle = parent.getStyleSheet();
        if (parentStyle == null)
          return true;
        PropertyMap parentMap = parentStyle.getDescriptor();
        // A parent style without this key means the child's color is not simply repeated from the
        // parent.
        if (!parentMap.hasProperty(key))
          return true;
        if (YjStyleUtils.getValuesForKey(key, parentMap).get(0).getLong() != colorValue)
        {
          return true;
        }

      }

    }

    if (YjStyleUtils.hasPositionalStyle(style))
      return true;
    return false;
  }

  /**
   * Only FILL_COLOR is examined, without comparing it to the parent's. TEXT_BACKGROUND_COLOR does
   * not count here. Positional style still counts as visible.
   */
  public static boolean hasVisibleFill(ViewSource style)
  {
    if (style == null)
    {
      return false;
    }
    PropertyMap styleMap = style.getDescriptor();
    if (styleMap == null)
    {
      return false;
    }
    List<PropertyKey> keys = styleMap.getKeys();
    if (keys == null)
     {
      return false;
    }
    for (PropertyKey key : keys)
    {
      // Skips every key other than FILL_COLOR, as well as a FILL_COLOR whose first value is
      // 4294967295.
      if ((key != PropertyKey.FILL_COLOR) || 
        (4294967295L == YjStyleUtils.getValuesForKey(key, styleMap).get(0).getLong()))
        continue;
      return true;
    }

    if (YjStyleUtils.hasPositionalStyle(style))
      return true;
    return false;
  }

  /**
   * Iterates the two color keys rather than the map's keys. Neither the parent nor positional
   * style is considered, only whether a key is present with a first value other than 4294967295.
   */
  private static boolean hasTextBackgroundColor(ViewSource style)
  {
    if (style == null)
    {
      return false;
    }
    PropertyMap styleMap = style.getDescriptor();
    if (styleMap == null)
    {
      return false;
    }
    List<PropertyKey> keys = styleMap.getKeys();
    if (keys == null)
    {
      return false;
    }
    for (PropertyKey key : BACKGROUND_COLOR_PROPERTIES)
    {
      if ((keys.contains(key)) && 
        (4294967295L != YjStyleUtils.getValuesForKey(key, styleMap).get(0).getLong()))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * Returns null for any container that does not hold CONTENT. Otherwise the container must be a
   * TextHolder.
   */
  public static List<ViewState> getContentRuns(Container2 container)
  {
    Validate.notNull(container, "Can not compute computed style for style events");
    if (container.getContainerId() != ContentKind.CONTENT)
    {
      return null;
    }
    return ((TextHolder)container).getViewStates();
  }

  /**
   * Climbs to the root of the tree. If the root is not a storyline resource, Validate.isTrue
   * throws IllegalArgumentException with the container's id.
   */
  public static ContentNode getStoryline(Container2 container)
  {
    Container2 tmpParent = container;

    Container2 parent2 = null;
    while ((parent2 = tmpParent.getParent()) != null)
    {
      tmpParent = parent2;
    }
    Validate.isTrue(tmpParent.getType() == ResourceType.STORYLINE, "Contianer [id: %d ] not a descendant of a storyline", container.getId());
    return (ContentNode)tmpParent;
  }

  /**
   * Detaches the container from its current parent and places it at index in newParent. A parent
   * holding CONTENT releases it through removeContainer, and any other parent releases it through
   * removeChild. A container without a parent is not removed from anything.
   */
  public static void moveContainerAt(Container2 container, Container2 newParent, int index)
  {
    Container2 parent = container.getParent();
    int nIndex = index;
    // Both the no-parent case and the CONTENT-parent case go through removeContainer when a parent
    // exists. Only other parents take the removeChild path below.
    if ((parent == null) || (parent.getContainerId() == ContentKind.CONTENT))
    {
      if ((parent != null) && (parent.getContainerId() == ContentKind.CONTENT))
      {
        ((ScrollableContainer)parent).removeContainer(container);
      }
    }
    else
    {
      if (parent == newParent)
      {
        List<Container2> children = parent.getChildren2();
        int pos = 0;
        for (Container2 child : children)
        {
          // Only an entry found before the target index shifts it: removing the container from the
          // same parent first moves every later sibling down by one, so the insert position drops
          // by one. Example: moving a child at position 4 to index 2 keeps 2, while moving a child
          // at position 1 to index 3 inserts at 2.
          if ((child == container) && 
            (pos < index))
          {
            nIndex = index - 1;

          }

          pos++;
        }
      }

      parent.removeChild(container);
    }

    // The child count is read after removal. For example, with three remaining children, nIndex 3
    // appends and nIndex 1 inserts before the second child.
    if (newParent.getChildCount() == nIndex)
      newParent.appendChild(container);
    else
      newParent.insertChild(container, nIndex);
  }

  /**
   * Returns list positions, not offsets, of the view states whose start (getPageCount) and
   * getPageIndex overlap the TextRange built from the two counts. The scan stops at the first
   * state whose start exceeds fromCount + atCount. For example, with fromCount 10 and atCount 5 it
   * stops at the first start above 15, and later states are not examined.
   */
  public static List<Integer> findOverlappingIndices(int fromCount, int atCount, List<ViewState> viewstates)
  {
    TextRange range = new TextRange(fromCount, atCount);
    List overlappingStartIndices = new ArrayList();
    int index = 0;
    for (ViewState state : viewstates)
    {
      int start = state.getPageCount();
      if (start > fromCount + atCount)
        break;
      if (range.overlaps(start, 
        state.getPageIndex()))
        overlappingStartIndices.add(Integer.valueOf(index));
      index++;
    }
    return overlappingStartIndices;
  }

  /**
   * Uses the same detach rules as moveContainerAt, then always appends at the end of newParent.
   */
  public static void appendContainer(Container2 container, Container2 newParent)
  {
    Container2 parent = container.getParent();
    if ((parent == null) || (parent.getContainerId() == ContentKind.CONTENT))
    {
      if ((parent != null) && (parent.getContainerId() == ContentKind.CONTENT))
      {
        ((ScrollableContainer)parent).removeContainer(container);
      }

    }
    else
    {
      parent.removeChild(container);
    }

    newParent.appendChild(container);
  }

  /**
   * Reads the first-line map from debug info or the style sheet and returns the ViewSource
   * referenced by its STYLE_NAME. Returns null if either the map or the name is missing.
   */
  public static ViewSource getFirstLineStyle(@ContentStyleSerializer Container2 container)
  {
    if (container == null)
    {
      throw new NullPointerException("container is marked non-null but is null");
    }
    PropertyMap firstLineMap = getFirstLineComputedStyle(container);
    if (firstLineMap == null)
      return null;
    PropertyValue2 styleName = firstLineMap.getProperty(PropertyKey.STYLE_NAME);
    if (styleName == null)
    {
      return null;
    }
    return (ViewSource)styleName.getReference();
  }

  /**
   * If debug info holds a first-line property, its STYLE_NAME is updated in place and the style
   * sheet is left alone. Otherwise a copy of the container's style, which must carry a first-line
   * property, gets the name. The container then receives the copy looked up through styleCacher.
   * The name is set before the cache lookup, so the lookup sees the finished style.
   */
  public static void applyFirstLineStyle(@ContentStyleSerializer Container2 container, @ContentStyleSerializer ViewSource style, @ContentStyleSerializer DocumentModel yjDocument, @ContentStyleSerializer StyleCacheManager styleCacher)
  {
    if (container == null)
    {
      throw new NullPointerException("container is marked non-null but is null");
    }
    if (style == null)
    {
      throw new NullPointerException("style is marked non-null but is null");
    }
    if (yjDocument == null)
    {
      throw new NullPointerException("yjDocument is marked non-null but is null");
    }
    if (styleCacher == null)
    {
      throw new NullPointerException("styleCacher is marked non-null but is null");
    }
    // Debug info is dereferenced directly, so it must be non-null here.
    PropertyValue2 firstLine = container.getDebugInfo().getProperty(PropertyKey.YJ_FIRST_LINE_STYLE);
    if (firstLine != null)
    {
      firstLine.getComposite().setProperty(PropertyKey.STYLE_NAME, yjDocument.getValueFactory().createValueFromItem(style));

      return;
    }

    ViewSource containerStyle = container.getStyleSheet();
    Validate.notNull(containerStyle, "Container style cannot be null and should have atleast the first line style value");
    ViewSource newStyle = YjStyleUtils.createStyleWithDefaultName(containerStyle, yjDocument);
    PropertyValue2 newFirstLine = newStyle.getDescriptor().getProperty(PropertyKey.YJ_FIRST_LINE_STYLE);

    Validate.notNull(newFirstLine, "first line style cannot be null");
    newFirstLine.getComposite().setProperty(PropertyKey.STYLE_NAME, yjDocument.getValueFactory().createValueFromItem(style));

    container.setStyleSheet(styleCacher.getCachedStyle(newStyle));
  }

  /**
   * Debug info takes precedence over the style sheet. Returns null when neither source has a
   * first-line property.
   */
  public static PropertyMap getFirstLineComputedStyle(@ContentStyleSerializer Container2 container)
  {
    if (container == null)
    {
      throw new NullPointerException("container is marked non-null but is null");
    }
    PropertyValue2 firstLine = container.getDebugInfo().getProperty(PropertyKey.YJ_FIRST_LINE_STYLE);
    if (firstLine != null)
    {
      return firstLine.getComposite();
    }

    ViewSource style = container.getStyleSheet();
    if (style == null)
      return null;
    PropertyValue2 firstLine_value = style.getDescriptor().getProperty(PropertyKey.YJ_FIRST_LINE_STYLE);
    if (firstLine_value == null)
    {
      return null;
    }
    return firstLine_value.getComposite();
  }

  /**
   * Starts at the parent, never reading computedStyle itself. It stops at the first ancestor that
   * lacks the key, or at the first positive value. For example, parent 0 and grandparent 12 give
   * 12, while a parent without the key gives 0 even if the grandparent has 8. A parent value of -3
   * followed by a grandparent without the key returns -3.
   */
  public static Double findInheritedValue(ComputedStyle computedStyle, PropertyKey key)
  {
    Validate.notNull(computedStyle, "Computed Style cannot be null");
    Double value = Double.valueOf(0.0D);
    for (ComputedStyle style = computedStyle; (style = style.getParent()) != null; )
    {
      if (!style.getProperties().contains(key))
      {
        break;
      }
      value = Double.valueOf(style.getProperty(key).getMeasure().getValue());
      if (value.doubleValue() > 0.0D)
      {
        break;
      }
    }

    return value;
  }

  /**
   * Returns 0 for a null style, null properties or an absent key, so a result of 0 does not show
   * whether the key was set.
   */
  public static Double getLocalValue(ComputedStyle computedStyle, PropertyKey key)
  {
    Validate.notNull(key, "Property key cannot be null");
    Double value = Double.valueOf(0.0D);
    if ((computedStyle != null) && (computedStyle.getProperties() != null) && (computedStyle.getProperties().contains(key)))
    {
      value = Double.valueOf(computedStyle.getProperty(key).getMeasure().getValue());
    }
    return value;
  }

  public static boolean hasTableRowParent(Container2 container)
  {
    Container2 parent = container.getParent();
    if ((parent != null) && (ElementType2.TABLE_ROW.equals(parent.getContainerType())))
    {
      return true;
    }
    return false;
  }

  /**
   * The parent must be a TABLE, the container must not be empty with style checks on, and its
   * debug info must have a CLASSIFICATION string exactly equal to "caption", with case
   * significant.
   */
  public static boolean isTableCaption(Container2 container)
  {
    if ((container.getParent() == null) || (container.getParent().getContainerType() != ElementType2.TABLE))
    {
      return false;
    }
    if (isEmptyBlockDeep(container))
    {
      return false;
    }
    PropertyMap debugInfoMap = container.getDebugInfo();
    if ((debugInfoMap == null) || (debugInfoMap.getKeys().isEmpty()))
    {
      return false;
    }
    PropertyValue2 classification = debugInfoMap.getProperty(PropertyKey.CLASSIFICATION);

    if ((classification != null) && (classification.getString().equals("caption")))
    {
      return true;
    }
    return false;
  }

  /**
   * Only the direct parent is checked; higher ancestors are not consulted.
   */
  public static boolean isInTableRow(Container2 container)
  {
    return hasTableRowParent(container);
  }

  /**
   * Reads the "container-index" metadata written by setContainerIndex. If it is unset,
   * Validate.notNull throws NullPointerException.
   */
  public static long getContainerIndex(Container2 container)
  {
    PropertyValue2 index = container.getMetadata().getProperty("container-index");
    Validate.notNull(index, "Container Index is not set.");
    return index.getLong();
  }

  public static boolean hasBorderStyles(Container2 container)
  {
    return hasAnyStyleProperty(container.getStyleSheet(), BORDER_STYLE_PROPERTIES);
  }

  /**
   * Overwrites any index already stored under "container-index".
   */
  public static void setContainerIndex(Container2 container, long index, ValueFactory vf)
  {
    PropertyValue2 newIndex = vf.createLongValue(index);
    container.getMetadata().setProperty("container-index", newIndex);
  }

  /**
   * Descends through the last child of each content list until it reaches a content container or a
   * leaf. Content of length n gives CellSpan(container, n-1, n), so length 5 gives (4, 5). Empty
   * content, an empty list or any other id gives (0, 0) on that container.
   */
  public static CellSpan getLastLeafPosition(Container2 container)
  {
    CellSpan pos = null;
    if (container.getContainerId().compareTo(ContentKind.CONTENT) == 0)
    {
      int i = ((TextHolder)container).getLength();
      if (i == 0)
        pos = new CellSpan(container, 0, 0);
      else
        pos = new CellSpan(container, i - 1, i);
    }
    else if (container.getContainerId().compareTo(ContentKind.CONTENT_LIST) == 0)
    {
      List children = container.getChildren2();
      if (children.size() == 0)
        pos = new CellSpan(container, 0, 0);
      else
        pos = getLastLeafPosition((Container2)children.get(children.size() - 1));
    }
    else
    {
      pos = new CellSpan(container, 0, 0);
    }

    return pos;
  }

  /**
   * A null container gives false. The debug info of a non-null container is read without a null
   * check.
   */
  public static boolean isFitWidth(Container2 container)
  {
    if (container == null)
    {
      return false;
    }

    PropertyValue2 fitWidth = container.getDebugInfo().getProperty(PropertyKey.FIT_WIDTH);
    if (fitWidth == null)
    {
      return false;
    }

    return fitWidth.getBoolean();
  }

  /**
   * Requires CONTENT_LIST or EMPTY, otherwise Validate.isTrue throws IllegalArgumentException.
   * More than one child counts as visible without inspection, and a single image does not. A
   * single text-content child is visible if it has a non-text node or any non-empty text, so " "
   * counts, unlike in isBlankString. A single list child is checked recursively.
   */
  public static boolean hasVisibleText(Container2 container)
  {
    Validate.isTrue((ContentKind.CONTENT_LIST.equals(container.getContainerId())) || (ContentKind.EMPTY.equals(container.getContainerId())));

    if (container.getChildCount() == 0)
    {
      return false;
    }
    if (container.getChildCount() > 1)
    {
      return true;
    }

    Container2 child = container.getChildren2().get(0);
    ElementType2 childType = child.getContainerType();
    if (ElementType2.IMAGE.equals(childType))
    {
      return false;
    }

    if ((ElementType2.TEXT.compareTo(child.getContainerType()) == 0) && (ContentKind.CONTENT.compareTo(child.getContainerId()) == 0))
    {
      // Text content whose nodes are all empty text is not visible text.
      for (Node2 node : ((ScrollableContainer)child).getNodes())
      {
        if ((node.getType() != InlineType.TEXT) || (!(StringUtils.isEmpty(((TextNode2)node).getText()))))
        {

          return true;
        }
      }
      return false;

    }

    if (ContentKind.CONTENT_LIST.compareTo(child.getContainerId()) == 0)
    {
      return hasVisibleText(child);
    }

    return true;
  }

  /**
   * Once RENDER is "inline", the container must have a parent that holds CONTENT. Otherwise
   * Validate throws NullPointerException for a missing parent or IllegalArgumentException for
   * another id.
   */
  public static boolean isInlineRendered(Container2 container)
  {
    PropertyValue2 render = container.getDebugInfo().getProperty(PropertyKey.RENDER);
    if ((render != null) && (INLINE_RENDER_VALUE.equalsIgnoreCase(render.getString())))
    {
      Container2 parent = container.getParent();
      Validate.notNull(parent);
      Validate.isTrue(parent.getContainerId().equals(ContentKind.CONTENT));
      return true;
    }
    return false;
  }

  /**
   * True only when the "table_type" metadata string equals the DATA_TABLE value exactly. A missing
   * entry gives false.
   */
  public static boolean isDataTable(ItemHolder item)
  {
    PropertyValue2 tableType = item.getMetadata().getProperty("table_type");

    if (tableType == null)
    {
      return false;
    }

    if (tableType.getString().equals(TableKind.DATA_TABLE.getValue()))
    {
      return true;
    }

    return false;
  }

  /**
   * "table_features" is read as a list, and any element whose string equals the feature's value
   * gives true.
   */
  public static boolean hasTableFeature(ItemHolder item, TableVersion feature)
  {
    PropertyValue2 features = item.getMetadata().getProperty("table_features");

    if (features == null)
    {
      return false;
    }

    for (PropertyValue2 f : features.getList())
    {
      if (f.getString().equals(feature.getValue()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns false only for an inline-spacing property below the top level. For example, level 0
   * gives true, level 2 with inline spacing gives false, and level 2 with anything else gives
   * true.
   */
  public static boolean isNotInheritedProperty(int currentLevel, LogicalProperty name)
  {
    if ((currentLevel > 0) && (LogicalPropertySets.INLINE_SPACING.contains(name)))
    {
      return false;
    }

    return true;
  }

  /**
   * Searches depth-first and compares only debug-info keys. The starting container's own debug
   * info is not checked. Recursion continues only through content lists, because the call returns
   * false for any other id.
   */
  public static boolean containsPropertyInDescendants(Container2 container, PropertyKey key)
  {
    if ((container == null) || (!(container.getContainerId().equals(ContentKind.CONTENT_LIST))))
    {
      return false;
    }

    for (Container2 currentContainer : container.getChildren2())
    {
      if (currentContainer.getDebugInfo().getKeys().contains(key))
      {
        return true;
      }
      if (containsPropertyInDescendants(currentContainer, key))
      {
        return true;
      }
    }

    return false;
  }

  public static boolean isNotFixedLayout(DocumentModel document)
  {
    return (!(document.isCompactMode()));
  }

  /**
   * Every character must pass isWhitespaceChar, so an empty string gives true. str must be
   * non-null.
   */
  public static boolean isBlankString(String str)
  {
    for (int i = 0; i < str.length(); i++)
    {
      if (!isWhitespaceChar(str.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Character.isSpaceChar covers Unicode space separators such as the no-break space.
   * StringUtils.isBlank then adds characters like tab and newline, which count as whitespace but
   * not as space separators.
   */
  public static boolean isWhitespaceChar(char c)
  {
    if (Character.isSpaceChar(c))
    {
      // the ideographic space is not treated as whitespace
      if (c == '　')
      {
        return false;
      }

      return true;
    }

    if (StringUtils.isBlank(String.valueOf(c)))
    {
      return true;
    }

    return false;
  }

  /**
   * The nearest value in the chain wins, starting with the container itself. The document
   * direction is used only when no container in the chain sets one.
   */
  public static Direction getDirection(Container2 container, DocumentModel document)
  {
    PropertyValue2 value = findPropertyInAncestors(container, PropertyKey.DIRECTION);
    if (value == null)
    {
      return document.getDirection();
    }
    return Direction.getDirectionFromString(value.getString());
  }

  /**
   * Falls back to the document's writing mode only when no container in the chain sets
   * WRITING_MODE.
   */
  public static WritingMode getWritingMode(Container2 container, DocumentModel document)
  {
    PropertyValue2 value = findPropertyInAncestors(container, PropertyKey.WRITING_MODE);
    if (value == null)
    {
      return document.getDirectionWritingMode();
    }
    return WritingMode.getWritingModeFromString(value.getString());
  }

  /**
   * Returns hasMixedWritingMode against the document's writing mode. True means the chain mixes
   * modes or its nearest mode differs from the document's.
   */
  @Deprecated
  public static boolean hasDefaultWritingMode(Container2 container, DocumentModel document)
  {
    WritingMode defaultWritingMode = document.getDirectionWritingMode();
    return hasMixedWritingMode(container, defaultWritingMode);
  }

  /**
   * The nearest mode found is kept. Any other ancestor with a different mode returns true at once.
   * Otherwise the result is true only when the nearest mode differs from the default. For example,
   * a chain that sets HORIZONTAL_TB once, with default HORIZONTAL_TB, gives false, and a chain
   * that sets no mode gives false.
   */
  public static boolean hasMixedWritingMode(Container2 container, WritingMode defaultWritingMode)
  {
    WritingMode mode = null;
    for (Container2 ancestor = container; ancestor != null; ancestor = ancestor.getParent())
    {
      PropertyValue2 value = findProperty(ancestor, PropertyKey.WRITING_MODE);
      if (value != null)
      {
        WritingMode currentMode = WritingMode.getWritingModeFromString(value.getString());
        if (mode == null)
        {
          mode = currentMode;
        }
        else if (mode != currentMode)
        {
          return true;
        }
      }
    }

    if ((mode != null) && (mode != defaultWritingMode))
    {
      return true;
    }
    return false;
  }

  /**
   * If the given mode is not HORIZONTAL_TB it decides alone. Otherwise it also serves as the
   * default for the chain lookup, so only a non-horizontal mode set on the chain gives true.
   */
  public static boolean isNonHorizontal(WritingMode writingMode, Container2 container)
  {
    if (writingMode != WritingMode.HORIZONTAL_TB)
    {
      return true;
    }
    if (getWritingModeOrDefault(container, writingMode) != WritingMode.HORIZONTAL_TB)
    {
      return true;
    }
    return false;
  }

  public static WritingMode getWritingModeOrDefault(Container2 container, WritingMode defaultWritingMode)
  {
    PropertyValue2 value = findPropertyInAncestors(container, PropertyKey.WRITING_MODE);
    if (value == null)
    {
      return defaultWritingMode;
    }
    return WritingMode.getWritingModeFromString(value.getString());
  }

  /**
   * Matches the inline container node that wraps this exact container, by identity, and returns
   * that node's position. Returns -1 when no node wraps it.
   */
  public static int getInlineContainerIndex(Container2 container, TextHolder parent)
  {
    for (Node2 node : parent.getNodes())
    {
      if (node.getType() != InlineType.INLINE_CONTAINER)
        continue;
      if (!(node instanceof InlineContainerNode))
      {
        continue;
      }
      InlineContainerNode inlineNode = (InlineContainerNode)node;
      if (container == inlineNode.getInlineContainer())
      {
        return inlineNode.getPosition();
      }

    }

    return -1;
  }

  /**
   * Uses the same nearest-in-chain lookup as getDirection, but for BIDI_DIRECTION and with the
   * caller's default.
   */
  public static Direction getBidiDirection(Container2 container, Direction defaultDirection)
  {
    PropertyValue2 value = findPropertyInAncestors(container, PropertyKey.BIDI_DIRECTION);
    if (value == null)
    {
      return defaultDirection;
    }
    return Direction.getDirectionFromString(value.getString());
  }

  public static boolean hasAncestorOfTypes(Container2 container, Collection<ElementType2> ancestorTypeSet)
  {
    return (findAncestorOfTypes(container, ancestorTypeSet) != null);
  }

  /**
   * Wraps the single type in a one-element list.
   */
  public static boolean hasAncestorOfType(Container2 container, ElementType2 ancestorType)
  {
    return hasAncestorOfTypes(container, Arrays.asList(new ElementType2[] { ancestorType }));
  }

  /**
   * Starts at the parent, not the container. The first STORYLINE ancestor ends the search with
   * null, even when STORYLINE is in the set, so matches are never found above a storyline. For
   * example, with TABLE in the set, a cell inside a row inside a table returns the table.
   */
  public static Container2 findAncestorOfTypes(Container2 container, Collection<ElementType2> ancestorTypeSet)
  {
    Validate.notNull(container, "Input container cannot be null");
    Validate.notNull(ancestorTypeSet, "Ancestor type cannot be null");

    Container2 tmpParent = container;
    while ((tmpParent = tmpParent.getParent()) != null)
    {
      ElementType2 currentParentType = tmpParent.getContainerType();
      if (ElementType2.STORYLINE.equals(currentParentType))
      {
        return null;
      }
      if (ancestorTypeSet.contains(currentParentType))
      {
        return tmpParent;
      }
    }
    return null;
  }

  /**
   * Reads WIDTH from the ancestor's context-free style (getStyle), not its style sheet. A missing
   * ancestor or width gives 0. A width in any unit other than pixels makes Validate.isTrue throw
   * IllegalArgumentException.
   */
  public static Double getAncestorWidth(Container2 container, ElementType2 ancestorType)
  {
    Double width = Double.valueOf(0.0D);
    Container2 currentParent = findAncestorOfTypes(container, Arrays.asList(new ElementType2[] { ancestorType }));
    if (currentParent == null)
    {
      return width;
    }
    ViewSource style = currentParent.getStyle();
    if ((style == null) || (style.getDescriptor() == null) || (!(style.getDescriptor().hasProperty(PropertyKey.WIDTH))))
    {
      return width;
    }

    PropertyValue2 widthValue = style.getDescriptor().getProperty(PropertyKey.WIDTH);

    Validate.isTrue(widthValue.getMeasure().getUnit().equals(UnitType.UNIT_PIXEL));
    width = Double.valueOf(widthValue.getMeasure().getValue());
    return width;
  }

  /**
   * A null style gives false. The descriptor is passed on without a null check.
   */
  public static boolean hasAnyStyleProperty(ViewSource style, Collection<PropertyKey> keys)
  {
    if (style == null)
      return false;
    PropertyMap map = style.getDescriptor();
    return hasAnyProperty(map, keys);
  }

  /**
   * The first key present returns true, and an empty key collection gives false. style must be
   * non-null.
   */
  public static boolean hasAnyProperty(PropertyMap style, Collection<PropertyKey> keys)
  {
    for (PropertyKey key : keys)
    {
      if (style.hasProperty(key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Only negative margins count. For example, a margin of -5 on any side gives true, while a
   * margin of 10 gives false.
   */
  public static boolean hasMarginStyles(ViewSource style)
  {
    if (style == null)
      return false;
    PropertyMap map = style.getDescriptor();
    for (PropertyKey key : MARGIN_PROPERTIES)
    {
      if (hasNegativeProperty(map, key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Zero is not negative, and an absent key gives false.
   */
  public static boolean hasNegativeProperty(PropertyMap map, PropertyKey key)
  {
    if ((map.hasProperty(key)) && (map.getProperty(key).getMeasure().getValue() < 0.0D))
      return true;
    return false;
  }

  /**
   * Starts with the container itself, and the first container in the chain with the key wins.
   */
  protected static PropertyValue2 findPropertyInAncestors(Container2 container, PropertyKey key)
  {
    for (Container2 ancestor = container; ancestor != null; ancestor = ancestor.getParent())
    {
      PropertyValue2 value = findProperty(ancestor, key);
      if (value != null)
      {
        return value;
      }
    }

    return null;
  }

  /**
   * The first source holding the key wins, even if a later source has a different value.
   */
  public static PropertyValue2 findProperty(Container2 container, PropertyKey key)
  {
    PropertyMap debugInfo = container.getDebugInfo();
    ViewSource style = container.getStyleSheet();
    ViewSource styleNoContext = container.getStyle();

    if ((debugInfo != null) && (debugInfo.hasProperty(key)))
    {
      return debugInfo.getProperty(key);
    }
    if ((style != null) && (style.getDescriptor() != null) && (style.getDescriptor().hasProperty(key)))
    {
      return style.getDescriptor().getProperty(key);
    }
    if ((styleNoContext != null) && (styleNoContext.getDescriptor() != null) && (styleNoContext.getDescriptor().hasProperty(key)))
    {
      return styleNoContext.getDescriptor().getProperty(key);
    }

    return null;
  }

  /**
   * Uses the same order as findProperty but leaves out the context-free style.
   */
  public static PropertyValue2 findLocalProperty(Container2 container, PropertyKey key)
  {
    PropertyMap debugInfo = container.getDebugInfo();
    ViewSource style = container.getStyleSheet();
    if ((debugInfo != null) && (debugInfo.hasProperty(key)))
    {
      return debugInfo.getProperty(key);
    }
    if ((style != null) && (style.getDescriptor() != null) && (style.getDescriptor().hasProperty(key)))
    {
      return style.getDescriptor().getProperty(key);
    }
    return null;
  }

  /**
   * A container has a fixed width when its style sets a width in a unit other than percent.
   */
  public static boolean hasFixedWidth(Container2 container, ViewSource style)
  {
    // A null style gives false, and the descriptor is assumed non-null. For example, a width of 50
    // percent gives false and a width of 300 pixels gives true.
    if ((style == null) || (!(style.getDescriptor().hasProperty(PropertyKey.WIDTH))))
    {
      return false;
    }
    return style.getDescriptor().getProperty(PropertyKey.WIDTH).getMeasure().getUnit() != UnitType.UNIT_PERCENT;
  }

  /**
   * A container is in the top-level viewport when it sits directly in a storyline.
   */
  public static boolean isInTopLevelViewport(Container2 container)
  {
    // A container with no parent also counts.
    Container2 parent = container.getParent();
    return (parent == null) || (parent.getContainerId() == ContentKind.STORYLINE);
  }

  /**
   * Text nodes add their size. Every other node must be a ContainerNode, and its inline container
   * is measured by a new ContentLengthVisitor.
   */
  public static int countCharacters(TextHolder container, DocumentModel document)
  {
    List<Node2> nodes = container.getNodes();

    int nCharacters = 0;
    for (Node2 node : nodes)
    {
      if (node.getType() == InlineType.TEXT)
      {
        nCharacters += node.getSize();
      }
      else
      {
        Container2 child = ((ContainerNode)node).getInlineContainer();
        nCharacters += new ContentLengthVisitor(document).measureContent(child);
      }
    }
    return nCharacters;
  }

  /**
   * Only text nodes contribute, so inline containers add nothing. For example, "ab", an inline
   * container and "cd" give "abcd", which can be shorter than the count from countCharacters.
   */
  public static String getPlainText(TextHolder container)
  {
    List<Node2> nodes = container.getNodes();
    StringBuffer str = new StringBuffer();
    for (Node2 node : nodes)
    {
      if (node.getType() == InlineType.TEXT)
      {
        str.append(((TextNode2)node).getText());
      }
    }
    return str.toString();
  }
}
