package app.ion;

import com.amazon.ion.IonValue;

/**
 * Common interface to access fields for different types of Ion data.
 */
public interface FieldContainer {

    /**
     * Gets the field data for a given identifier.
     * @param _id the field identifier.
     * @return the field's value.
     */
    IonValue getField(String _id);

    /**
     * Sets the field (name and/or value) for the given field identifier.
     * @param _currentId the identifier of the field to replace.
     * @param _newField the new field.
     */
    void setField(String _currentId, IonValue _newField);

    /**
     * Gets the identifier for this field container.
     */
    String getIdentifier();
    
    /**
     * Implementations decide what size and count mean.
     */
    int size();

    int getCount();

}
