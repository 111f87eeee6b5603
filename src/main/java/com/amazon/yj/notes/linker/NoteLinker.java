package com.amazon.yj.notes.linker;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.anchor.UriLink;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;
import com.amazon.yj.o.footnote.FootnoteUtils;
import com.amazon.yj.o.notes.Footnote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Links a "note" to a set of contents
 * 
 * This class performs aims towards adding following container or element attributes once a "note"
 * (element of type com.amazon.yj.o.notes.Footnote) has been resolved on the page. It
 * 
 * a. Adds POSITION attribute with the appropriate value footer/sidebar based on note type.
 * 
 * b. Adds CLASSIFICATION attribute with the appropriate value
 */
public class NoteLinker {
    /**
     * Linker for one document; the style values are created once from the document's value factory
     * and reused for every note.
     */
    private final DocumentModel book;
    private final Logger2 reporter;
    private final PropertyValue2 chapterNoteStyle;
    private final PropertyValue2 endNoteStyle;
    private final PropertyValue2 sideNoteStyle;
    private final PropertyValue2 footnoteStyle;
    private final PropertyValue2 sidebarStyle;
    private final PropertyValue2 footerStyle;
    private final PropertyValue2 noteStyle;

    public NoteLinker(DocumentModel doc) {
        Validate.notNull(doc);
        book = doc;
        reporter = MessageLoaderFactory.getInstance();

        ValueFactory factory = book.getValueFactory();
        chapterNoteStyle = factory.createStringValue("yj.chapternote");
        endNoteStyle = factory.createStringValue("yj.endnote");
        sideNoteStyle = factory.createStringValue("yj.sidenote");
        footnoteStyle = factory.createStringValue("footnote");
        sidebarStyle = factory.createStringValue("sidebar");
        footerStyle = factory.createStringValue("footer");
        noteStyle = factory.createStringValue("yj.note");
    }

    /*
     * Check if all the contents share the same parent
     */
    private boolean allShareParent( List<Container2> contents ) {
        // Returns true for an empty or single-element list; each content and its parent must be
        // non-null or Validate throws.
        Container2 currentParent = null;
        Container2 nextParent = null;

        for( Container2 content : contents ) {
            Validate.notNull(content);
            Validate.notNull(content.getParent());
            if (currentParent == null) {
                currentParent = content.getParent();
                continue;
            }

            nextParent = content.getParent();
            // Parents are compared by identity, not equality.
            if (currentParent != nextParent) {
                return false;
            }
        }
        return true;
    }

    /*
     * Collect all the ancestor of current Element till STORYLINE
     * 
     * @returns LinkedHashSet - collection of ancestor of current Element
     */
    private LinkedHashSet<Container2> collectAncestors( Container2 current ) {
        // Insertion order is kept, so the set runs from the element itself up to the last node
        // below STORYLINE; the STORYLINE node is never included.
        LinkedHashSet<Container2> parentDetails = new LinkedHashSet<Container2>();
        Container2 currentNode = current;
        // If no STORYLINE is reached, every ancestor up to the root is collected.
        while (currentNode != null) {
            if (currentNode.getContainerId() == ContentKind.STORYLINE) {
                // The STORYLINE is found, which are root node
                break;
            }
            parentDetails.add(currentNode);
            currentNode = currentNode.getParent();
        }
        return parentDetails;
    }

    /*
     * Find the common ancestor excluding the footnotes
     */
    private Container2 findCommonAncestor( List<Container2> contents,
            List<LinkedHashSet<Container2>> parentDetailsList ) {
        Validate.notNull(contents);
        Validate.notNull(parentDetailsList);

        // Get the minimum index
        int index = 0;
        // Throws if the list is empty. The shortest ancestor chain is scanned, because a common
        // ancestor must appear in every chain.
        int minSize = parentDetailsList.get(index).size();
        for( int i = 0; i < parentDetailsList.size(); i++ ) {
            int currentSize = parentDetailsList.get(i).size();
            if (minSize > currentSize) {
                minSize = currentSize;
                index = i;
            }
        }

        // In order to find the common parent the size of min set should be at least two
        Validate.isTrue(minSize > 1);
        // Get the common ancestor for footnote content elements
        for( Container2 potentialParent : parentDetailsList.get(index) ) {
            boolean isCommonParent = true;
            // should not be part of content elements
            for( LinkedHashSet<Container2> data : parentDetailsList ) {
                // A candidate that is itself one of the contents is rejected, so the result always
                // lies strictly above them.
                if (contents.contains(potentialParent) || !data.contains(potentialParent)) {
                    isCommonParent = false;
                }
            }
            if (isCommonParent) {
                return potentialParent;
            }
        }
        // Returns null when no chain shares an ancestor below STORYLINE.
        return null;
    }

