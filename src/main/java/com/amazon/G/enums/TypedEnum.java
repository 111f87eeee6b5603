package com.amazon.G.enums;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class implements an abstract pattern for typesafe enums.
 * In order to abstract the pattern, all code related to instance creation is
 * centralized in this class. A static set of values is populated via the
 * inheritance hierarchy, and internal processing to the TypedEnum hierarchy
 * is forced to use opaque references to the TypedEnums involved.
 * <p>
 * Note that by implementing Comparable, the enums can naturally be sorted and
 * compared by ordinal. Cloning is not supported, toString() uses the name,
 * and the values() and valueOf() static methods are supported as well.
 */


public abstract class TypedEnum implements Comparable
{
	/* Mapping enum name to enum instance. */
	
	private static final Map nameRegistry = new HashMap (2);
	
	/* Sorted set of enum values. */
	
	private static final Map valueRegistry = new HashMap (2);
	
	/* Count of enum instances created, used for ordinal value. */
	
	private static final Map countRegistry = new HashMap (2);
	
	/* Ordinal is set immediately, name later. */
	
	private final int ordinal = nextOrdinal (this.getClass ());
	
	/**
	 * Assigned in the constructor before the instance is registered, so the name map never keys on
	 * an unset value. The ordinal is already set by then because field initializers run before the
	 * constructor body.
	 */
	private final String name;
		
	/**
	 * Method returns the list of values created for this type. Instances must be
	 * created through the concrete constructor that invokes this constructor.
	 * Typically, this is the protected constructor TypedEnum() which is invoked
	 * by each subclass.
	 * 
	 * @param type parameterized with concrete class
	 * @param values to be returned by this method
	 * 
	 * @return TypedEnums array
	 */

	protected static TypedEnum [] values (final Class type,
										  final TypedEnum [] values)
	{
		// The caller must size values to at least getCount(type), or this throws
		// ArrayIndexOutOfBoundsException. Slots past the count are left as they were. Entries come
		// out in ordinal order because the set is a TreeSet.
		checkType (type);
		
		int i = 0;
		final Iterator it = getValueSet (type).iterator ();
		while (it.hasNext ())
			values [i++] = (TypedEnum)it.next ();
		return (values);
	}
	
	/**
	 * Method to retrieve the number of TypedEnums created for a particular type.
	 * If no instances exist, then 0 is returned.
	 * 
	 * @param type parameterized with concrete class
	 * 
	 * @return either 0 or number of instances
	 */
	
	protected static int getCount (final Class type)
	{
		checkType (type);
		return (countRegistry.containsKey (type) ?
				  ((Integer)countRegistry.get (type)).intValue () : 0);
	}
	
	/**
	 * Given a name, return an enum instance previously instantiated.
	 * 
	 * @param type parameterized with concrete class
	 * @param name enum name to lookup
	 * 
	 * @return enum instance if exists, or exception
	 * 
	 * @throws IllegalArgumentException for unknown names
	 */
	
	protected static TypedEnum valueOf (final Class type, final String name)
		throws IllegalArgumentException
	{
		checkType (type);
		final Map map = getNameMap (type);
		// HashMap accepts a null key, so a null name resolves only if an instance was created with
		// a null name. Otherwise the exception carries a null message.
		if (map.containsKey (name))
			return ((TypedEnum)map.get (name));
		else
			throw new IllegalArgumentException (name);
	}
	
	/**
	 * Each value has a name, passed in the constructor, and an ordinal,
	 * assigned in creation order. Subclasses will call this constructor
	 * with a String parameter.
	 * 
	 * @param name used for key in registry, and toString().
	 */
	
	protected TypedEnum (final String name)
	{
		this.name = name;
		
		// Registries are keyed by the runtime class, so an instance of a further subclass,
		// anonymous ones included, gets its own ordinals and lookups apart from its parent. A
		// repeated name replaces the earlier entry here, yet both stay in the value set since
		// their ordinals differ.
		getNameMap (this.getClass ()).put (name, this);
		// The TreeSet places this instance by compareTo, which needs the ordinal already set by
		// the field initializer.
		getValueSet (this.getClass ()).add (this);
	}
	
	/**
	 * Get the name passed in the constructor.
	 * 
	 * @return immutable string name of this object instance
	 */

	public String getName ()
	{
		return (name);
	}
	
	/**
	 * Get the ordinal.
	 * 
	 * @return immutable integer ordinal value of this instance
	 */

	public int getOrdinal ()
	{
		return (ordinal);
	}
	
	/**
	 * TypedEnum are immutable, so cloning is not supported.
	 * 
	 * @throws CloneNotSupportedException always
	 */

