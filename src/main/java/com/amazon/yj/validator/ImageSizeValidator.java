/*
 * Checks each image container reached through visitSpacer for a height or width of zero or less in
 * its style sheet. When it finds one, it logs a validation message anchored on that container.
 * Each dimension is read from the style descriptor and checked on its own, and only the first
 * value listed for a key is tested. process does nothing, so all the work happens during the
 * visit.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.anchor.Anchor;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.processing.StyleProcessorBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor to find zero sized image containers
 */
public class ImageSizeValidator extends StyleProcessorBase {
    PropertyKey widthProperty;
    PropertyKey heightProperty;

    @Override
    public boolean visitSpacer(ImageContainer icon) {
        ViewSource source = icon.getStyleSheet();

        if ( source == null ) {
            // Without a style sheet there is nothing to check, and false is returned here instead
            // of the true returned after a check.
            return false;
        }

        PropertyMap symbolMap = source.getDescriptor();

        List<PropertyValue2> heightValues = new ArrayList<PropertyValue2>();
        heightProperty = null;
        if( symbolMap.hasProperty(PropertyKey.HEIGHT)){
            heightProperty = PropertyKey.HEIGHT;
            heightValues = YjStyleUtils.getValuesForKey(heightProperty, symbolMap);
         }

        List<PropertyValue2> widthValues = new ArrayList<PropertyValue2>();
        widthProperty = null;
        if(symbolMap.hasProperty(PropertyKey.WIDTH)){
            widthProperty = PropertyKey.WIDTH;
            widthValues = YjStyleUtils.getValuesForKey(widthProperty, symbolMap);
        }
        // A missing key leaves its list empty, and checkNonZeroSize skips empty lists, so an image
        // with no height or width set is not reported.
        checkNonZeroSize(heightValues, PropertyKey.HEIGHT.getName(), icon);
        checkNonZeroSize(widthValues, PropertyKey.WIDTH.getName(), icon);
        return true;
    }

    @Override
    public void process() throws CheckedLoggingException {
    }

    /**
     * Validates if width Or height dimension is non zero
     *
     * @param values
     * @param key
     * @param icon
     */
    private void checkNonZeroSize(List<PropertyValue2> values, String key, ImageContainer icon) {
        if (values.size() > 0) {
            MeasureValue height = values.get(0).getMeasure();
            // The test is a negated greater-than, so 0, negative amounts and NaN all count as zero
            // size. The unit of the amount is not looked at.
            if (!(height.getAmount() > 0)) {
                Anchor anchor = SourceMap.getInstance().createSource(icon, 0);
                LogShortcuts.log(MessageCode.YJ_VALIDATOR_ZERO_WIDTH_OR_HEIGHT_IN_IMG_CONTAINER, anchor.resolve(), new String[] {});
            }
        }
    }
}
