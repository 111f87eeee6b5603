/*
 * Its constructor registers a fixed list of keys and their classification. First come whatever
 * registerDefaults from ErrorRegistry adds, then style patterns, then message codes. Each call
 * passes a grade, SingleMode.Default and an action, but no publisher type. A pattern holds three
 * semicolon-separated fields: * or an element name such as svg, td, table, img or body, then a
 * property or attribute name, then *. KindleDocumentRules extends this class, so its six code
 * registrations run after every call here.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.SingleMode;

public class StyleRules extends ErrorRegistry {

    public StyleRules() {
        // registerDefaults runs first, so every explicit call below comes after whatever it
        // registers.
        registerDefaults();

        // Grade1 block: all of these pass ActionStatus.NoAction, and ValidationMessage.severity()
        // turns Grade1 into LogLevel.WARNING.
        registerByName("*;min-width;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;min-height;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // The four corner radii are listed as four separate property names, one per call.
        registerByName("*;border-top-left-radius;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;border-bottom-left-radius;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;border-top-right-radius;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;border-bottom-right-radius;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;white-space;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;word-spacing;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;outline-color;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;page-break-inside;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;page-break-after;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // Here the first field is special_tag instead of *, and the middle field is dir.
        registerByName("special_tag;dir;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // The offsets top, left and right (further down) are Grade1, while z-index is placed in
        // the Grade3 block.
        registerByName("*;top;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;left;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // These keys are element-specific: svg;width and svg;height are Grade1, whereas
        // table;width in the Grade3 block gives the same property a different grade.
        registerByName("svg;width;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("svg;height;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;text-align-last;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;background-clip;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;outline-color;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;orphans;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;widows;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // img;border and body;background each name one element in the first field instead of *.
        registerByName("img;border;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // Prefixed and unprefixed spellings are separate patterns with the same grade, e.g.
        // -webkit-perspective and perspective, or -webkit-backface-visibility and
        // backface-visibility.
        registerByName("*;-webkit-box-shadow;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("body;background;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-perspective;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-backface-visibility;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;right;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;zoom;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        // break-inside and break-after sit beside page-break-inside and page-break-after, and all
        // four are Grade1.
        registerByName("*;break-inside;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;break-after;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;perspective;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;backface-visibility;*", BrailleGrade.Grade1, SingleMode.Default, ActionStatus.NoAction);

        // Grade 3 issues.
        registerByName("*;-webkit-transform-origin-y;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        // Grade3 block: every entry still passes ActionStatus.NoAction, but severity() turns
        // Grade3 into LogLevel.ERROR instead of WARNING.
        registerByName("*;z-index;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-transform-origin-x;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;transform-origin;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-transform;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;box-shadow;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-amzn-max-crop-percentage;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        // topmargin and leftmargin are keyed only under body.
        registerByName("body;topmargin;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("body;leftmargin;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;clear;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;text-decoration;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;text-transform;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;text-shadow;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-line-break;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;line-break;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        // vertical-align is listed only for td, and width and align only for table.
        registerByName("td;vertical-align;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-border-vertical-spacing;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-border-horizontal-spacing;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("table;width;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("table;align;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-text-stroke-color;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;-webkit-text-stroke-width;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        // -webkit-background-size here pairs with background-size at the end of the block.
        registerByName("*;-webkit-background-size;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);

        // The three rendering properties share the same Grade3 settings.
        registerByName("*;image-rendering;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;shape-rendering;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;color-rendering;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);

        // KdpLegacyRules and KdpStyleRules register this same pattern with
        // ActionStatus.WithAlternate and PublisherType.KDP; this one passes NoAction and no
        // publisher.
        registerByName("*;list-style-type;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);

        // These are unprefixed forms of the -webkit- entries above, such as transform next to
        // -webkit-transform, and they keep the same Grade3 setting.
        registerByName("*;transform-origin-y;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;transform-origin-x;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;transform;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;border-vertical-spacing;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;border-horizontal-spacing;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;text-stroke-color;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;text-stroke-width;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        registerByName("*;background-size;*", BrailleGrade.Grade3, SingleMode.Default, ActionStatus.NoAction);
        
        

        // Codes differ in grade and action: this one is Grade1 with NoAction, so severity() gives
        // WARNING, unlike the four Grade3 codes after it.
        registerByCode(
        		MessageCode.YJ_VALIDATOR_MISSING_DIMENSION_IN_BOX_CONTAINER, 
        		BrailleGrade.Grade1, 
        		SingleMode.Default, 
        		ActionStatus.NoAction);
        
        // This is the only code in this class with ActionStatus.WithAlternate, the action the KDP
        // classes use for all their entries.
        registerByCode(
        		MessageCode.YJ_ADAPTER_SVG_WITH_EXTERNAL_RESOURCE, 
        		BrailleGrade.Grade3, 
        		SingleMode.Default, 
        		ActionStatus.WithAlternate);
        
        
        // This and the next two codes pass ActionStatus.Default rather than NoAction, all at
        // Grade3.
        registerByCode(
        		MessageCode.YJRASTERIZER_ERROR_MISSING_VIEWPORT, 
        		BrailleGrade.Grade3, 
        		SingleMode.Default, 
        		ActionStatus.Default);
        
        registerByCode(
        		MessageCode.YJ_ADAPTER_DUPLICATE_ORDINAL, 
        		BrailleGrade.Grade3, 
        		SingleMode.Default, 
        		ActionStatus.Default);
						        
        registerByCode(
        		MessageCode.YJ_ADAPTER_FL_LUNA_UNSUPPORTED,
        		BrailleGrade.Grade3, 
        		SingleMode.Default, 
        		ActionStatus.Default);
        		
    }
}
