package app.bean.inject;

/**
 * Interface for an object that can create instances of an object
 */

public interface InstanceFactory
{
	/**
	 * Each call may create a new object, depending on the configured scope.
	 */
	Object getValue();
	Class getValueClass();

	/**
	 * returns the value description
	 */
	String toString();
}
