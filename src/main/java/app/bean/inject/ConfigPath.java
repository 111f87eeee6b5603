package app.bean.inject;

/**
 * Path of a value within the configuration, used for naming and
 * detection of recursive links.
 */
class ConfigPath
{
    private final String element;
    private final ConfigPath parent;
    private final boolean absolute;
    private static final ConfigPath ROOT=new RootPath();
    private boolean sealed;

    public ConfigPath(String element)
    {
        // A top-level path is absolute under ROOT, so its printed path is just the element.
        this(element,ROOT,true);
    }

    public ConfigPath(String element,ConfigPath parent)
    {
        this(element,parent,false);
    }

    public ConfigPath(String element,ConfigPath parent,boolean absolute)
    {
        if (element==null)
        {
            throw new IllegalArgumentException("null element");
        }
        if (parent==null)
        {
            throw new IllegalArgumentException("null parent");
        }
        this.element=element;
        this.parent=parent;
        this.absolute=absolute;
    }

    /**
     * constructs the root path
     */
    private ConfigPath()
    {
        this.element=null;
        this.parent=null;
        this.absolute=false;
    }

    /**
     * Marks the path as sealed when its value is registered in a scope;
     * a sealed path no longer reports contained links.
     */
    public void seal()
    {
        this.sealed=true;
    }

    /**
     * Unlike getPath, this ignores absolute and joins every element from the root, which gives the
     * long instance name.
     */
    public String getQualifiedName()
    {
        return this.parent.getQualifiedName()+this.element;
    }

    public String toString()
    {
        return getPath();
    }

    /**
     * Absolute paths return their own element, others append it to the parent's path.
     */
    public String getPath()
    {
        if (this.absolute)
        {
            return this.element;
        }
        return this.parent.getPath()+this.element;
    }

    protected String getAssignmentPrefix()
    {
        // Only absolute paths print "name = " in descriptions; nested values print their value
        // alone.
        return this.absolute?this.element+" = ":"";
    }

    public boolean containsLink(String link)
    {
        // A sealed path ends the search, and so do its ancestors, because the walk stops here.
        if (sealed)
        {
            return false;
        }

        if (this.element.equals(link))
        {
            return true;
        }
        return this.parent.containsLink(link);
    }

    /**
     * The root ends every parent chain; it has no element and contributes "" to every path.
     */
    private static class RootPath extends ConfigPath
    {
        private RootPath()
        {
            super();
        }

        public boolean containsLink(String link)
        {
            return false;
        }

        public String getPath()
        {
            return "";
        }

        public String toString()
        {
            return "";
        }
        public String getQualifiedName()
        {
        	return "";
        }
    }
}
