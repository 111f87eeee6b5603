package com.amazon.yjhtmlmapper.transformers;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.style2.StyleContext;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;
import com.amazon.yjhtmlmapper.style2.StyleMapping;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.JvmField;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps text-emphasis-style values to KFX emphasis style values.
 */
@Metadata(
        mv = {2, 3, 0},
        k = 1,
        xi = 48,
        d1 = {"\0L\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\"\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001BA\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u0012\b\u0010\b\u001a\u0004\u0018\u00010\t\u0012\f\u0010\n\u001a\b\u0012\u0002\b\u0003\u0018\u00010\u000b\u0012\b\u0010\f\u001a\u0004\u0018\u00010\r\u00a2\u0006\u0004\b\u000e\u0010\u000fJ\u000e\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u00150\u0014H\u0016J\u000e\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00170\u0014H\u0016J\n\u0010\u0018\u001a\u0004\u0018\u00010\u0017H\u0002R\u001c\u0010\u0010\u001a\u000e\u0012\u0004\u0012\u00020\u0012\u0012\u0004\u0012\u00020\u00120\u00118\u0006X\u0087\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0019"},
        d2 = {"Lcom/amazon/yjhtmlmapper/transformers/TextEmphasisStyleTransformer;", "Lcom/amazon/yjhtmlmapper/transformers/SpecialStyleTransformer;", "htmlStyleInfo", "Lcom/amazon/yjhtmlmapper/impl/HtmlStyleInfo;", "kfxStyleInfo", "Lcom/amazon/yjhtmlmapper/impl/StyleMapping;", "yjDoc", "Lcom/amazon/kcf/yj/DocumentModel;", "features", "Lcom/amazon/yjhtmlmapper/impl/StyleContext;", "pendingStyleInfo", "", "styleMapperContext", "Lcom/amazon/yjhtmlmapper/context/MappingContext;", "<init>", "(Lcom/amazon/yjhtmlmapper/impl/HtmlStyleInfo;Lcom/amazon/yjhtmlmapper/impl/StyleMapping;Lcom/amazon/kcf/yj/DocumentModel;Lcom/amazon/yjhtmlmapper/impl/StyleContext;Ljava/util/Set;Lcom/amazon/yjhtmlmapper/context/MappingContext;)V", "EmphasisStyleMapping", "Ljava/util/HashMap;", "", "getHTMLElements", "", "Lcom/amazon/yjhtmlmapper/interfaces/ElementStyle;", "getYJProperties", "Lcom/amazon/yjhtmlmapper/interfaces/StyledProperty;", "doTextEmphasisPropertyValueConversion", "YJHtmlStyleMapper"}
)
public final class TextEmphasisStyleTransformer extends SpecialStyleTransformer {
   @JvmField
   @NotNull
   public final HashMap<String, String> EmphasisStyleMapping;

   public TextEmphasisStyleTransformer(@NotNull HtmlStyleInfo htmlStyleInfo, @NotNull StyleMapping kfxStyleInfo, @NotNull DocumentModel yjDoc, @Nullable StyleContext features, @Nullable Set<?> pendingStyleInfo, @Nullable MappingContext styleMapperContext) {
      super(htmlStyleInfo, kfxStyleInfo, yjDoc, features, pendingStyleInfo, styleMapperContext);
      this.EmphasisStyleMapping = MapsKt.hashMapOf(new Pair[]{TuplesKt.to("filled", "filled"), TuplesKt.to("open", "open"), TuplesKt.to("sesame", "filled_sesame"), TuplesKt.to("filled sesame", "filled_sesame"), TuplesKt.to("open sesame", "open_sesame"), TuplesKt.to("triangle", "filled_triangle"), TuplesKt.to("filled triangle", "filled_triangle"), TuplesKt.to("open triangle", "open_triangle"), TuplesKt.to("double-circle", "filled_double_circle"), TuplesKt.to("filled double-circle", "filled_double_circle"), TuplesKt.to("open double-circle", "open_double_circle"), TuplesKt.to("circle", "filled_circle"), TuplesKt.to("filled circle", "filled_circle"), TuplesKt.to("open circle", "open_circle"), TuplesKt.to("dot", "filled_dot"), TuplesKt.to("filled dot", "filled_dot"), TuplesKt.to("open dot", "open_dot")});
   }

   @Override
   @NotNull
   public List<ElementStyle> getElementStyles() throws MappingException {
      return new ArrayList();
   }

   @Override
   @NotNull
   public List<StyledProperty> getStyledProperties() throws MappingException {
      List list = new ArrayList();
      StyledProperty property = this.doTextEmphasisPropertyValueConversion();
      if (property != null) {
         list.add(property);
      }

      return list;
   }

   private final StyledProperty doTextEmphasisPropertyValueConversion() throws MappingException {
      List valueList = styleMapping.getValues();
      if (!(valueList == null) && !valueList.isEmpty() && valueList.get(0) != null) {
         return null;
      } else {
         String value = styleInfo.getPropertyValue();
         if (this.EmphasisStyleMapping.get(value) != null) {
            styleMapping.addValue(this.EmphasisStyleMapping.get(value));
         } else {
            Intrinsics.checkNotNull(value);
            if (value.contains("'")) {
               Matcher m1 = Pattern.compile("'(.*?)[ ]*'").matcher((CharSequence)value);
               if (!m1.find()) {
                  throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, "Invalid TextEmphasisStyle: Regex failed");
               }

               styleMapping.setValueType("forcedString");
               styleMapping.addValue(m1.group(1));
            } else if (!value.contains("'")) {
               throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, "Invalid TextEmphasisStyle: We expected a valid mapping or a String");
            }
         }

         return styleMapping.toProperty(documentModel);
      }
   }
}
