package com.amazon.conversion;

import com.amazon.ion.IonContainer;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Walks the content of a YJ node: collects the structs below it and computes content hashes.
 */
public class NodeCollector
{
    private static final long FNV_OFFSET = 0xcbf29ce484222325L;
    private static final long FNV_PRIME = 0x100000001b3L;

    /**
     * Adds every struct below the given value, at any depth and in document order, to the list.
     */
    public void collect(IonValue root, List<IonStruct> nodes)
    {
        if (!(root instanceof IonContainer) || root.isNullValue()) {
            return;
        }
        for (IonValue child : (IonContainer) root) {
            if (child instanceof IonStruct) {
                nodes.add((IonStruct) child);
            }
            collect(child, nodes);
        }
    }

    /**
     * Returns a hash of the value's content (its Ion text), the same for equal content in every run.
     */
    public long computeHash(IonValue value)
    {
        long hash = FNV_OFFSET;
        for (byte b : String.valueOf(value).getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xff)) * FNV_PRIME;
        }
        return hash;
    }

    /**
     * Whether the node carries style: a style field or a list of style events.
     */
    public boolean isStyleNode(IonStruct node)
    {
        return node.containsKey("style") || node.containsKey("style_events");
    }
}
