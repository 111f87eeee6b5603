/*
 * Unchecked exception with a fixed message and no cause or other detail.
 */
package app.workflow;

public class QuiescedException
    extends RuntimeException
{
    public QuiescedException()
    {
        super("Tokamak quiesced");
    }
}