	protected Object clone ()
		throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException ();
	}
	
	/**
	 * Method returns the name of this enum.
	 * 
	 * @return name of this instance
	 */
	
	public String toString ()
	{
		return (name);
	}

	/**
	 * Compare this enum against another enum. If the enums are of different types,
	 * then an exception is thrown. Otherwise, ordering is done by ordinal order.
	 * 
	 * @param other object to be compared
	 * 
	 * @return result code based on comparison
	 * @throws ClassCastException is other is a different enum, or not an enum
	 */
	
	public int compareTo (final Object other)
	{
		// A null other throws NullPointerException here rather than ClassCastException.
		if (this.getClass ().equals (other.getClass ()) == false)
			throw new ClassCastException (other.getClass ().toString ());
		// Both ordinals are non-negative, so the difference cannot overflow.
		return (ordinal - ((TypedEnum)other).ordinal);
	}
	
	/**
	 * Method returns the hash code value for this TypedEnum instance. The hash
	 * code is computed by using the concrete class (which permits subclass
	 * comparisons), the object name, and the object ordinal number.
	 * 
	 * @return a hash code value for this TypedEnum.
	 */
	
	public int hashCode ()
	{
		final int classCode = this.getClass ().hashCode ();
		// Multiplication may wrap, which is harmless for a hash. Equality needs the same class and
		// ordinal, and each ordinal is handed out once per class, so equal objects are the same
		// instance and hash alike.
		return (classCode * (classCode * 1 + (name == null ? 0 : name.hashCode ())) + ordinal);
	}

	/**
	 * Method returns whether this TypedEnum is equal to the passed in object
	 * reference. Equality only includes objects of the same enum class
	 * for which the compareTo method returns 0.
	 * 
	 * @return whether this enum matches the passed in object.
	 */
	
	public boolean equals (final Object obj)
	{  
		if (this == obj)
			return (true);
		if (obj == null)
			return (false);
		// Exact class match: instances of sibling subclasses with equal ordinals are never equal,
		// and compareTo below cannot throw.
		if (this.getClass () != obj.getClass ())
			return (false);
		return (compareTo (obj) == 0);
	}
	
	/* Method ensures that we have a map for this enum class. The <i>static</i>
	 * modifier is appropriate for this method and lazy creation.
	 * 
	 * @param type parameterized with concrete class
	 * 
	 * @return the map for mapping enum names to instances
	 */
	
	private static Map getNameMap (final Class type)
	{
		Map theMap;
		// The first lookup for a type creates and stores an empty map, and later calls add to that
		// same map.
		if (nameRegistry.containsKey (type))
			theMap = (Map)nameRegistry.get (type);
		else
			nameRegistry.put (type, (theMap = new HashMap (8)));
		return (theMap);
	}
	
	/* Method ensures that we have a sorted set for this enum class. The <i>
	 * static</i> modifier is appropriate for this method and lazy creation.
	 * 
	 * @param type parameterized with concrete class
	 * 
	 * @return the sorted set of enum instances
	 */
	
	private static SortedSet getValueSet (final Class type)
	{
		SortedSet theSet;
		// Natural ordering uses compareTo, so the set stays sorted by ordinal.
		if (valueRegistry.containsKey (type))
			theSet = (SortedSet)valueRegistry.get (type);
		else
			valueRegistry.put (type, (theSet = new TreeSet ()));
		return (theSet);
	}
	
	/* Method returns the ordinal number of the object instance that will
	 * be created next. The method is called when the base constructor is
	 * invoked in the hierarchy, and initializes the counter with the
	 * value of 0 if this is the first time being invoked for the type.
	 * <p>
	 * This helper method can only be called once per instantiation, so
	 * increment the count immediately.
	 * 
	 * @param type parameterized with concrete class
	 * 
	 * @return the count before incrementing
	 */
	
	private static int nextOrdinal (final Class type)
	{
		// Reads then bumps the count. The first instance of a type gets 0 and leaves the count at
		// 1; the third gets 2 and leaves 3.
		final int ordinal = getCount (type);
		countRegistry.put (type, ordinal + 1);
		return (ordinal);
	}

	/*
	 * Helper method to validate the type being looked up. The method
	 * simply limits the scope to subclasses of the base class.
	 * 
	 * @param type the concrete type to look up
	 * @throws ClassCastException if type is not in the subclass hierarchy of base
	 */
	
	private static void checkType (final Class type)
	{
		// TypedEnum.class itself passes this check. A null type throws NullPointerException from
		// isAssignableFrom.
		if (TypedEnum.class.isAssignableFrom (type) == false)
			throw new ClassCastException (type.toString ());
	}
}
