package com.amazon.style2;

import java.util.Objects;

/**
 * A triple consisting of three elements.
 *
 * @param <A> the first element type
 * @param <B> the second element type
 * @param <C> the third element type
 *
 */
public final class Triple<A,B,C> {

    private final A first;
    private final B second;
    private final C third;

    /**
     * Constructor
     */
    public Triple(A a, B b, C c) {
        this.first = a;
        this.second = b;
        this.third = c;
    }

    /**
     * Get the first element.
     *
     * @return the first elementt, may be null
     */
    public A getFirst() {
        return first;
    }

    /**
     * Get the second element.
     *
     * @return the second element, may be null
     */
    public B getSecond() {
        return second;
    }
    
    /**
     * Get the third element.
     *
     * @return the thirdt element, may be null
     */
    public C getThird() {
        return third;
    }

    /**
     * Returns a String representation of this key value class.
     * 
     * @return a string value for key and value.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder () ;
        buf.append("First: ");
        buf.append(getFirst());
        buf.append(", Second: ");
        buf.append(getSecond());
        buf.append(", Third ");
        buf.append(getThird());
        
        return buf.toString();
    }

    /**
     * Implemented according to the .equals contract. Compares all the
     * parameters that were given at construction time
     * 
     * @return true if and only if the parameters passed at construction time
     *         are equals to the parameter (o) passed to .equals()
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(this.getClass () != obj.getClass ()) {
            return false;
        } else {
            @SuppressWarnings ( "rawtypes" )
            Triple triple = (Triple)obj;
            

            // As the get method may return null, we check against that. This
            // way,
            // someone can easily compare a triple created with null values for
            // things i.e, one = new Triple(null,null,null)
            // nulls = new Triple(null,null,null)
            // as well as ["a","b","v"].equals(["a","b","v"])

          
            if (this.getFirst() == null) {
                if (triple.getFirst() != null) {
                    return false;
                }
            } else {
                if (!this.getFirst ().equals(triple.getFirst())) {
                    return false;
                }
            }
            if (this.getSecond()==null) {              
                if (triple.getSecond()!=null){
                    return false;
                }
            } else {
                if (!this.getSecond ().equals(triple.getSecond())) {
                    return false;
                }
            }
            if (this.getThird()==null) {              
                if (triple.getThird()!=null){
                    return false;
                }
            } else {
                if (!this.getThird ().equals(triple.getThird())) {
                    return false;
                }
            }


            return true;
        }

    }

    /**
     * Hashes all three elements, consistent with equals.
     *
     * @return the hash code of the three elements
     */
    @Override
    public int hashCode() {

        return Objects.hash(getFirst(), getSecond(), getThird());

    }
}
