package com.amazon.yjhtmlmapper.style;

import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ReflowStyleFeature;
import com.amazon.yj.reflow.KnownContentFeatures;
import com.amazon.yj.reflow.JpVerticalFeature;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(mv = {2, 3, 0}, k = 1, xi = 48, d1 = "\u00000\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\"\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0007\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0003\b\0\u0018\u00002\u00020\u0001B)\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u000e\u0010\u0004\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\u00060\u0005\u0012\b\u0010\u0007\u001a\u0004\u0018\u00010\b\u00a2\u0006\u0004\b\t\u0010\nB%\b\u0016\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\b\u0010\u000b\u001a\u0004\u0018\u00010\u0006\u0012\b\u0010\u0007\u001a\u0004\u0018\u00010\b\u00a2\u0006\u0004\b\t\u0010\fJ\u001a\u0010\u000f\u001a\u0004\u0018\u00010\u00102\u0006\u0010\u0011\u001a\u00020\u00122\b\u0010\u0013\u001a\u0004\u0018\u00010\u0012J\u001a\u0010\u0014\u001a\u0004\u0018\u00010\u00102\u0006\u0010\u0011\u001a\u00020\u00122\b\u0010\u0013\u001a\u0004\u0018\u00010\u0012R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0016\u0010\u0004\u001a\n\u0012\u0006\u0012\u0004\u0018\u00010\u00060\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0013\u0010\u0007\u001a\u0004\u0018\u00010\b\u00a2\u0006\b\n\0\u001a\u0004\b\r\u0010\u000e\u00a8\u0006\u0015", d2 = {"Lcom/amazon/yjhtmlmapper/constants/ValidatedStyle;", "", "reflowableContentFeature", "Lcom/amazon/yj/contentfeature/ReflowableContentFeature;", "verticalContentFeatures", "", "Lcom/amazon/yj/contentfeature/VerticalContentFeature;", "fixedFormatContentFeature", "Lcom/amazon/yj/contentfeature/FixedFormatContentFeature;", "<init>", "(Lcom/amazon/yj/contentfeature/ReflowableContentFeature;Ljava/util/Set;Lcom/amazon/yj/contentfeature/FixedFormatContentFeature;)V", "verticalContentFeature", "(Lcom/amazon/yj/contentfeature/ReflowableContentFeature;Lcom/amazon/yj/contentfeature/VerticalContentFeature;Lcom/amazon/yj/contentfeature/FixedFormatContentFeature;)V", "getFixedFormatContentFeature", "()Lcom/amazon/yj/contentfeature/FixedFormatContentFeature;", "getVerticalContentFeature", "Lcom/amazon/yj/contentfeature/ContentFeature;", "style", "", "value", "getReflowableContentFeature", "YJHtmlStyleMapper"})
@SourceDebugExtension("SMAP\nValidatedStyle.kt\nKotlin\n*S Kotlin\n*F\n+ 1 ValidatedStyle.kt\ncom/amazon/yjhtmlmapper/constants/ValidatedStyle\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,31:1\n777#2:32\n873#2,2:33\n*S KotlinDebug\n*F\n+ 1 ValidatedStyle.kt\ncom/amazon/yjhtmlmapper/constants/ValidatedStyle\n*L\n19#1:32\n19#1:33,2\n*E\n")
public final class ValidatedStyle {
    @NotNull
    private final KnownContentFeatures reflowableContentFeature;
    @NotNull
    private final Set<JpVerticalFeature> verticalContentFeatures;
    @Nullable
    private final ReflowStyleFeature fixedFormatContentFeature;

    public ValidatedStyle(@NotNull KnownContentFeatures knownContentFeatures, @NotNull Set<? extends JpVerticalFeature> set, @Nullable ReflowStyleFeature reflowStyleFeature) {
        Intrinsics.checkNotNullParameter(knownContentFeatures, "");
        Intrinsics.checkNotNullParameter(set, "");
        this.reflowableContentFeature = knownContentFeatures;
        this.verticalContentFeatures = (Set<JpVerticalFeature>) set;
        this.fixedFormatContentFeature = reflowStyleFeature;
    }

    @Nullable
    public final ReflowStyleFeature getFixedFormatContentFeature() {
        return this.fixedFormatContentFeature;
    }

    public ValidatedStyle(@NotNull KnownContentFeatures knownContentFeatures, @Nullable JpVerticalFeature jpVerticalFeature, @Nullable ReflowStyleFeature reflowStyleFeature) {
        this(knownContentFeatures, (Set)SetsKt.setOfNotNull(new JpVerticalFeature[]{jpVerticalFeature}), reflowStyleFeature);
    }

    @Nullable
    public final ContentFeature resolveContentFeature(@NotNull String str, @Nullable String str2) {
        Intrinsics.checkNotNullParameter(str, "");
        if (this.verticalContentFeatures.isEmpty()) {
            return resolveReflowableContentFeature(str, str2);
        }
        Iterable iterable = (Iterable)CollectionsKt.toList((Iterable) this.verticalContentFeatures);
        Collection collection = new ArrayList<Object>();
        Iterator iterator = iterable.iterator();
        Object object;
        while (iterator.hasNext()) {
            object = iterator.next();
            if (((JpVerticalFeature)object).isAllowed(str, str2))
                collection.add(object);
        }
        return (ContentFeature) CollectionsKt.maxWithOrNull((Iterable)(List)collection, (Comparator<JpVerticalFeature>) ValidatedStyle::compareFeatures);
    }

    @Nullable
    public final ContentFeature resolveReflowableContentFeature(@NotNull String str, @Nullable String str2) {
        Intrinsics.checkNotNullParameter(str, "");
        if (this.reflowableContentFeature.isAllowed(str, str2))
            return (ContentFeature) this.reflowableContentFeature;
        return (ContentFeature) KnownContentFeatures.REFLOW_STYLE_MAX_VERSION;
    }

    // Orders vertical features by comparing their versions.
    private static final int compareFeatures(JpVerticalFeature first, JpVerticalFeature second) {
        Integer integer = first.getVersion().compareVersion(second.getVersion());
        Intrinsics.checkNotNullExpressionValue(integer, "");
        return ((Number) integer).intValue();
    }

}
