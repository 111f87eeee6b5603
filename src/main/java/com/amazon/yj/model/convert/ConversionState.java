package com.amazon.yj.model.convert;

import com.amazon.B.d.e.elements.Container2;

import lombok.Generated;

import java.util.HashMap;

/**
 * This is a simple class to keep track of/maintain conversion state within optimisers
 * 
 */
public class ConversionState {

    private Integer count;

    private HashMap<Container2, Boolean> visited;

    public ConversionState() {
        count = 0;
        visited = new HashMap<Container2, Boolean>();
    }

    @Generated
    public Integer getCount() {
        return count;
    }

    @Generated
    public void setCount(Integer pCount) {
        this.count = pCount;
    }

    @Generated
    public HashMap<Container2, Boolean> getVisited() {
        return visited;
    }

    @Generated
    public void setVisited(HashMap<Container2, Boolean> pVisited) {
        this.visited = pVisited;
    }
}
