package com.amazon.B.d.e.elements;

import com.amazon.document.model.enums.ElementType2;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.visitor.ContentTraverser;
import com.amazon.document.model.visitor.VisitedRegistry;
import com.amazon.document.model.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio element with an image, an optional poster and lazily created lists of visual and sound
 * resources.
 */
public class AudioContainer extends BaseContainer implements ResourceListHolder {
    private Resource image;
    private List<Resource> sounds;
    @e.o
    private Resource posterImage;
    private List<Resource> visuals;

    @Override
    public void addFirstResource(Resource resource) {
        // Lists are made on first add, so both getters return null until something was added.
        if (this.visuals == null) {
            this.visuals = new ArrayList();
        }
        this.visuals.add(resource);
    }

    @Override
    public void addSecondResource(Resource resource) {
        if (this.sounds == null) {
            this.sounds = new ArrayList();
        }
        this.sounds.add(resource);
    }

    @Override
    public List<Resource> getFirstResources() {
        // Returns the live list, so callers can change it directly; may be null.
        return this.visuals;
    }

    @Override
    public List<Resource> getSecondResources() {
        return this.sounds;
    }

    @Override
    public ElementType2 getContainerType() {
        return ElementType2.AUDIO;
    }

    @Override
    public void clear() {
    }

    @Override
    @e.o
    @lombok.Generated
    public Resource getSecondaryResource() {
        // Null until a poster is set, even though setting null is refused.
        return this.posterImage;
    }

    @Override
    @lombok.Generated
    public void setSecondaryResource(@e.o Resource aPoster) {
        if (aPoster == null) {
            throw new NullPointerException("m_posterImageResource is marked non-null but is null");
        }
        this.posterImage = aPoster;
    }

    @Override
    public List<Boolean> filter(List<Visitor> visitors, @e.o VisitedRegistry visitedRegistry) {
        if (visitedRegistry == null) {
            throw new NullPointerException("aVisitorContext is marked non-null but is null");
        }
        // Traverse only with the visitors that accept this container, then report every visitor's result
        List<Visitor> accepted = new ArrayList(visitors.size());
        for (Visitor aVisitor : visitors) {
            if (aVisitor.visitResourceList(this)) {
                accepted.add(aVisitor);
            }
        }
        // Traversal runs once with the accepting subset, which may be empty.
        new ContentTraverser(this, visitedRegistry).traverse(accepted);
        List<Boolean> result = new ArrayList(visitors.size());
        // The result has one entry per input visitor, in input order, read after traversal.
        for (Visitor aVisitor2 : visitors) {
            result.add(Boolean.valueOf(aVisitor2.canVisitResourceList(this)));
        }
        return result;
    }

    @Override
    public Resource getPrimaryResource() {
        return this.image;
    }

    @Override
    public void setPrimaryResource(Resource resource) {
        // Unlike the poster, the primary resource may be set to null.
        this.image = resource;
    }

    public AudioContainer() {
        this.image = null;
        this.posterImage = null;
    }
}
