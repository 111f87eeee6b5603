package com.amazon.ion.elementnames;

import com.amazon.schema.Definition;
import com.amazon.schema.SchemaType;
import com.amazon.S.transform.ResourceException;
import com.amazon.E.resource.ResourceReader;
import com.amazon.kfx.entity.SdlPackage;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.symbols.format.ComponentRegistry;
import com.amazon.symbols.format.PropertyElement;
import com.amazon.symbols.format.StructureElement;
import com.amazon.symbols.format.SymbolTableVerifier;
import com.amazon.kfx.symbols.source.SnapshotSymbolTableLoader;
import com.amazon.validation.ValidationException;
import com.amazon.tools.version.VersionComparator;
import com.amazon.ion.IonSystem;
import com.amazon.ion.SymbolTable;

import lombok.Generated;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates ElementNames.data using multiple SDL packages.
 * <p>
 * It Validates the symbol tables whilst transforming them to the form usable by SDK C++ code.
 */
public class ElementNamesWriter {

    private static final String ION_YJ_1_0_RESOURCE = "symbols/element_names-1.ion";

    private static final String YJ_V1_SNAPSHOT_PACKAGE = "yj_v1";

    @Generated
    private static final Logger logger = LogManager.getLogger(ElementNamesWriter.class);
    private final IonSystem catalog;
    private final SymbolTable elementNameTable;
    private final ResourceReader ionLoader;
    private final ComponentRegistry symbolRegistry;
    private final SymbolTableVerifier elementNameWriter;
    private final List<String> elementNames;
    /**
     * Constant strings used while writing the ElementNames.data file.
     */
    private static final String ION_SYSTEM_ELEMENT_PREFIX = "DECLARE_ION_SYSTEM_ELEMENT( ";
    private static final String HEADER_COMMENT = "/*\n"
            + "*****************WARNING******************\n"
            + " This is a machine generated file do not edit, the format described here is for representational\n"
            + " purposes only. Changes made here will not reflect in released code \n"
            + "Refer https://wiki.example/sdk/configuring-data-through-sdl \n"
            + "How to modify this file https://wiki.example/sdk/element-names-description \n"
            + "\n"
            + "*/\n"
            + "#ifndef DECLARE_ION_SYSTEM_ELEMENT\n"
            + "#define DECLARE_ION_SYSTEM_ELEMENT(a,b)\n"
            + "#endif\n"
            + "\n"
            + "#ifndef DECLARE_PROPERTY_ELEMENT\n"
            + "#define DECLARE_PROPERTY_ELEMENT(a,b,c,d)\n"
            + "#endif\n"
            + "\n"
            + "#ifndef DECLARE_FAST_PROPERTY_ELEMENT\n"
            + "#define DECLARE_FAST_PROPERTY_ELEMENT(a,b,c,d) DECLARE_PROPERTY_ELEMENT(a,b,c,d)\n"
            + "#endif\n"
            + "\n"
            + "#ifndef DECLARE_STRUCTURE_ELEMENT\n"
            + "#define DECLARE_STRUCTURE_ELEMENT(a,b)\n"
            + "#endif\n"
            + "\n"
            + "\n"
            + "DECLARE_PROPERTY_ELEMENT( Invalid,          0,           false,  PropertyValue::Unset)\n"
            + "\n";

    private static final String[][] ION_SYSTEM_NAME_MAPPINGS = {{"ION_", "$ion"}, {"IVM_", "$ion_1_0"},
            {"IonSymbolTable_", "$ion_symbol_table"}, {"Name", "name"}, {"Version", "version"}, {"Imports", "imports"},
            {"Symbols", "symbols"}, {"MaxID", "max_id"}, {"IonSharedSymbolTable_", "$ion_shared_symbol_table"}};
    // Keywords accepted as property elements even though they are missing from the element names table.
    private static final String[] SPECIAL_KEYWORDS = {"yj.semantics.type"};

    private static final String FOOTER_UNDEFINES =
            "\n#undef DECLARE_ION_SYSTEM_ELEMENT\n"
                    + "#undef DECLARE_PROPERTY_ELEMENT\n"
                    + "#undef DECLARE_FAST_PROPERTY_ELEMENT\n"
                    + "#undef DECLARE_STRUCTURE_ELEMENT";

    public ElementNamesWriter(final InputStream input) {
        catalog = com.amazon.ion.system.IonSystemBuilder.a().k();
        this.ionLoader = new ResourceReader(catalog);
        if (input == null) {
            this.elementNameTable = this.ionLoader.loadResource(ION_YJ_1_0_RESOURCE);
        } else {
            this.elementNameTable = this.ionLoader.read(input);
        }
        this.elementNames = new ArrayList<String>();
        this.symbolRegistry = new ComponentRegistry();
        this.elementNameWriter = new SymbolTableVerifier(catalog);
    }

