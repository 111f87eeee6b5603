/*
 * Contract for style post-processors: transform rewrites one DOM node per call, plus a finish
 * hook.
 */
package com.amazon.adapter.contentsimplifier;

import com.amazon.error.CheckedLoggingException;

import org.w3c.dom.Node;

/**
 * 对节点逐个进行样式后处理
 */
public interface PostProcessor {
    void transform(Node node) throws CheckedLoggingException;
    void finish() throws CheckedLoggingException;
}
