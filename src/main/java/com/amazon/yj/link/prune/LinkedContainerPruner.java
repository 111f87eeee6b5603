/*
 * Tracks which containers link to internal anchors, then removes sections whose page storyline
 * holds only empty blocks, along with the links and navigation entries that point into them. Each
 * execute call adds entries to linkedContainers, and pruneUnlinked reads that map, so pruning must
 * run after the execute calls. Pruning first collects empty sections and their containers, then
 * strips links to those containers, then drops matching navigation entries and any navigation
 * bundles left empty, and removes the sections last. Only the first reading order of the model is
 * examined.
 */
package com.amazon.yj.link.prune;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceType;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.event.EventUtils;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

/** Prunes sections whose storylines hold only empty containers, and the links to them. */
public class LinkedContainerPruner implements Stage {
  /**
   * Maps each internal-position anchor to the items that link to it. The map grows across execute
   * calls and is never cleared here, so one item can be listed more than once under the same
   * anchor.
   */
  Map<ContainerAnchor, List<ContentItem>> linkedContainers =
      new HashMap<ContainerAnchor, List<ContentItem>>();

  @Override
  public StyleState execute(
      ContainerNodes nodes,
      DocumentModel model,
      StyleCacheManager cacher,
      ContainerMapping ismap,
      RunMode runMode)
      throws CheckedLoggingException {
    // Only the first container in nodes is examined per call. Content containers also contribute
    // their view-state anchors and the link targets of their inline containers.
    Container2 previous = nodes.getFirst();
    if (previous.getContainerId().equals(ContentKind.CONTENT)) {
      registerLinks(previous);
      registerInlineLinks(previous);
    }
    registerLink(previous);
    return new StyleState();
  }

  /**
   * Given a DocumentModel, remove containers that won't be rendered
   *
   * @param model A Book to process
   */
  public void pruneUnlinked(DocumentModel model) {
    List<Section> emptySections = new ArrayList<Section>();
    List<Container2> containers = new ArrayList<Container2>();

    // Fills emptySections with the sections to drop and containers with every container inside
    // them, including each storyline node itself.
    collectReachable(model, emptySections, containers);

    // remove links that point to the containers being removed
    for (Map.Entry<ContainerAnchor, List<ContentItem>> item : linkedContainers.entrySet()) {
      ContainerAnchor anchor = item.getKey();
      // Anchors whose target container survives need no change.
      if (!containers.contains(anchor.getContainer())) {
        // the link target is kept, so nothing to do
        continue;
      }

      for (ContentItem element : item.getValue()) {
        // Only container items are handled: content holders lose the view states anchored here,
        // and other boxes drop their LINK_TO property.
        if (element.getType() == ResourceType.CONTAINER) {
          Container2 box = (Container2) element;
          if (box.getContainerId().equals(ContentKind.CONTENT)) {
            removeLinkedChildren((TextHolder) box, anchor);
          } else {
            // unmark linkTo property of non-content box
            if (box.getDebugInfo().hasProperty(PropertyKey.LINK_TO))
              box.getDebugInfo().removeProperty(PropertyKey.LINK_TO);
          }
        }
      }
    }

    // remove all reference to the failed containers from NavUnit
    List<NavContainer> navs =
        new ArrayList<>(model.getReadingOrders().get(0).getNavigationBundles());
    List<NavContainer> emptyNav = new ArrayList<>();
    for (NavContainer nav : navs) {
      List<NavUnit> entries = nav.getEntries();
      List<NavUnit> removalList = new ArrayList<NavUnit>();

      for (NavUnit item : entries) {
        // isReachable returns true when this entry targets a removed container; otherwise it
        // prunes matching descendants. Removals are applied after the scan so that entries is not
        // changed while it is being iterated.
        if (isReachable(item, containers)) removalList.add(item);
      }

      for (NavUnit itemToRemove : removalList) {
        nav.removeEntry(itemToRemove);
      }

      // Bundles emptied here are gathered and removed after the loop.
      if (nav.getEntries().size() == 0) emptyNav.add(nav);
    }

    // remove empty navcontainers
    for (NavContainer item : emptyNav) {
      model.getReadingOrders().get(0).removeNavigationBundle(item);
    }

    // remove the empty sections
    removeStorylines(model, emptySections);
  }

