/*
 * Converts metadata between ContentNode form and the MetaItem, NamedMeta and SimpleMeta models, in
 * pairs of opposite directions. Each converter marks its nodes with a MetadataFormat source and a
 * role whose name tags the origin. SimpleMeta conversion has a special path: rendition layout and
 * orientation nodes become fixed-layout and orientation-lock entries through toRenditionMeta, and
 * toRenditionElement maps them back. toHtmlItem then routes those entries through toDcElement. Any
 * other SimpleMeta falls back to a plain copy of name, value and attributes.
 */
package com.amazon.publishing.epub.util;

import com.amazon.q.b.attributes.MetadataFormat;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.q.b.model.collection.FormattedResourceItem;
import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.NamedMeta;
import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.Role;
import com.amazon.q.b.model.SimpleMeta;
import com.amazon.q.b.model.impl.MetaItemImpl;
import com.amazon.q.b.model.impl.NamedMetaImpl;
import com.amazon.q.b.model.impl.ResourceItemImpl;
import com.amazon.q.b.model.impl.RoleImpl;
import com.amazon.q.b.model.impl.SimpleMetaImpl;

public class MetadataConverter
{
  private static final String FALSE_VALUE = "false";
  private static final String TRUE_VALUE = "true";
  private static final String ORIENTATION_LOCK = "orientation-lock";
  private static final String LANDSCAPE = "landscape";
  private static final String PORTRAIT = "portrait";
  private static final String NONE = "none";
  private static final String AUTO = "auto";
  private static final String ORIENTATION_PROPERTY = "rendition:orientation";
  private static final String FIXED_LAYOUT = "fixed-layout";
  private static final String REFLOWABLE = "reflowable";
  private static final String PRE_PAGINATED = "pre-paginated";
  private static final String LAYOUT_PROPERTY = "rendition:layout";
  public static final String DCMES_PREFIX = "dcmes";
  public static final String X_METADATA_PREFIX = "x-metadata";
  public static final String HTML_META_PREFIX = "html-meta";
  public static String DCTERMS_PREFIX = "dcterms";
  
  /**
   * Moves the node's href into the scheme, the role's scheme into the name and the properties into
   * the value. toMetadataItem performs the reverse mapping.
   */
  public static MetaItem toMetaItem(ContentNode node)
  {
    MetaItem metaItem = new MetaItemImpl();
    metaItem.setScheme(node.getHref());
    metaItem.setName(node.getRole().getScheme());
    metaItem.setValue(node.getProperties());
    metaItem.setAttributes(node.getAttributes());
    return metaItem;
  }
  
  public static ContentNode toMetadataItem(MetaItem metaItem)
  {
    ContentNode node = new FormattedResourceItem();
    node.setSource(MetadataFormat.DC_MES_FORMAT);
    Role role = new RoleImpl();
    // The fixed role name marks the node as DCMES metadata, and the item's name becomes the role
    // scheme.
    role.setName("dcmes");
    role.setScheme(metaItem.getName());
    node.setRole(role);
    node.setHref(metaItem.getScheme());
    node.setProperties(metaItem.getValue());
    node.setAttributes(metaItem.getAttributes());
    return node;
  }
  
  public static ContentNode fromXMetadata(NamedMeta xMeta)
  {
    ContentNode node = new FormattedResourceItem();
    node.setSource(MetadataFormat.X_FORMAT);
    RoleImpl role = new RoleImpl();
    role.setName("x-metadata");
    role.setScheme(xMeta.getName());
    node.setRole(role);
    node.setProperties(xMeta.getValue());
    node.setAttributes(xMeta.getAttributes());
    return node;
  }
  
  /**
   * Only the role scheme, properties and attributes carry over. The node's source and role name
   * are not kept.
   */
  public static NamedMeta toXMetadata(ContentNode xItem)
  {
    NamedMeta xMeta = new NamedMetaImpl();
    xMeta.setName(xItem.getRole().getScheme());
    xMeta.setValue(xItem.getProperties());
    xMeta.setAttributes(xItem.getAttributes());
    return xMeta;
  }
  
  public static SimpleMeta toSimpleMeta(ContentNode htmlItem)
  {
    // A non-null result means the node was a recognized rendition entry, so the generic copy below
    // is skipped.
    SimpleMeta simpleMeta = toRenditionMeta(htmlItem);
    if (simpleMeta == null)
    {
      simpleMeta = new SimpleMetaImpl();
      simpleMeta.setName(htmlItem.getRole().getScheme());
      simpleMeta.setValue(htmlItem.getProperties());
      simpleMeta.setAttributes(htmlItem.getAttributes());
    }
    return simpleMeta;
  }
  
