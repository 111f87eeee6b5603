/*
 * Builds a fresh HashMap for a plain configured map on each instantiation. resolve creates one
 * child ValueSource per entry under a path like ["key"] and drops the raw map. createInstance
 * instantiates every child with the shared context and keeps the original keys.
 */
package app.bean.inject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * config service factory for generic maps.
 */
final class MapValueFactory extends ValueSource
{
    private Map valueFactories;
    private Map rawValues;

    public MapValueFactory(ConfigPath path,Map map)
    {
        super(path);
        assert map!=null;
        this.rawValues=map;
    }

	public void resolve(ScopeRegistry scopeRegistry)
    {
    	// The LinkedHashMap keeps the source order for describe; the produced HashMap does not
    	// keep it.
    	this.valueFactories=new LinkedHashMap(this.rawValues.size());
    	for (Map.Entry entry:(Set<Map.Entry>)this.rawValues.entrySet())
    	{
    		// Key "port" under "@(cfg)" gives the child path @(cfg)["port"].
    		final ValueSource valueFactory=FactoryBuilder.createFactory(new ConfigPath("[\""+ entry.getKey()+"\"]",path),entry.getValue(),scopeRegistry);
    		valueFactories.put(entry.getKey(),valueFactory);
    	}
    	this.rawValues=null;
    }
    
    public Object createInstance(ResolveContext context)
    {
        final Map ret=new HashMap(this.valueFactories.size());
        int []count={0};
        for (Map.Entry vf:(Set<Map.Entry>)this.valueFactories.entrySet())
        {
        	ret.put(vf.getKey(),((ValueSource)vf.getValue()).instantiate(context));
        	count[0]++;
        }
        return ret;
    }

	public Class getValueClass()
	{
		return HashMap.class;
	}


    protected void describe(IndentWriter writer)
	{
		writer.write(getPath().getAssignmentPrefix()+"{");
        writer.newLine();
		writer.increaseIndent();
		for (Map.Entry mapEntry:(Set<Map.Entry>)valueFactories.entrySet())
		{
			final String key=(String)mapEntry.getKey();
			final ValueSource value=(ValueSource)mapEntry.getValue();
			writer.write(key+" = ");
			value.describe(writer);
			writer.write(";");
            writer.newLine();
		}
		writer.decreaseIndent();
		writer.write("}");
	}
}
