/*
 * Checks the yj_publisher_panels feature against the integer constraint version first, then
 * accepts a content_list that starts with an illustration and carries a content map, and otherwise
 * falls back to a panel-content check on the whole data struct.
 */
package com.amazon.validation4;

import com.amazon.entity.Entity;
import com.amazon.validation.ValidationContext;
import com.amazon.table.FeatureChecks;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

/**
 * Matches when the "yj_publisher_panels" feature is available and the entity's content_list
 * describes publisher panel content.
 */
public class PublisherPanelsContentRule extends ValidationRule
{
    @Override
    public boolean matches(Entity e, ValidationContext ctx, IonValue constraint)
    {
        if (!FeatureChecks.hasMajorVersion(ctx, ((IonInt) constraint).intValue(), "yj_publisher_panels")) {
            return false;
        }

        IonStruct data = ((IonStruct) e.getData());
        IonValue list = data.get("content_list");

        // A missing or non-list content_list fails here, so the PublisherPanels helpers below only
        // ever receive an IonList.
        if (!(list instanceof IonList)) {
            return false;
        }

        boolean firstPanelContentIllustration = PublisherPanels.startsWithIllustration((IonList) list);
        boolean panelContentMap = PublisherPanels.hasContentMap((IonList) list);
        if (firstPanelContentIllustration && panelContentMap) {
            return true;
        }

        return PublisherPanels.hasPanelContent(data);
    }
}
