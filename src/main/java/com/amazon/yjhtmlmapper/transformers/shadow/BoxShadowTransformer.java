package com.amazon.yjhtmlmapper.transformers.shadow;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.features.Pair;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.StyleMapping;

import java.util.Set;

/**
 * Transforms the box-shadow css property into applicable style2
 */
public class BoxShadowTransformer extends ShadowTransformer {
    /**
     * Constant string for the css property box shadow.
     */
    public static final String BOX_SHADOW_NAME = "box-shadow";

    /**
     * Constant string for the style2 and property keyname shadows.
     */
    public static final String SHADOWS_KEY = "shadows";
    
    /**
     * @param info input item being transformed
     * @param mapping configured mapping
     * @param model model descriptor
     * @param styleContext constraints for transformation
     * @param allMappings all style mappings that were added up to now, in this phase
     * @param mappingContext Mapping context
     */
    public BoxShadowTransformer(
            final HtmlStyleInfo info,
            final StyleMapping mapping,
            final DocumentModel model,
            final StyleContext styleContext,
            final Set allMappings,
            MappingContext mappingContext) {
        super(info, mapping, model, styleContext, allMappings, mappingContext);
    }

    @Override
    protected StyledProperty buildProperty() throws MappingException {

        // The CSS value is first turned into the "name/type/value[/unit];..." form that
        // ShadowPropertyBundle.parse expects.
        final ShadowPropertyBundle shadowPropBundle = ShadowPropertyBundle.parse(parseBoxShadow(this.styleInfo.getPropertyValue()));
        // make sure spread is valid. No negative values allowed. 
        validateSpread(shadowPropBundle);
        final BoxShadow boxShadow = new BoxShadow(shadowPropBundle);

        final PropertyKey propertyKey = PropertyKey.getPropertyKey(getPropertyKeyName());
        final PropertyValue2 propertyValue = boxShadow.toProperty(this.valueFactory);

        return new StyledProperty(propertyKey, propertyValue);
    }

    /**
     * Make sure the spread values of the bundle is valid even if Blur does not exists.
     * @param bundle bundle containing shadow properties
     * @throws MappingException 
     */
    private void validateSpread(ShadowPropertyBundle bundle) throws MappingException {
        if (bundle == null) {
            return;
        }
        final Pair<Double, String> spread = bundle.getSpread();
        if (spread != null) {
            if (spread.getFirst() < 0) {
                throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE,
                                       "Negative spread for box shadow is not supported");
            }
        }
    }

    @Override
    protected String getSerializedValue() {
        // Fails with a NullPointerException if the stored value is blank, because parse then
        // returns null.
        final BoxShadow boxShadow = BoxShadow.parse(styleMapping.getValues().get(0));
        return boxShadow.toCssString();
    }

    @Override
    protected String getPropertyKeyName() {
        return SHADOWS_KEY;
    }

    @Override
    protected String getCssName() {
        return BOX_SHADOW_NAME;
    }

    @Override
    protected void validateArgCount(final int argCount) throws MappingException {
        // A box-shadow may have 2 to 4 length arguments: the two offsets plus optional blur and
        // spread.
        if(argCount > 4 || argCount < 2) {
            throw new MappingException(ErrorCode.MISSING_CSS_PROPERTY,
                    "Box-shadow has more|less number of arguments.");
        }
    }
}