  // Maps rendition layout and orientation properties to fixed-layout and orientation-lock entries
  private static SimpleMeta toRenditionMeta(ContentNode htmlItem)
  {
    SimpleMeta simpleMeta = null;
    // The parsed role has name "rendition" and scheme "layout". A layout value other than the two
    // listed leaves the result null, so toSimpleMeta copies it generically under the name
    // "layout".
    if (htmlItem.getRole().equals(TextUtils.parseProperty("rendition:layout")))
    {
      if ((htmlItem.getProperties().equals("pre-paginated")) || (htmlItem.getProperties().equals("reflowable")))
      {
        simpleMeta = new SimpleMetaImpl();
        simpleMeta.setName("fixed-layout");
        // "pre-paginated" becomes "true" and "reflowable" becomes "false".
        simpleMeta.setValue(htmlItem.getProperties().equals("pre-paginated") ? "true" : "false");
      }
    }
    else if (htmlItem.getRole().equals(TextUtils.parseProperty("rendition:orientation"))) {
      if ((htmlItem.getProperties().equals("portrait")) || (htmlItem.getProperties().equals("landscape")))
      {
        simpleMeta = new SimpleMetaImpl();
        simpleMeta.setName("orientation-lock");
        simpleMeta.setValue(htmlItem.getProperties());
      }
      else if ("auto".equals(htmlItem.getProperties()))
      {
        simpleMeta = new SimpleMetaImpl();
        simpleMeta.setName("orientation-lock");
        simpleMeta.setValue("none");
      }
    }
    return simpleMeta;
  }
  
  /**
   * Reverses toRenditionMeta, comparing names case-insensitively. For fixed-layout, a value of "
   * TRUE " gives pre-paginated and any other value, including "yes", gives reflowable. Names that
   * are neither entry return null.
   */
  static ResourceItem toRenditionElement(SimpleMeta simpleMeta)
  {
    if (simpleMeta.getName().equalsIgnoreCase("fixed-layout"))
    {
      ResourceItem renditionElement = new ResourceItemImpl();
      renditionElement.setRole(TextUtils.parseProperty("rendition:layout"));
      renditionElement.setAttributes(simpleMeta.getAttributes());
      renditionElement.setHref(null);
      renditionElement.setId(null);
      renditionElement.setMediaType(null);
      if (simpleMeta.getValue().trim().equalsIgnoreCase("true")) {
        renditionElement.setProperties("pre-paginated");
      } else {
        renditionElement.setProperties("reflowable");
      }
      return renditionElement;
    }
    if (simpleMeta.getName().equalsIgnoreCase("orientation-lock"))
    {
      ResourceItem renditionElement = new ResourceItemImpl();
      renditionElement.setRole(TextUtils.parseProperty("rendition:orientation"));
      renditionElement.setAttributes(simpleMeta.getAttributes());
      renditionElement.setHref(null);
      renditionElement.setId(null);
      renditionElement.setMediaType(null);
      if ("none".equalsIgnoreCase(simpleMeta.getValue().trim())) {
        renditionElement.setProperties("auto");
      } else {
        // Values other than "none" pass through untrimmed, for example "portrait".
        renditionElement.setProperties(simpleMeta.getValue());
      }
      return renditionElement;
    }
    return null;
  }
  
  public static ContentNode toHtmlItem(SimpleMeta simpleMeta)
  {
    // For example, fixed-layout "true" becomes a node with role rendition:layout and properties
    // pre-paginated, which toSimpleMeta maps back to fixed-layout "true".
    ResourceItem renditionElement = toRenditionElement(simpleMeta);
    if (renditionElement != null)
    {
      ContentNode node = toDcElement(renditionElement);
      // Replaces the DC_TERMS_FORMAT source that toDcElement set, so rendition entries are still
      // marked as HTML metadata.
      node.setSource(MetadataFormat.HTML_FORMAT);
      return node;
    }
    ContentNode node = new FormattedResourceItem();
    node.setSource(MetadataFormat.HTML_FORMAT);
    RoleImpl role = new RoleImpl();
    role.setName("html-meta");
    role.setScheme(simpleMeta.getName());
    node.setRole(role);
    node.setProperties(simpleMeta.getValue());
    node.setAttributes(simpleMeta.getAttributes());
    return node;
  }
  
  public static ResourceItem asDcTermsElement(ContentNode dcTermsNode)
  {
    // Returns the same object, only viewed as a ResourceItem, so changes made through either
    // reference affect both.
    return dcTermsNode;
  }
  
  public static ContentNode toDcElement(ResourceItem item)
  {
    // Copies each field into a new node, so later changes to the node do not touch the source
    // item.
    ContentNode dcNode = new FormattedResourceItem();
    dcNode.setSource(MetadataFormat.DC_TERMS_FORMAT);
    dcNode.setHref(item.getHref());
    dcNode.setRole(item.getRole());
    dcNode.setId(item.getId());
    dcNode.setMediaType(item.getMediaType());
    dcNode.setProperties(item.getProperties());
    dcNode.setAttributes(item.getAttributes());
    return dcNode;
  }
}
