/*
 * Gives each concrete subclass its own set of named constants, kept in static maps keyed by that
 * subclass. Constructing an instance takes the next ordinal from a per-class counter. It then
 * registers the instance by name and in a set ordered by ordinal, so the set follows construction
 * order. valueOf, getCount and fillValues read these maps back; they are shared statics with no
 * locking.
 */
package com.amazon.p.enums;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class EnumBase implements Comparable
{
   /** 
    * fillValues - fill an array with the instances of an enum class
    * @param cls the enum class 
    * @param array an array to be filled in
    * @return a filled in array
    */
   protected static EnumBase[] fillValues(Class cls, EnumBase[] array)
   {
      // The array needs at least getCount(cls) slots or the loop runs past its end; entries are
      // written in ordinal order.
      checkEnumClass(cls);
      int i = 0;
      for (Iterator it = instancesOf(cls).iterator(); it.hasNext();)
         array[i++] = (EnumBase) it.next();
      return array;
   }

   protected static int getCount(Class cls)
   {
      checkEnumClass(cls);
      // A class with no instances yet has no counter entry, so its count is zero.
      return (ordinalCounters.containsKey(cls)) ? ((Integer) ordinalCounters.get(cls)).intValue() : 0;
   }

   protected static EnumBase valueOf(Class cls, String name) throws IllegalArgumentException
   {
      checkEnumClass(cls);
      Map map = registryOf(cls);
      if (map.containsKey(name))
         return (EnumBase) map.get(name);
      throw new IllegalArgumentException(name);
   }

   protected EnumBase(String name)
   {
      this.name = name;
      // The ordinal field initializer has already run before this body, and the TreeSet add needs
      // that ordinal to compare. A repeated name replaces the earlier registry entry, but both
      // instances stay in the set because their ordinals differ.
      registryOf(getClass()).put(name, this);
      instancesOf(getClass()).add(this);
   }

   /** 
    * name - return the enum name.
    * @return the name for an enum.
    */
   public String name()
   {
      return name;
   }

   /** 
    * ordinal - return an enum's ordinal
    * @return the ordinal for an enum
    */
   public int ordinal()
   {
      return ordinal;
   }

   protected Object clone() throws CloneNotSupportedException
   {
      throw new CloneNotSupportedException();
   }

   public String toString()
   {
      return name;
   }

   public int compareTo(Object obj)
   {
      // Comparing with any other class, even a sibling subclass, throws; equals checks the class
      // first, so it never reaches this.
      if (!getClass().equals(obj.getClass()))
      {
         throw new ClassCastException((obj.getClass()).toString());
      }      
      // Ordinals are non-negative, so the difference cannot overflow.
      return ordinal - ((EnumBase) obj).ordinal;
   }

   public int hashCode()
   {
      final int PRIME = getClass().hashCode();
      int result = 1;
      result = PRIME * result + ((name == null) ? 0 : name.hashCode());
      result = PRIME * result + ordinal;
      return result;
   }

   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      return compareTo(obj) == 0;
   }

   private static Map registryOf(Class cls)
   {
      Map map = null;

      if (registries.containsKey(cls))
         map = (Map) registries.get(cls);
      else
         registries.put(cls, map = new HashMap(8));
      return map;
   }

   private static SortedSet instancesOf(Class cls)
   {
      SortedSet set = null;
      if (instances.containsKey(cls))
      {
         set = (SortedSet) instances.get(cls);
      }
      else
      {
         instances.put(cls, set = new TreeSet());
      }
      return set;
   }

   private static int nextOrdinal(Class cls)
   {
      int ordinal = getCount(cls);
      ordinalCounters.put(cls, ordinal + 1);
      return ordinal;
   }

   private static void checkEnumClass(Class cls)
   {
      if (!EnumBase.class.isAssignableFrom(cls))
         throw new ClassCastException(cls.toString());
   }

   private static final Map registries = new HashMap(2);
   private static final Map instances = new HashMap(2);
   private static final Map ordinalCounters = new HashMap(2); 

   /**
    * The counter is keyed by getClass(), the concrete subclass, so each class's ordinals run 0, 1,
    * 2 in creation order.
    */
   private final int ordinal = nextOrdinal(getClass());
   private final String name;
}
