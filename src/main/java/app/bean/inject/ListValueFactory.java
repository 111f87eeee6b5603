/*
 * Turns a configured list into a new ArrayList on each instantiation. Every element is built by a
 * child ValueSource that resolve creates under an index path such as "[0]", and the raw list is
 * then dropped.
 */
package app.bean.inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ListValueFactory extends ValueSource
{
    private List valueFactories;
    private List rawValues;

    public ListValueFactory(ConfigPath path,List list)
    {
        super(path);
        assert list!=null;
        this.rawValues=list;
    }

	public void resolve(ScopeRegistry scopeRegistry)
    {
    	this.valueFactories=new ArrayList(rawValues.size());

        // The counter both numbers the child paths and advances per element; the third entry under
        // "@(hosts)" gets the path "@(hosts)[2]".
        int []count={0};
    	for (Object value:rawValues)
    	{
    		valueFactories.add(FactoryBuilder.createFactory(new ConfigPath("["+count[0]++ +"]",path),value,scopeRegistry));
    	}
    	this.rawValues=null;
    }

    public Object createInstance(ResolveContext context)
    {
        final List ret=new ArrayList(this.valueFactories.size());
        int [] count = {0};
        for (ValueSource vf:(List<ValueSource>)this.valueFactories)
        {
            // Adding at the running count always appends, since the count equals the current list
            // size.
            ret.add(count[0],vf.instantiate(context));
            count[0]++;
        }
        return ret;
    }

	public Class getValueClass() { return ArrayList.class; }

    protected void describe(IndentWriter writer)
	{
		writer.write(getPath().getAssignmentPrefix()+"(");
        writer.newLine();
		writer.increaseIndent();
		final Iterator it=valueFactories.iterator();
		while(it.hasNext())
		{
			((ValueSource)it.next()).describe(writer);
			// Commas separate elements, with none after the last one.
			if (it.hasNext())
			{
				writer.write(",");
			}
			writer.newLine();
		}
		writer.decreaseIndent();
		writer.write(")");
	}
}
