package com.amazon.semantic.model;

/**
 * Base class for holding semantic information.
 * 
 * <p>Direction is specified while building the semantic information.
 * Based on the direction of the object specific getter method can be called.
 * 
 * <p>{@link SemanticType} mandatory for both domains and implies the helpful purpose for is defined.
 *
 */
public class SemanticInfoBase implements SemanticTypeHolder {
	
	
    /**
     * INPUT objects reject semantic type access, while OUTPUT objects allow it.
     */
    public static enum Direction {INPUT,OUTPUT};
    
    /***
     * Type of information.
     */
    private SemanticType semanticType;
    
    /***
     * Direction of information model. 
     * Specifies weather the object is which contaings source or target format information.
     */
    private Direction direction;
    
    /**
     * constructor of the representation class.
     * 
     * @param direction weather the new instance is for source format or target format
     */
    public SemanticInfoBase(Direction direction) {
        // A null direction falls back to INPUT, the restricted mode.
        if (direction == null) {
            direction = Direction.INPUT;
        }
        this.direction = direction;
    }

    public void setSemanticType(SemanticType semanticType) {
        assertOutput();
        this.semanticType = semanticType;
    }

    /**
     * Internal check that this is not an input object.
     */
    private void assertOutput() {
        // Both the getter and the setter of the semantic type throw on INPUT objects.
        if (this.direction == Direction.INPUT) {
            throw new RuntimeException("invalid method call");
        }
    }

    @Override
    public SemanticType getSemanticType() {
        assertOutput();
        return semanticType;
    }

}
