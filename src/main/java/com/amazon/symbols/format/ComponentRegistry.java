/*
 * Walks a schema type tree and sorts schema entries into property elements and structure elements
 * keyed by name, plus a set of names of components whose types contain an Ion symbol. register
 * first classifies the given type itself. collectComponents then gathers that type's fields and
 * elements, recursing into a list element's type, and processProperty classifies each component
 * after recursing into the component's own type. Both classifiers apply the same rules on the
 * element_name, inherit, default and fast_property attributes and write into the same maps, so a
 * later entry with the same name replaces an earlier one. The maps and the set are handed out
 * directly and keep growing across calls.
 */
package com.amazon.symbols.format;

import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.validation.ValidationException;
import com.amazon.ion.IonType;

import annotation.Accessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComponentRegistry {

    @Accessor
    private static final Logger logger = LogManager.getLogger(ComponentRegistry.class);
    /**
     * Property elements keyed by schema name; an entry lands here only when element_name, name and
     * default are all present.
     */
    private final Map<String, PropertyElement> properties;
    /**
     * Structure elements keyed by schema name; entries with element_name and name but no default
     * and no inherit land here.
     */
    private final Map<String, StructureElement> structures;
    /**
     * Names of components whose resolved type contains an Ion symbol, excluding data and name;
     * filled by addPropertyName.
     */
    public Set<String> propertyNames = new HashSet<>();

    public ComponentRegistry() {
        this.properties = new HashMap<>();
        this.structures = new HashMap<>();
    }

    /**
     * Order matters only for duplicate names: the top-level type is stored before its components,
     * so a component with the same name replaces it.
     */
    public void register(SchemaType modelType) throws ValidationException {
        registerComponent(modelType);
        collectComponents(modelType);
    }

    public Set<String> getPropertyNames() {
        return propertyNames;
    }

    /**
     * getProperties() - returns the collected property elements, keyed by name
     */
    public Map<String, PropertyElement> getProperties() {
        return properties;
    }

    /**
     * getStructures() - returns the collected structure elements, keyed by name
     */
    public Map<String, StructureElement> getStructures() {
        return structures;
    }

    /**
     * collectComponents(SchemaType modelType)
     *
     * - registers the properties used to populate maps of property elements
     *   and structure elements
     */
    private void collectComponents(SchemaType modelType)
            throws ValidationException {
        // Fields and elements are gathered first but classified only after the list element's type
        // has been walked, so list-element components are stored before this type's own fields and
        // elements.
        List<Component> components = new ArrayList<>();

        logger.trace("getComponents " + modelType.getIdentifier());

        if (modelType.getFields() != null) {
            components.addAll(modelType.getFields());
            logger.trace("Added fields " + modelType.getFields().size() + " for " + modelType.getIdentifier());
        }
        else {
            logger.debug("Fields null for " + modelType.getIdentifier());
        }
        if (modelType.getElements() != null) {
            components.addAll(modelType.getElements());
            logger.trace("Added " + modelType.getElements().size() + " elements for " + modelType.getIdentifier());
        }
        else {
            logger.debug("Elements null for " + modelType.getIdentifier());
        }
        if (modelType.getListElement() != null) {
            // The list element itself is not classified; only the components of its resolved type
            // are walked.
            SchemaType componentType = modelType.getListElement().resolveRef();
            if (componentType != null) {
                logger.trace("Component anonymous type " + componentType + " found for " +
                                     modelType.getIdentifier());
                collectComponents(componentType);
            }
            else {
                logger.debug("Component type null for " + modelType.getIdentifier());
            }
            logger.debug("Added " + modelType.getListElement() + " elements for " + modelType.getIdentifier());
        }
        else {
            logger.debug("List Element null for " + modelType.getIdentifier());
        }

        for (Component component : components) {
            processProperty(component);
        }
    }

    /**
     * Resolves the component's type, records the component name when that type contains a symbol,
     * recurses into the type's own components, then classifies the component itself. Because the
     * recursion runs first, a nested component with the same name is later replaced by this one.
     */
    private void processProperty(Component component) throws ValidationException {
        TypeReference typeRef = component.getPath();
        SchemaType componentType;
        logger.trace("Assign propertyInfo " + component.getName());
        if (typeRef != null) {
            componentType = typeRef.resolveRef();
            if (componentType != null) {
                if (containsSymbolType(componentType)) {
                    addPropertyName(component.getName());
                }
                logger.trace("Calling getComponents of " + component.getName() + " with type " +
                                     componentType.getIdentifier());
                collectComponents(componentType);
            }
            else {
                logger.debug("Type null for component " + component.getName());
            }
        }
        else {
            logger.debug("Type ref null for component " + component.getName());
        }

        String name = component.getName();
        String propertyName = component.getStringAttribute("element_name");
        Boolean inherit = component.getBooleanAttribute("inherit");
        String defaultValue = component.getStringAttribute("default");
        boolean fastProperty = false;
        // A missing fast_property attribute leaves the flag false
        Boolean fastPropertyAttr = component.getBooleanAttribute("fast_property");
        if (fastPropertyAttr != null) {
            fastProperty = fastPropertyAttr;
        }

        // Example: element_name color, name Color and default 0 yield a PropertyElement stored
        // under Color, carrying the inherit value and the fast_property flag.
        if ((propertyName != null) && (name != null) && (defaultValue != null)) {
            PropertyElement propertyElement = new PropertyElement(propertyName, name, inherit, defaultValue, fastProperty);
            properties.put(name, propertyElement);

            logger.trace("Property: " + propertyElement.toDeclaration());
        }
        else if (propertyName != null && inherit != null) {
            logger.error("If inherit and propertyName both exist for key:" +
                                 propertyName + ", it should be a PROPERTY_ELEMENT. Missing default value?");
            throw new ValidationException("EXCEPTION! defaultValue is missing for the PROPERTY_ELEMENT.");
        }
        else if ((propertyName != null) && (name != null)) {
            StructureElement structureElement = new StructureElement(propertyName, name);
            structures.put(name, structureElement);

            logger.trace("Structure: " + structureElement.toDeclaration());
        }
        else {
            logger.warn("Null values for name:" + name + " propertyName:" + propertyName + " or defaultValue:" +
                                defaultValue + " for component " +
                                component.getName());
        }

        logger.trace("Completed processing " + name);
    }

    /**
     * Applies the same classification as processProperty to the top-level type, using its own
     * name. A null type is ignored, and no recursion or symbol check happens here.
     */
    private void registerComponent(SchemaType schemaType)
            throws ValidationException {
        SchemaType Type = schemaType;
        if (Type != null) {
            String name = schemaType.getName();
            String propertyName = Type.getStringAttribute("element_name");
            Boolean inherit = Type.getBooleanAttribute("inherit");
            String defaultValue = Type.getStringAttribute("default");
            boolean fastProperty = false;
            Boolean fastPropertyAttr = Type.getBooleanAttribute("fast_property");
            if (fastPropertyAttr != null) {
                fastProperty = fastPropertyAttr;
            }

            if ((propertyName != null) && (name != null) && (defaultValue != null)) {
                PropertyElement propertyElement = new PropertyElement(propertyName, name, inherit, defaultValue, fastProperty);
                properties.put(name, propertyElement);

                logger.trace("Property: " + propertyElement.toDeclaration());
            }
            else if (propertyName != null && inherit != null) {
                logger.error("If inherit and propertyName both exist for key:" +
                                     propertyName + ", it should be a PROPERTY_ELEMENT. Missing default value?");
                throw new ValidationException("EXCEPTION! defaultValue is missing for the PROPERTY_ELEMENT.");
            }
            else if ((propertyName != null) && (name != null)) {
                StructureElement structureElement = new StructureElement(propertyName, name);
                structures.put(name, structureElement);

                logger.trace("Structure: " + structureElement.toDeclaration());
            }
            else {
                logger.warn("Null values for name:" + name + " propertyName:" + propertyName + " or defaultValue:" +
                                    defaultValue + " for component " +
                                    schemaType.getName());
            }

            logger.debug("Completed processing " + name);
        }
    }

    private void addPropertyName(String name) {
        // Null and the two reserved names data and name are never added.
        if (name != null && !name.equals("data") && !name.equals("name") && !propertyNames.contains(name)) {
            propertyNames.add(name);
        }
    }

    /**
     * True only when the type's Ion type is SYMBOL.
     */
    private boolean isSymbolType(SchemaType type) {
        final IonType t = type.getIonType();
        if (IonType.SYMBOL.equals(t)) {
            return true;
        }
        return false;
    }

    // True if the type, one of its referenced types or its list element type is an Ion symbol
    private boolean containsSymbolType(SchemaType type) {
        // A null type, such as a reference that did not resolve, counts as not containing a
        // symbol.
        if (type != null) {
            if (isSymbolType(type)) {
                return true;
            }
            else if (type.getTypeReferences() != null && type.getTypeReferences().size() > 0) {
                for (TypeReference typeRef : type.getTypeReferences()) {
                    if (containsSymbolType(typeRef.resolveRef())) {
                        return true;
                    }
                }
            }
            else if (type.getListElement() != null) {
                return containsSymbolType(type.getListElement().resolveRef());
            }
        }
        return false;
    }
}