    /**
     * True if the node is in the group, or if it is a CONTENT_LIST whose children are all,
     * recursively, in the group. A CONTENT_LIST with no children counts as contained.
     */
    private boolean isContainedIn( Container2 content, List<Container2> group ) {
        if (group.contains(content)) {
            return true;
        }

        List<Container2> children = null;
        switch (content.getContainerId()) {
            case CONTENT_LIST: {
                children = content.getChildren2();
                if (children == null) {
                    return false;
                }
                break;
            }
            default: {
                return false;
            }
        }

        for( Container2 child : children ) {
            if (!isContainedIn(child, group)) {
                return false;
            }
        }

        return true;
    }

    private boolean allContainedIn( List<Container2> subset, List<Container2> fullset ) {
        for( Container2 node : subset ) {
            if (!isContainedIn(node, fullset)) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each content, takes the child of the common ancestor on its path. For example, with
     * chains [a, L1, P] and [b, L2, P], it returns [L1, L2]. These are accepted only if they cover
     * nothing beyond the contents.
     */
    private List<Container2> findFootnoteParents( List<Container2> contents ) {
        // Build parentList
        List<LinkedHashSet<Container2>> parentList = new ArrayList<LinkedHashSet<Container2>>();
        for( Container2 content : contents ) {
            parentList.add(collectAncestors(content));
        }

        // Find the common parent
        Container2 commonAncester = findCommonAncestor(contents, parentList);

        if (commonAncester == null) {
            return null;
        }

        // Convert to list
        List<Container2> uniqueParents = new ArrayList<Container2>();
        for( int i = 0; i < parentList.size(); i++ ) {
            List<Container2> currentList = Arrays.asList(parentList.get(i).toArray(
                    new Container2[parentList.get(i).size()]));
            int commonParentIndex = currentList.indexOf(commonAncester);
            // The ancestor must not be first in the chain, so there is a child one step nearer the
            // content to take.
            Validate.isTrue(commonParentIndex > 0);
            Container2 uniqueParent = currentList.get(commonParentIndex - 1);
            if (!uniqueParents.contains(uniqueParent)) {
                uniqueParents.add(uniqueParent);
            }
        }

        // Returns null when a higher node would pull extra content into the note.
        if (allContainedIn(uniqueParents, contents)) {
            return uniqueParents;
        }

        return null;
    }

    private List<Container2> normalizeParents( List<Container2> contents ) {

        // If all contents are at the same level of hierarchy, just return them
        if (allShareParent(contents)) {
            return contents;
        }

        // Find the minimum set of nodes which can group the contents together
        return findFootnoteParents(contents);
    }

    /**
     * Finds the header node for given range
     * 
     * @param nodes
     *            the list of nodes which needs to be grouped in multi-line notes
     */
    private Container2 groupUnderParent( List<Container2> nodes ) {
        // Returns null for an empty list or when the nodes cannot be grouped. A single node is
        // returned as is.
        Validate.notNull(nodes);
        // check if we have nodes
        if (nodes.size() == 0) {
            return null;
        }

        ScrollableContainer noteParent = null;

        // The first node is always head node
        Container2 firstNode = nodes.get(0);

        // A single node needs no grouping
        if (nodes.size() == 1) {
            return firstNode;
        }

        List<Container2> normalizedParents = normalizeParents(nodes);
        // The warning is logged only when no grouping is found.
        if (normalizedParents == null) {
            reporter.warn(MessageCode.YJ_FOOTNOTES_NOT_SUPPORTED_MULTIPLE_CONTAINERS_DIFFERENT_PARENTS);
            return null;
        }

        Container2 normalizedHead = null;
        normalizedHead = normalizedParents.get(0);
        // Find the nodes list in which head node belongs
        Container2 currentParent = null;
        List<Container2> rangeElements = null;

        // The parent is taken from the first normalized node only; the others are assumed to share
        // it.
        currentParent = normalizedHead.getParent();

        if (currentParent.getContainerType() == ElementType2.STORYLINE) {
            rangeElements = ((ContentNode)currentParent).getChildren();
        } else {
            if (currentParent.getContainerId() != ContentKind.CONTENT_LIST) {
                reporter.log(MessageCode.YJ_FOOTNOTES_NOT_SUPPORTED_CONTAINER,
                        new String[] { currentParent.getContainerId().toString() });
            }
            rangeElements = currentParent.getChildren2();
            // contents are already grouped in the same parent, so we just return parent
            if (rangeElements.size() == nodes.size()) {
                return currentParent;
            }
        }

        // Lists are never regrouped.
        if (currentParent.getContainerType() == ElementType2.LIST || !rangeElements.contains(normalizedHead)) {
            return null;
        }
        // Create the container
        noteParent = book.getModelFactory().createScrollableContainer();

        // The head's index is recorded before the nodes are moved, so the new container can take
        // the head's place.
        int nodeIndex = currentParent.getChildren2().indexOf(normalizedHead);

        // Transfer the nodes from the original parent to the new container
        for( Container2 node : normalizedParents ) {
            currentParent.removeChild(node);
            noteParent.addChild(node);
        }

        // If the index now equals the child count, the head was at the end, so the container is
        // appended rather than inserted.
        if (currentParent.getChildCount() == nodeIndex) {
            currentParent.addChild(noteParent);
        } else {
            currentParent.insertChild(noteParent, nodeIndex);
        }

        return noteParent;
    }

    /**
     * Given a footnote, find the headnode and mark it with right properties
     * 
     * @param note
     */
    public void linkNote( Footnote note ) {
        // Notes that cannot be grouped are skipped silently.
        Container2 newParent = findNoteTarget(note);
        if (newParent != null) {
            attachTarget(note, newParent);
        }
    }

    private Container2 findNoteTarget( Footnote note ) {
        Validate.notNull(note);

        // list of top level content nodes which need to be grouped as note
        List<Container2> targetNodes = note.getBody().getItems();

        // we cannot make notes where there is no contents/nodes
        if (targetNodes.size() == 0) {
            return null;
        }

        // Group the nodes under a single parent
        Container2 foundParent = groupUnderParent(targetNodes);

        if (foundParent == null) {
            return null;
        }

        // set the right properties and return modified node list
        PropertyMap debugInfo = foundParent.getDebugInfo();

        // Set Classification type
        switch (note.getPlacement()) {
            // Unknown placements are classified as footnotes. Only foot and side notes get a
            // POSITION.
            case FOOT_NOTE: {
                debugInfo.setProperty(PropertyKey.CLASSIFICATION, footnoteStyle);
                break;
            }
            case END_NOTE: {
                debugInfo.setProperty(PropertyKey.CLASSIFICATION, endNoteStyle);
                break;
            }
            case CHAPTER_NOTE: {
                debugInfo.setProperty(PropertyKey.CLASSIFICATION, chapterNoteStyle);
                break;
            }
            case SIDE_NOTE: {
                debugInfo.setProperty(PropertyKey.CLASSIFICATION, sideNoteStyle);
                break;
            }
            default: {
                debugInfo.setProperty(PropertyKey.CLASSIFICATION, footnoteStyle);
                break;
            }
        }

        // Set Position within the story line
        switch (note.getPlacement()) {
            case FOOT_NOTE: {
                debugInfo.setProperty(PropertyKey.POSITION, footerStyle);
                break;
            }
            case SIDE_NOTE: {
                debugInfo.setProperty(PropertyKey.POSITION, sidebarStyle);
                break;
            }
        }
        return foundParent;
    }

    private Anchor createAnchor( Container2 target ) {
        // The prefix plus a generated id forms the anchor name.
        String tempId = "anchor-";
        tempId += IdGenerator.generateId();

        return book.getModelFactory().createAnnotation(tempId, target);
    }

    /**
     * Modifies properties of the note and $246/$266 with right values.
     * 
     * @param note
     * @param target
     */
    private void attachTarget( Footnote note, Container2 target ) {
        Validate.notNull(target);
        Validate.notNull(note);

        ViewState location = note.getLocation();
        PropertyMap pageSource = location.getPageSource();

        // Collision check :- If there is no existing link Then make a link
        if (location.getAnchor() == null) {
            Anchor newAnchor = createAnchor(target);
            location.setAnchor(newAnchor);
        } else {
            // check if it is a internal link or not i.e file uri needs to be
            // recorded as invalid link
            if (!FootnoteUtils.isInternalLink(location)) {
                // For an external link the note is left unmarked and DISPLAY is not set.
                reporter.log(MessageCode.YJ_FOOTNOTES_NOTE_CANNOT_POINT_TO_EXTERNAL_LINK,
                        new String[] { ((UriLink)location.getAnchor()).getUri() });
                return;
            } else {
                if (((ContainerAnchor)location.getAnchor()).getContainer() != target) {
                    Anchor newAnchor = createAnchor(target);
                    location.setAnchor(newAnchor);
                }
            }
        }
        // DISPLAY is set only after the anchor points to the target.
        pageSource.setProperty(PropertyKey.DISPLAY, noteStyle);
    }

}
