/*
 * Contract for visitors that also report, as name-to-version entries, the content features they
 * can produce.
 */
package com.amazon.yj.handlers;

import com.amazon.document.model.visitor.Visitor;
import com.amazon.yj.reflow.ContentFeatureVersion;

import java.util.List;
import java.util.Map;

public interface FeatureProvider extends Visitor
{
    List<Map.Entry<String, ContentFeatureVersion>> createProcessors();
}
