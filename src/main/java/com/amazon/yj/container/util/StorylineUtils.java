/*
 * Finds and replaces the storyline that a section's page templates refer to. Each template's
 * container tree is searched through CONTENT_LIST containers for containers whose id is STORYLINE,
 * and a template may hold at most one. resolveStoryline picks the section's default storyline.
 * That is the sole template when there is one; otherwise it is the last template, after checking
 * that all templates with a storyline name the same one. mapPageTemplatesByStoryline applies this
 * to each section of the document's single reading order.
 */
package com.amazon.yj.container.util;

import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.document.model.enums.ContentKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class StorylineUtils {
    /**
     * Get the default StoryLine associated with the PageTemplate
     * @param section the section whose page templates are inspected
     * @return default page template container
     */
    public static StoryLineHolder2 getPageStoryline(Section section){
        // Delegates to resolveStoryline, so its rules on template count and order apply.
        List<SectionItem> templates = section.getContents();
        return resolveStoryline(templates);
    }

    private static void validateStorylines(final List<SectionItem> templates){
        StoryLineHolder2 defaultStoryline= null;
        for (SectionItem eachPageTemplate : templates) {
            Container2 root = eachPageTemplate.getContainer();
            List<StoryLineHolder2> storylines = collectStorylines(root);
            // Throws IllegalArgumentException if a template holds two or more storylines, or if
            // two templates name different storylines. Templates without one are skipped, and the
            // first storyline found is the reference for comparing names.
            Validate.isTrue(storylines.size()<2,"There cannot be more than one storyline refered in a page template");

            if(storylines.size()==0){
                continue;
            } else  if(defaultStoryline !=null){
                final StoryLineHolder2 currentStoryline = storylines.get(0);
                Validate.isTrue(currentStoryline.getStoryLine().getName().equals(defaultStoryline.getStoryLine().getName()), "There are more than one storyline refered in the section");
            } else {
                defaultStoryline = storylines.get(0);
            }
        }
    }


    public static boolean hasStorylineAncestor(Container2 container) {
        if(container == null) {
            return false;
        } else if(container.getNativeContainer() != null){
            return true;
        } else {
            return hasStorylineAncestor(container.getParent());
        }
    }

    /**
     * Same test as hasStorylineAncestor, but on this container only, without walking up the
     * parents.
     */
    public static boolean hasDirectStoryline(Container2 container) {
        if(container == null) {
            return false;
        } else if(container.getNativeContainer() != null){
            return true;
        } else {
            return false;
        }
    }

    public static void replaceStoryline(Section section, ContentNode oldStoryline, ContentNode newStoryline){
        List<SectionItem> templates = section.getContents();
        for (SectionItem eachPageTemplate : templates) {
            Container2 root = eachPageTemplate.getContainer();
            List<StoryLineHolder2> storylines = collectStorylines(root);
            Validate.isTrue(storylines.size()<2,"As per our current assumption, there cannot be more than one storyline reffered in a page template");
            if(storylines.size()==0) {
                continue;
            } else  {
                final StoryLineHolder2 currentStoryline = storylines.get(0);
                // Matched by equals on the storyline node, so every template referring to
                // oldStoryline is switched. A template with two storylines throws
                // IllegalArgumentException before later templates are changed, while earlier ones
                // stay updated.
                if(currentStoryline.getStoryLine().equals(oldStoryline)){
                    currentStoryline.setStoryLine(newStoryline);
                };
            }

        }

    }

    private static List<StoryLineHolder2> collectStorylines(Container2 root){
        List<StoryLineHolder2> storylines  = new ArrayList<StoryLineHolder2>();

        // The root counts when its id is STORYLINE. Descent continues only through CONTENT_LIST
        // containers, so storylines under any other kind of container are not found.
        if(root.getContainerId().compareTo(ContentKind.STORYLINE)==0) {
            storylines.add((StoryLineHolder2) root);
        }

        if (root.getContainerId().compareTo(ContentKind.CONTENT_LIST)==0) {
            for (Container2 child : root.getChildren2()) {
                storylines.addAll(collectStorylines(child));
            }
        }

        return storylines;
    }

    public static Map<ContentNode,List<SectionItem>> mapPageTemplatesByStoryline(DocumentModel book){
        List<ReadingOrder> ros = book.getReadingOrders();
        // Exactly one reading order is accepted; any other count throws IllegalArgumentException.
        Validate.isTrue(ros.size()==1,"multiple reading orders not supported");
        List<Section> sections = (ros.get(0)).getSections();
        Map<ContentNode,List<SectionItem>>  storylineTemplateMap = new HashMap<ContentNode, List<SectionItem>>();
        for (Section eachSection : sections) {
            StoryLineHolder2 defaultSotryline = StorylineUtils.getPageStoryline(eachSection);
            // Keyed by the default storyline node, so if two sections share one, the later
            // section's templates replace the earlier ones in the map.
            storylineTemplateMap.put(defaultSotryline.getStoryLine(), eachSection.getContents());
        }

        return storylineTemplateMap;
    }

    public static StoryLineHolder2 resolveStoryline(final List<SectionItem> templates) {
        Container2 defaultPageTemplate = null;
        if(templates.size() == 1) {
            defaultPageTemplate = templates.get(0).getContainer();
            // A single template must itself be the storyline container.
            Validate.isTrue(defaultPageTemplate.getContainerId().compareTo(ContentKind.STORYLINE)==0);
            return (StoryLineHolder2)defaultPageTemplate;
        } else {
            validateStorylines(templates);

            // Reached with more than one template or with none; an empty list passes
            // validateStorylines and fails here with IllegalArgumentException.
            Validate.isTrue(templates.size()>1,"Page templates size should be greater than 1");
            // The last template is taken as the default, and its container must itself have the
            // STORYLINE id.
            defaultPageTemplate =  templates.get(templates.size()-1).getContainer();

            //there should be a default storyline refered in the page template other
            //than explicitly provided storylines refered in the same
            Validate.isTrue(ContentKind.STORYLINE.equals(defaultPageTemplate.getContainerId()),"Last Page template container should be the default page template container with main flow storyline in it");
            return (StoryLineHolder2)defaultPageTemplate;
        }
    }

}
