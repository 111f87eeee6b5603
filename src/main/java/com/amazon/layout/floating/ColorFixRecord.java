/*
 * Holds a container, a property key and an enabled flag as one value. equals and hashCode both use
 * all three fields and treat null alike, so equal records behave as one in hashed collections.
 */
package com.amazon.layout.floating;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;

class ColorFixRecord
{
	Container2 container;
	PropertyKey property;
	Boolean enabled;

	ColorFixRecord()
	{
		this.container = null;
		this.property = null;
		// The default record has enabled false, not null, so it equals a record built with a null
		// container, a null property and Boolean false.
		this.enabled = false;
	}

	ColorFixRecord(Container2 container, PropertyKey property, Boolean enabled)
	{
		this.property = property;
		this.container = container;
		this.enabled = enabled;
	}

	public final Container2 getContainer()
	{
		return this.container;
	}

	public final PropertyKey getProperty()
	{
		return this.property;
	}

	public final Boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// 31 times the running result plus each field's hash, or 0 for a null field, in the same
		// order that equals compares them.
		result = prime * result + ((this.property == null) ? 0 : this.property.hashCode());
		result = prime * result + ((this.container == null) ? 0 : this.container.hashCode());
		result = prime * result + ((this.enabled == null) ? 0 : this.enabled.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(getClass() != obj.getClass())
		{
			return false;
		}

		ColorFixRecord other = (ColorFixRecord) obj;

		if(this.property == null)
		{
			if(other.property != null)
			{
				return false;
			}
		}
		else if(!this.property.equals(other.property))
		{
			return false;
		}

		if(this.container == null)
		{
			if(other.container != null)
			{
				return false;
			}
		}
		else if(!this.container.equals(other.container))
		{
			return false;
		}

		if(this.enabled == null)
		{
			if(other.enabled != null)
			{
				return false;
			}
		}
		else if(!this.enabled.equals(other.enabled))
		{
			return false;
		}

		return true;
	}

}