  private void removeLinkedChildren(TextHolder container, Anchor anchor) {
    List<ViewState> children = container.getViewStates();
    // non-contained elements that are linking to the deleted box should be removed.
    List<ViewState> removeItems = new ArrayList<ViewState>();
    for (ViewState child : children) {
      if (child.getAnchor() != null && child.getAnchor().equals(anchor)) {
        // Each matching view state is reset, and only those that EventUtils reports empty
        // afterward are handed to applyStyle.
        child.reset();
        if (EventUtils.isEmpty(child)) removeItems.add(child);
      }
    }
    for (ViewState removeItem : removeItems) container.applyStyle(removeItem);
  }

  private boolean isReachable(NavUnit nav, List<Container2> list) {
    // The cast assumes every navigation entry's anchor is a ContainerAnchor.
    if (list.contains(((ContainerAnchor) nav.getAnchor()).getContainer())) return true;
    List<NavUnit> toRemove = new ArrayList<NavUnit>();
    for (NavUnit item : nav.getName()) {
      if (isReachable(item, list)) {
        toRemove.add(item);
      }
    }
    for (NavUnit item : toRemove) {
      nav.removeChild(item);
    }
    // Returns false even when descendants were removed, so a parent stays while its children go.
    // Example: a chapter entry pointing at a kept container, with one sub-entry pointing at a
    // removed one, keeps the chapter and loses the sub-entry.
    return false;
  }

  private void indexByPosition(Anchor anchor, Container2 container) {
    // Null anchors and anchors of any other position are ignored.
    if (anchor != null && anchor.getPosition().equals(LinkType.INTERNAL_POSITION)) {
      List<ContentItem> list = null;
      if (linkedContainers.containsKey(anchor)) list = linkedContainers.get(anchor);
      else list = new ArrayList<ContentItem>();
      list.add(container);
      // Re-putting an existing key stores the same list again, so earlier entries are kept.
      linkedContainers.put((ContainerAnchor) anchor, list);
    }
  }

  private boolean collectChildren(ContentNode node, List<Container2> containers) {
    // A missing storyline counts as empty but adds no containers.
    if (node == null) return true;

    if (node.getChildCount() != 0) {
      // Any child that is not deep-empty ends the scan with false, and children already added stay
      // in the list, which the caller then discards. Example: a storyline with two deep-empty
      // children yields those two children followed by the storyline itself, and returns true.
      for (Container2 child : node.getChildren()) {
        if (ContainerUtils.isEmptyBlockDeep(child)) containers.add(child);
        else return false;
      }
    }
    containers.add(node);
    return true;
  }

  private void removeStorylines(DocumentModel model, List<Section> emptySection) {
    for (Section entry : emptySection)
      // Remove section
      model.getReadingOrders().get(0).removeSection(entry);
  }

  private void collectReachable(
      DocumentModel model, List<Section> emptySection, List<Container2> containers) {
    // collect empty section and containers in empty section
    for (Section section : model.getReadingOrders().get(0).getSections()) {
      List<Container2> list = new ArrayList<Container2>();
      boolean isNavContainer = false;

      StoryLineHolder2 holder = StorylineUtils.getPageStoryline(section);
      // Throws if a section lacks a page storyline, aborting the whole prune.
      Validate.notNull(holder, "Main flow storyline container cannot be null");
      // Holders of other container types leave isNavContainer false, so their sections are always
      // kept.
      if (holder.getContainerType().compareTo(ElementType2.TEXT) == 0
          || holder.getContainerType().compareTo(ElementType2.BOX) == 0)
        isNavContainer = collectChildren(holder.getStoryLine(), list);

      if (isNavContainer) {
        emptySection.add(section);
        for (Container2 item : list) {
          containers.add(item);
        }
      }
    }
  }

  private void registerLinks(Container2 container) {
    // The cast relies on the caller, which only invokes this for CONTENT containers.
    List<ViewState> events = ((TextHolder) container).getViewStates();
    for (ViewState event : events) {
      Anchor anchor = event.getAnchor();
      indexByPosition(anchor, container);
    }
  }

  private void registerInlineLinks(Container2 container) {
    List<Node2> children = ((TextHolder) container).getNodes();
    for (Node2 child : children) {
      if (child.getType() == InlineType.INLINE_CONTAINER) {
        Container2 box = ((ContainerNode) child).getInlineContainer();
        if (box.getDebugInfo().hasProperty(PropertyKey.LINK_TO))
          indexByPosition(
              (Anchor) box.getDebugInfo().getProperty(PropertyKey.LINK_TO).getReference(), box);
      }
    }
  }

  private void registerLink(Container2 container) {
    if (container.getDebugInfo().hasProperty(PropertyKey.LINK_TO))
      indexByPosition(
          (Anchor) container.getDebugInfo().getProperty(PropertyKey.LINK_TO).getReference(),
          container);
  }
}