    /**
     * Generates the ElementNames.data. Validates all the symbol tables in the input sdl Directory.
     *
     * @param elementNamesData
     *            StringBuilder receiving the element names data
     * @param propertyKeys
     *            StringBuilder receiving the property keys of symbol type
     * @param sdlDirectory
     *            Directory containing all the sdls.
     * @throws ValidationException
     *             Thrown typically when any unexpected data is encountered as part of symbol tables.
     * @throws IOException
     *             Thrown when any unexpected data is encountered while reading any symbol table
     */
    public void generate(final StringBuilder elementNamesData, final StringBuilder propertyKeys,
            final SdlDirectory sdlDirectory) throws ValidationException, IOException {
        // Build a map of all property and structure definitions
        try {
            final SnapshotSymbolTableLoader ssLoader = new SnapshotSymbolTableLoader(catalog, sdlDirectory);
            final List<SdlPackage> snapshotPackages = ssLoader.getSnapshotVersions();
            SdlPackage sdlPackage = null;
            for (final SdlPackage pack : snapshotPackages) {
                if (pack.getName().equals(YJ_V1_SNAPSHOT_PACKAGE)) {
                    if (sdlPackage == null) {
                        sdlPackage = pack;
                    } else {
                        final VersionComparator versionComparatorNsample =
                                new VersionComparator(pack.getMajorVersion(), pack.getMinorVersion());
                        final VersionComparator versionComparatorNmax =
                                new VersionComparator(sdlPackage.getMajorVersion(), sdlPackage.getMinorVersion());
                        if (0 < versionComparatorNsample.compareTo(versionComparatorNmax)) {
                            sdlPackage = pack;
                        }
                    }
                }
            }
            for (final Definition symDef : ssLoader.getSymbolTables(sdlPackage, sdlDirectory)) {
                if (symDef instanceof SchemaType) {
                    symbolRegistry.register((SchemaType) symDef);
                }
            }
        } catch (ResourceException rEx) {
            final String msg = "Error while loading SDL packages";
            logger.error(msg, rEx);
            throw new ValidationException(msg, rEx);
        }
        // Validate
        this.elementNameWriter.verify(sdlDirectory, elementNameTable, this.elementNames);

        elementNamesData.append(HEADER_COMMENT);

        for (final String[] mappingArray : ION_SYSTEM_NAME_MAPPINGS) {
            elementNamesData.append(ION_SYSTEM_ELEMENT_PREFIX + mappingArray[0] + ", \"" + mappingArray[1] + "\")\n");
        }

        writeStructuresAndProperties(elementNamesData);

        elementNamesData.append(FOOTER_UNDEFINES);

        writeSymbols(propertyKeys);
    }

    /**
     * Writes Structures and Properties from the Symbol tables
     */
    private void writeStructuresAndProperties(final StringBuilder elementNamesData) throws ValidationException {

        elementNameTable.n();
        final Map<String, StructureElement> structures = symbolRegistry.getStructures();// mapping of structure
                                                                                        // element
        final Map<String, PropertyElement> properties = symbolRegistry.getProperties();

        logger.trace("All Structures " + structures);
        boolean foundOne = false;

        // Sanity checking of property entries to identify any keywords not
        // recorded into ElementNames
        logger.trace("Sanity checking all property elements");
        for (final Map.Entry<String, PropertyElement> propEntry : properties.entrySet()) {
            foundOne = false;
            elementNameTable.n();
            int eIdx = 0;
            if ((eIdx = elementNameTable.c(propEntry.getKey())) == -1) {
                for (final String[] sysMapArray : ION_SYSTEM_NAME_MAPPINGS) {
                    if (propEntry.getKey().equals(sysMapArray[1])) {
                        foundOne = true;
                        logger.trace("ElementNameEntries for Key: " + propEntry.getKey() + " is a special keyword");
                        break;
                    }
                }
                for (final String str : SPECIAL_KEYWORDS) {
                    if (propEntry.getKey().equals(str)) {
                        foundOne = true;
                        logger.trace("ElementNameEntries for Key: " + propEntry.getKey() + " is an allowed keyword");
                        break;
                    }
                }
                // Fail if something is amiss
                if (!foundOne) {
                    logger.error("Something is not well in ElementNameEntries for Key:" + propEntry.getKey()
                            + ". A typo?");
                    throw new ValidationException("Invalid property element observed: " + propEntry.getKey());
                }
            }
        }

        final Iterator<String> elementNameItr = elementNameTable.n();
        while (elementNameItr.hasNext()) {

            final String key = elementNameItr.next();
            final String keyUC = toPascalCase(key);

            if (properties.containsKey(key)) {
                final PropertyElement propElement = properties.get(key);
                elementNamesData.append("\n" + propElement.toDeclaration());
                logger.trace("Writing \"" + key + "\" as property");
            } else if (structures.containsKey(key)) {
                final StructureElement structElement = structures.get(key);
                elementNamesData.append("\n" + structElement.toDeclaration());
                logger.trace("Writing \"" + key + "\" as overriden structure");
            } else {
                elementNamesData.append("\nDECLARE_STRUCTURE_ELEMENT( " + keyUC + ",\"" + key + "\")");
                logger.trace("Writing \"" + key + "\" as default structure");
            }
        }
    }

    /**
     * Writes all Symbols from the symbol tables
     */
    private void writeSymbols(final StringBuilder properties) {

        for (final String key : this.symbolRegistry.getPropertyNames()) {
            if (StringUtils.isNotBlank(key)) {
                properties.append(key + "=symbol\n");
            }
        }
    }

    /**
     * A utility method to convert an underscore separated name to Pascal case
     *
     * @param s
     *            A string to be converted
     * @return the parts between underscores, each capitalized and joined together
     */
    private String toPascalCase(final String s) {
        final String[] parts = StringUtils.split(s, '_');

        for (int i = 0; i < parts.length; i++) {
            parts[i] = StringUtils.capitalize(parts[i]);
        }

        return StringUtils.join(parts);
    }
}
