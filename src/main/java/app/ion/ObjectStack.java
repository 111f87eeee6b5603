package app.ion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A simple implementation of a stack, backed by a list.
 *
 * @param <E> the element type.
 */
public class ObjectStack<E> implements Iterable<E> {

    /** The list of elements in the stack. */
    private final List<E> items;

    /**
     * Constructor that takes an initial size.
     *
     * @param _initialsize the initial capacity.
     */
    public ObjectStack(int _initialsize) {
        items = new ArrayList<>(_initialsize);
    }

    /**
     * Return the top of the stack, leaving it on the stack.
     *
     * @return the top of stack, or <code>null</code> if the stack is empty.
     */
    public E peek() {
        if (items.size() == 0) {
            return null;
        }
        // Level 0 is the last element of the list, which is the most recently pushed one.
        return peekAt(0);
    }

    /**
     * Peer into a stack from the top level and pull out the subsequent
     * items as needed.
     *
     * @param _level the position from the top of stack. Zero is the top-most;
     *               one means a level under the top-most, etc.
     * @return the stack item at the given level.
     */
    public E peekAt(int _level) {
        // Levels are counted from the top. With three items, level 0 reads index 2; a level that
        // is negative or not below the size throws IndexOutOfBoundsException.
        return items.get(items.size() - (1 + _level));
    }

    /**
     * Pop the top off of stack, decreasing the stack size by one.
     *
     * @return the top of stack.
     * @throws IllegalStateException stack is empty
     */
    public E pop() {
        if (items.size() == 0) {
            throw new IllegalStateException("stack empty");
        }

        // Removing from the end of the list keeps pop cheap for an ArrayList.
        return items.remove(items.size() - 1);
    }

    /**
     * Add an element to the top of stack, increasing the stack size by one.
     *
     * @param _element the element to add to the stack.
     */
    public void push(E _element) {
        items.add(_element);
    }

    /**
     * @see Iterable#iterator()
     */
    @Override
    public Iterator<E> iterator() {
        // Iteration runs from the bottom of the stack to the top, in insertion order, which is the
        // opposite of peekAt.
        return items.iterator();
    }

    /**
     * Return a printable form of the stack.
     *
     * @return printable form of the stack.
     */
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("Stack[");
        // The stack is printed from the top down, so TOS+0 is the top, which is the last element
        // of the list.
        int xx = items.size()-1;
        int ago = 0;
        while (xx >= 0) {
            ret.append(" ");
            ret.append("<TOS+");
            ret.append(ago++);
            ret.append(">: ");
            ret.append(items.get(xx));
            xx--;
        }
        ret.append("]");
        return ret.toString();
    }

    /**
     * The number of elements in the stack.
     *
     * @return the stack's size.
     */
    public int size() {
        return items.size();
    }

}
