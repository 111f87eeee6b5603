package com.amazon.yj.fixer.layout;

import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.book.factory.BookFactory;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.error.CheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;

/**
 * Visiting class that creates a headings navigation container for the document.
 *
 */
public class HeadingNavigationBuilder extends DefaultVisitor
{
    /**
     * A fresh builder is needed for each document; navUnits and counters build up with no reset.
     */
    final BookFactory document;
    final NavContainer navBundle;
    final ReadingOrder container;
    final MetricsRecorder metrics;
    /**
     * Shared by landmark and child units so every anchor name is unique within a run.
     */
    int headingCounter = 0;
    private static LandmarkType[] HEADING_LEVELS = {
                LandmarkType.H1,
                LandmarkType.H2,
                LandmarkType.H3,
                LandmarkType.H4,
                LandmarkType.H5,
                LandmarkType.H6
    };
    
    /* Counters for headings per level; index 0 counts invalid levels.
     */
    private int[] levelCounts = {0,0,0,0,0,0,0};
    private NavUnit[] navUnits = {null,null,null,null,null,null};

    /**
     * Create a visitor to create headings based on the SEMANTIC_HEADING_LEVEL
     * property of the visited containers.
     * 
     * With each visit, the appropriate navigation unit is created and added to the 
     * navigation container.
     * 
     * The navigation container is added to the first reading order.
     * 
     * @param documentModel DocumentModel to use as a source of the Container State object.
     * @param profiler Profiler to report metrics to.
     */
    public HeadingNavigationBuilder(DocumentModel documentModel, MetricsRecorder profiler)
            {
        metrics = profiler;
        document = documentModel.getModelFactory();
        navBundle = document.createNavigationBundle("navBundle", NavigationType.HEADINGS);
        // Assumes the document has at least one reading order; otherwise the get throws.
        container = documentModel.getReadingOrders().get(0);
    }

    /*
     * LOCAL UTILITY METHODS
     */
    /**
     * This method is used to find the heading level on any ContainerElement provided. If
     * no heading level property is found, -1 is returned.
     * 
     * @param something ContainerElement representing input data
     * @return Indicated heading level, or -1 if no heading level is indicated.
     */
    private int getHeadingLevel(Container2 something) {
        PropertyValue2 headingLvl = ContainerUtils.findLocalProperty(something, PropertyKey.SEMANTIC_HEADING_LEVEL);
        if (headingLvl != null) {
            // A long level is cast to int, so values outside the int range wrap before the range
            // check.
            return (int) headingLvl.getLong();
        }
        return -1;
    }

    /**
     * Add a heading to the heading superstructure
     * @param something Something to add
     * @return True if the visitor should continue descending.
     */
    private boolean addHeading(Container2 something) {
        int level = getHeadingLevel(something);
        // Levels of zero or below, including the -1 for "no property", are ignored and not counted
        // as invalid.
        if (level <= 0) {
            return true;
        }
        /*
         * Get the correct NavUnit, or create it if it doesn't exist
         */
        NavUnit landmarkNavUnit = null;
        // Accepts levels 1 to 6; for example level 3 uses navUnits[2] and H3.
        if (level >= 1 && level < HEADING_LEVELS.length+1) {
            landmarkNavUnit = navUnits[level-1];
            if (landmarkNavUnit == null) {
                // One landmark unit per level, created on first use and anchored at the first
                // heading of that level; that heading also gets its own child unit below.
                landmarkNavUnit = document.getStyleSheet();
                Anchor thisAnchor = document.createAnnotation("heading_"+headingCounter++,something);
                landmarkNavUnit.setLandmark(HEADING_LEVELS[level-1]);
                landmarkNavUnit.setAnchor(thisAnchor);
                landmarkNavUnit.setLabel("heading-nav-unit");
                navBundle.addEntry(landmarkNavUnit);
                navUnits[level-1] = landmarkNavUnit;
            }
        }
        else {
            /*
             * Any value out of the valid heading range is counted as invalid.
             */
            level = 0;
            // Levels of 7 or more are counted as invalid and add no navigation unit.
            levelCounts[level]++;
            return true;
        }
        /*
         * Create the child NavUnit for this heading
         */
        NavUnit childNavUnit = document.getStyleSheet();
        childNavUnit.setAnchor(document.createAnnotation("heading_"+headingCounter++,something));
        childNavUnit.setLabel("heading-nav-unit");
        landmarkNavUnit.addChild(childNavUnit);
        levelCounts[level]++;
        return true;
    }
    
    /*
     *  VISITOR INTERFACE METHODS
     */

    @Override
    public boolean visitLink(ScrollableContainer u) {
        return addHeading(u);
    }

    @Override
    public boolean visitElement(LayoutContainer e) {
        return addHeading(e);
    }

    @Override
    public boolean visitSpacer(ImageContainer i) {
        return addHeading(i);
    }

    @Override
    public boolean visitText(ButtonContainer k) {
        return addHeading(k);
    }

    @Override
    public boolean visitLabel(TextGroupContainer l) {
        return addHeading(l);
    }

    @Override
    public boolean visitGroup(ItemHolder q) {
        return addHeading(q);
    }

    @Override
    public boolean visitGrid(FrameContainer s) {
        return addHeading(s);
    }

    @Override
    public boolean visitBox(ListContainer o) {
        return addHeading(o);
    }

    @Override
    public boolean visitRow(SlotContainer r) {
        return addHeading(r);
    }

    public void addNavigation(DocumentModel documentModel) 
            throws CheckedLoggingException
    {
        /*
         * Throw an error if a headings navigation container already exists.
         */
        for (NavContainer nbContainer: container.getNavigationBundles())
        {
            // Only the first reading order is checked, which is the same one the bundle is added
            // to.
            if (NavigationType.HEADINGS == nbContainer.getNavType())
            {
                throw new CheckedLoggingException(MessageCode.YJ_HEADINGS_NAVIGATION_CONTAINER_ALREADY_PRESENT);
            }
        }
        /*
         * If there are entries in the heading navigation container, add it to the content as a section and update
         * the nav container count metric.
         */
        if (!navBundle.getEntries().isEmpty())
        {
            // An empty bundle is not added, but the counts are still written.
            container.addNavigationBundle(navBundle);
            metrics.setValue(MetricName.HEADING_NAV_CONTAINER_BOOKS,1.0);
        }

        /*
         * update metrics with counts of heading NavUnits
         */
        MetricName[] METRICS = {
                MetricName.HEADING_NAV_CONTAINER_INVALID_COUNT,
                MetricName.HEADING_NAV_CONTAINER_H1_COUNT,
                MetricName.HEADING_NAV_CONTAINER_H2_COUNT,
                MetricName.HEADING_NAV_CONTAINER_H3_COUNT,
                MetricName.HEADING_NAV_CONTAINER_H4_COUNT,
                MetricName.HEADING_NAV_CONTAINER_H5_COUNT,
                MetricName.HEADING_NAV_CONTAINER_H6_COUNT
            };
        for (int lvl = 0; lvl < levelCounts.length; lvl++) {
            metrics.setValue(METRICS[lvl],
                             levelCounts[lvl]);
        }
        // Entries are landmark units, at most one per level, so this counts levels present, not
        // headings.
        metrics.setValue(MetricName.HEADING_NAV_CONTAINER_COUNT, navBundle.getEntries().size());
    }
}
