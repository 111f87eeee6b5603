/*
 * Immutable two-value holder, created only through the static of factory; the fields are public
 * final and are also exposed by getters.
 */
package com.amazon.kfx.features;

public class Pair<U,V> {
	public final U first;
	public final V second;
	
	private  Pair(U first, V second) {
		this.first = first;
		this.second = second;
	}
	
	public U getFirst() { return first; }
    public V getSecond() { return second; }
    
    static public <U,V> Pair<U,V> of(U first, V second){
    	return new Pair<U,V>(first, second);
    }

}
