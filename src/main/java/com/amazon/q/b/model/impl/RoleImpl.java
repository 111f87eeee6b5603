/*
 * Holds a role as a name and a scheme and defines equality on both, ignoring case. Either part may
 * be null; two roles are equal only when each part is null on both sides or matches
 * case-insensitively, so RoleImpl("AUT", "marc") equals RoleImpl("aut", "MARC") but not
 * RoleImpl("aut", null).
 */
package com.amazon.q.b.model.impl;

import com.amazon.q.b.model.Role;

/**
 * The role of an OPF item.
 */
public class RoleImpl implements Role 
{

	private String name;
	private String scheme;
	
	
	public RoleImpl()
	{
		this.name = null;
		this.scheme = null;
	}
	
	
	public RoleImpl(String name, String scheme)
	{
		this.name = name;
		this.scheme = scheme;
	}
	
	
	@Override
	public void setName(String name)
	{		
		this.name = name;
	}
	

	@Override
	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}
	
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	
	@Override
	public String getScheme()
	{
		return this.scheme;
	}
	
	
	@Override
	public boolean equals(Object role)
	{
        if(role == null) 
        {
            return false;
        }
        
        // Any other Role implementation compares unequal, even with the same name and scheme.
        if(!(role instanceof RoleImpl)) 
        {
        	return false;
        }
        
		RoleImpl other = (RoleImpl) role;

		
		// Compare name
		if (this.getName() == null)
		{
			if (other.getName() != null)
			{
				return false;
			}
		}
		else
		{
			// equalsIgnoreCase returns false for a null argument, so a null name on the other side
			// fails here.
			if (!(getName()).equalsIgnoreCase(other.getName()))
			{
				return false;
			}
		}
		
		
		// Compare scheme
		if (this.getScheme() == null)
		{
			if (other.getScheme() != null)
			{
				return false;
			}
		}
		else
		{
			if (!(getScheme()).equalsIgnoreCase(other.getScheme()))
			{
				return false;
			}
		}
		
		return true;			
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() 
    {
        assert false : "hashCode not designed";
        return 42;
    }
}
