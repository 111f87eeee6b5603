/*
 * Declares queries that return lists of ContentNode: all nodes, nodes for one Role, nodes between
 * two Roles for a key, or nodes for a name key and a Role. It also declares methods that register
 * four kinds of collaborators, typed as MetaItem, NamedMeta, SimpleMeta and ResourceItem.
 */
package com.amazon.reader.book.content.index;

import com.amazon.q.b.model.MetaItem;
import com.amazon.q.b.model.NamedMeta;
import com.amazon.q.b.model.ResourceItem;
import com.amazon.q.b.model.Role;
import com.amazon.q.b.model.SimpleMeta;

import java.util.List;

public abstract interface ContentIndex {

  public abstract List<ContentNode> listNodes();

  public abstract List<ContentNode> findNodes(final Role lbl);

  public abstract List<ContentNode> findNodesInRange(final Role fromLbl, final Role toLbl,
          final String key);

  public abstract List<ContentNode> findNodesByName(final String key, final Role lbl);

  public abstract void addListener(final MetaItem lstnr);

  public abstract void addFilter(final NamedMeta flt);

  public abstract void addSource(final SimpleMeta src);

  public abstract void addObserver(final ResourceItem obsrv);

}
