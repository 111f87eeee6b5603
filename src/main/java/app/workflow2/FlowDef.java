/*
 * Pairs a flow name with a Node2 progress value in two public, mutable fields; the getters read
 * those fields directly.
 */
package app.workflow2;

import app.workflow.node.Node2;

public class FlowDef
{
    public String name;
    public Node2 progress;

    public FlowDef(String name, Node2 progress)
    {
        this.name = name;
        this.progress = progress;
    }

    public String getName()
    {
        return name;
    }

    public Node2 getProgress()
    {
        return progress;
    }

    @Override
    public String toString()
    {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("FlowDef@").append(System.identityHashCode(this));
        strBuilder.append("::{");
        strBuilder.append("name:").append(name);
        // The progress value is printed under the label numCompleted, using Node2's own toString.
        strBuilder.append(", numCompleted:").append(progress);
        strBuilder.append("}");

        return strBuilder.toString();
    }

}
