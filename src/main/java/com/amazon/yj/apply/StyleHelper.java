package com.amazon.yj.apply;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.context.factory.ErrorReport;
import com.amazon.style.IdGenerator;
import com.amazon.style.MissingPropertyException;
import com.amazon.style.YjStyleUtils;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.List;

public class StyleHelper {
   
    /**
     * Checks to see whether the style represented by one style descriptor is
     * equal to another.
     * 
     * @param style1
     * @param style2
     * @return
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_ON_SOME_PATH")
    public static boolean areStylesEqual(PropertyMap style1, PropertyMap
            style2) {
        // Since the properties are unique and keys, if the sizes of the
        // entries aren't the same, then these styles don't match.
        List<PropertyKey> properties = style1.getKeys();
        List<PropertyKey> properties2 = style2.getKeys();        
        if (properties2.size() != properties.size()) {
            return false;
        }
        for (PropertyKey property : properties) {
            PropertyValue2 property1 = style1.getProperty(property);
            PropertyValue2 property2 = style2.getProperty(property);
            if (YjStyleUtils.isListValue(property, style1)) {
                if (!(YjStyleUtils.describeValues(property, style1).equals(
                        YjStyleUtils.describeValues(property, style2)))) {
                    return false;
                }
                continue;
            }           
            if (property2 == null) {
                return false;
            }
            if (property1.getType().equals(ValueType.VALUE_TYPE_COMPOSITE)) {
                if (!areStylesEqual(property1.getComposite(), 
                        property2.getComposite())) {
                    return false;
                }
                continue;
            }
           if (!(property1.toString().equals(property2.toString()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks to see if the style descriptor of one style holder is equal to
     * another.
     * 
     * @param holder1
     * @param holder2
     * @return
     * @throws Exception
     * @throws MissingPropertyException
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_ON_SOME_PATH")
    public static boolean areStyleHoldersEqual(ViewSource holder1, ViewSource holder2) throws MissingPropertyException, Exception {
        if (holder1 == null) {
            return holder2 == null;
        }
        if (holder1 != null && holder2 == null) {
            return false;
        }        
        return areStylesEqual(holder1.getDescriptor(), holder2.getDescriptor());        
    }

    /**
     * Applies a single measurement value for all elements of the document.
     * 
     * @param doc DocumentModel to apply the measurement to.
     * @param key PropertyKey to set the measurement value to.
     * @param value Double value of the measurement
     * @param units UnitType of the measurement.
     */
    public static void applyMeasure(final DocumentModel doc, final PropertyKey 
            key, double value, UnitType units) {
        final PropertyValue2 pixelValue = doc.getValueFactory().createDoubleValueWithUnit(
                value, units);
        doc.getNodeFactory().createFromBook(doc).accept(new DefaultVisitor() {

            @Override
            public boolean visitGroup(ItemHolder itemContainer) {
                applyToElement(itemContainer, key, pixelValue);
                return true;
            }

            @Override
            public boolean visitCell(GridContainer grid) {
                for (Container2 child : grid.getChildren2()) {
                    applyToElement(child, key, pixelValue);
                }
                return true;
            }

            private void applyToElement(Container2 i_element, PropertyKey 
                    i_key, PropertyValue2 i_propertyValue) {
                ViewSource style = i_element.getStyle();
                if (style == null) {
                    style = doc.getModelFactory().createStyle("style" +
                            IdGenerator.generateId());
                }
                style.getDescriptor().setProperty(i_key, i_propertyValue);
                i_element.setStyle(style);
            }
        });
    }

    /**
     * Sets the text of the given holder to as many 'a' characters as it lacks
     * to reach the given char count
     * 
     * @param text
     *            TextHolder whose text to set
     * @param count
     *            int number of chars to reach
     */
    public static void padText(TextHolder text, int count) {
        int currentCharCount = text.getLength();
        StringBuilder sb = new StringBuilder(count);

        for (int i = 0; i < count - currentCharCount; i++) {
            sb.append('a');
        }

        text.setText(sb.toString());
    }

    /**
     * Apply text of the given character count to a specific column
     * 
     * @param model
     *            DocumentModel being processed
     * @param grid
     *            ItemHolder to traverse
     * @param columnIndex
     *            int of the data column being modified
     * @param index
     *            int char count the text of the column is padded to
     */
    public static void applyTextAt(final DocumentModel model, final ItemHolder grid, 
            final int columnIndex, final int index) {

        DefaultVisitor visitor = new DefaultVisitor() {

            @Override
            public boolean visitCell(GridContainer row) {
                StyleHelper.padText((TextHolder) row.getChildren2().get(columnIndex)
                        .getChildren2().get(0), index);
                return true;
            }
        };

        model.getNodeFactory().createFromContainer(grid).accept(visitor);
    }

    /**
     * Applies column widths by padding the text of each column to the given
     * char count.
     * 
     * @param model
     *            DocumentModel we're manipulating.
     * @param grid
     *            ItemHolder representing a grid.
     * @param columnWidths
     *            List of integers that represent width of each column by char
     *            count
     */
    public static void applyColumnWidths(final DocumentModel model, final ItemHolder grid, final List<Integer>
            columnWidths) {

        // modify all elements of a cell to have the same char count as the
        // given width
        for (int i = 0; i < columnWidths.size(); i++) {
            applyTextAt(model, grid, i, columnWidths.get(i));
        }

    }

    /**
     * Rebuilds the rows of the grid with every column padded to the same char count.
     */
    public static void applyRepeatedWidths(final DocumentModel model, final ItemHolder grid, final int rows, final
            int columns, final int charCount) {

        // create a list of column widths
        applyRowWidths(model, grid, rows, columns, Collections.nCopies(columns, charCount));

    }

    /**
     * Replaces the rows of the list containers in the grid with new rows of
     * text cells padded to the given column widths.
     */
    public static void applyRowWidths(final DocumentModel model, final ItemHolder grid, final int rows, final
            int columns, final List<Integer> columnWidths) {
        DefaultVisitor visitor = new DefaultVisitor() {

            @Override
            public boolean visitBox(ListContainer box) {
                // delete all current rows in visitor list box element
                int len = box.getChildCount();
                for (int i = 0; i < len; i++) {
                    box.removeChildAt(0);
                }

                // add rows

                for (int i = 0; i < rows; i++) {
                    GridContainer newRow = model.getModelFactory().createGridContainer();

                    // add cells
                    for (int j = 0; j < columns; j++) {
                        ScrollableContainer newCol = model.getModelFactory().createScrollableContainer();

                        // add text
                        padText(newCol, columnWidths.get(j));

                        newRow.addChild(newCol);
                    }

                    box.addChild(newRow);
                }
                return true;
            }
        };

        model.getNodeFactory().createFromContainer(grid).accept(visitor);
    }
    
    /**
     * Makes the field of ErrorReport with the empty name accessible and resets
     * it to null.
     */
    public static void resetFieldAccess() throws Exception {        
        // Field we're resetting. If we can't reflect the field, might
        // as well fail here.
        final Field fd = ErrorReport.class.getDeclaredField("");
        // Privledged action to make the private field accessible.
        PrivilegedAction<? extends Object> priv = new PrivilegedAction<Object>() {            
            @Override
            public Object run() {
              fd.setAccessible(true);
              return null;
            }
        };
        // Perform the privledged action
        AccessController.doPrivileged(priv);
        // reset the field
        fd.set(null, null);
    }
}
