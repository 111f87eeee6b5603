package com.amazon.yj.style.merger.key;

import static com.amazon.yj.style.merger.shorthand.MergerConstants.WILDCARD;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/***
 * Representation of a key used for style mapping lookups.
 * Will contain the following:
 * - Style Property
 * - Is a Measure - true or false
 * - From Unit (unit to convert from) or *
 * - To Unit (unit to convert to) or *
 * - four flags.
 *
 * Class and the following constructor will take in a mapping file entry and compare.
 */
public class StyleKey
{
  /**
   * Defaults apply only to fields a constructor leaves unset; the mapping-file constructor
   * overwrites the flags with "*" when they are absent.
   */
  private String propertyName = "*";
  private String measureFlag = "false";
  private String fromUnit = "*";
  private String toUnit = "*";
  private String flagOne = "false";
  private String flagTwo = "false";
  private String flagThree = "false";
  private String flagFour = "false";
  private static final int MAX_PARTS = 8;
  private static final Set<PropertyKey> colorProperties = Collections
      .unmodifiableSet(new HashSet<PropertyKey>() {
        {
          add(PropertyKey.TEXT_COLOR);
          add(PropertyKey.OUTLINE_COLOR);
        }
      });

  /**
   * Constructor for pulling mapping file entries.
   *
   * @param mapFileEntry Expects string "Font.value.size,true,em,rem,true,true,true,true"
   */
  public StyleKey(final String mapFileEntry) throws CheckedLoggingException
  {
    // String.split drops trailing empty fields, so "a,true,,,,,," yields two parts and the missing
    // ones fall back to wildcards.
    String[] fields = mapFileEntry.split(",");
    int parts = fields.length;
    // Only logs; extra fields past the eighth are then ignored by assignParts. Fewer than two
    // fields makes assignParts throw ArrayIndexOutOfBoundsException.
    if (parts > MAX_PARTS)
    {
      LogUtil.log(MessageCode.YJ_STYLE_MERGER_UNKNOWN_MAPPING_FILE_FORMAT,
                  new String[] {mapFileEntry, String.valueOf(MAX_PARTS)});
    }
    this.assignParts(fields, parts);
  }

  /**
   * Assigns each of the components of the style key to the stylekey object.
   *
   * @param fields Array of string fields after splitting.
   * @param parts Number of string parts if there are less than all 8
   * will be set to default value.
   */
  private void assignParts(String[] fields, int parts)
  {
    // The first two fields are required. Units left out stay "*", and flags left out are set to
    // "*", not "false", so a short entry matches any flag value.
    this.propertyName = fields[0];
    this.measureFlag = fields[1];
    if (parts > 2)
    {
      this.fromUnit = fields[2];
    }
    if (parts > 3)
    {
      this.toUnit = fields[3];
    }
    // Example: "Font.value.size,true,em,rem" has 4 parts, so all four flags become "*".
    if (parts < 5)
    {
      this.flagOne = "*";
    }
    else
    {
      this.flagOne = fields[4];
    }
    if (parts < 6)
    {
      this.flagTwo = "*";
    }
    else
    {
      this.flagTwo = fields[5];
    }
    if (parts < 7)
    {
      this.flagThree = "*";
    }
    else
    {
      this.flagThree = fields[6];
    }
    if (parts < 8)
    {
      this.flagFour = "*";
    }
    else
    {
      this.flagFour = fields[7];
    }
  }

  /**
   * Constructor building a key from a property and its source and target values.
   *
   * @param thisKey PropertyKey
   * @param fromUnit PropertyValue to convert from
   * @param toUnit PropertyValue to convert to
   */
  public StyleKey(PropertyKey thisKey, PropertyValue2 fromUnit, PropertyValue2 toUnit,
                  boolean flag1, boolean flag2, boolean flag3, boolean flag4)
      throws CheckedLoggingException
  {
    // Always need the property name.
    this.propertyName = thisKey.getName();
    // Unset flags keep the default "false", so a key built from values never holds "*" for a flag.
    if(flag1)
      this.flagOne = "true";
    if(flag2)
      this.flagTwo = "true";

    // Color properties may legitimately pair values of different types, so only non-color
    // properties log a type mismatch. Logging does not stop construction.
    if (!StyleKey.colorProperties.contains(thisKey)
        && fromUnit.getType() != toUnit.getType())
    {
      LogUtil.log(MessageCode.YJSTYLE_MERGER_MISMATCH_UNIT,
                  new String[] {fromUnit.getType().getName(), toUnit.getType().getName()});
    }
    // Only measure values carry units; for other types the units stay "*" and the measure flag
    // stays "false". The measure flag and units follow the source value's type, so the target must
    // also be a measure here.
    if (fromUnit.getType() == ValueType.VALUE_TYPE_MEASURE)
    {
      this.measureFlag = "true";
      this.fromUnit = fromUnit.getMeasure().getUnit().getName();
      this.toUnit = toUnit.getMeasure().getUnit().getName();
    }

    if (flag3)
       this.flagThree = "true";

    if (flag4)
      this.flagFour = "true";
  }


  /**
   * Find if this set of parameters will match a style key.
   * Just checks string pieces instead of actual data.
   * @param styleMapKey Map key of eight comma-separated fields, "*" matching anything.
   */
  public boolean matches(final String styleMapKey)
  {
    // The map key must have exactly eight fields; trailing empty fields are dropped by split, so a
    // key ending in "," never matches.
    String[] fields = styleMapKey.split(",");

    if (fields.length != MAX_PARTS)
    {
      return false;
    }

    // A field matches when the map key has "*" there or equals this key's value ignoring case.
    // Wildcards in this key are not treated specially, so "*" here only matches "*" there.
    if(!fields[0].equalsIgnoreCase(WILDCARD) && !fields[0].equalsIgnoreCase(this.propertyName)){
      return false;
    }     else if(!fields[1].equalsIgnoreCase(WILDCARD) && !fields[1].equalsIgnoreCase(this.measureFlag)){
      return false;
    }     else if(!fields[2].equalsIgnoreCase(WILDCARD) && !fields[2].equalsIgnoreCase(this.fromUnit)){
      return false;
    }     else if(!fields[3].equalsIgnoreCase(WILDCARD) && !fields[3].equalsIgnoreCase(this.toUnit)){
      return false;
    }     else if(!fields[4].equalsIgnoreCase(WILDCARD) && !fields[4].equalsIgnoreCase(this.flagOne)){
      return false;
    }     else if(!fields[5].equalsIgnoreCase(WILDCARD) && !fields[5].equalsIgnoreCase(this.flagTwo)){
      return false;
    }     else if(!fields[6].equalsIgnoreCase(WILDCARD) && !fields[6].equalsIgnoreCase(this.flagThree)){
      return false;
    }     else if(!fields[7].equalsIgnoreCase(WILDCARD) && !fields[7].equalsIgnoreCase(this.flagFour)){
      return false;
    }
    else
      return true;

  }


  /**
   * Find if this stylekey will match the other stylekey.
   * Just checks string pieces instead of actual data.
   * @param otherStyleKey Other stylekey to match against.
   */
  public boolean matches(StyleKey otherStyleKey)
  {
    // Asymmetric: only wildcards in the other key match anything. a.matches(b) and b.matches(a)
    // can differ.
    if(!otherStyleKey.getPropertyName().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getPropertyName().equalsIgnoreCase(this.propertyName)){
      return false;
    }     else if(!otherStyleKey.getMeasureFlag().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getMeasureFlag().equalsIgnoreCase(this.measureFlag)){
      return false;
    }     else if(!otherStyleKey.getFromUnit().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getFromUnit().equalsIgnoreCase(this.fromUnit)){
      return false;
    }     else if(!otherStyleKey.getToUnit().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getToUnit().equalsIgnoreCase(this.toUnit)){
      return false;
    }     else if(!otherStyleKey.getFlagOne().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getFlagOne().equalsIgnoreCase(this.flagOne)){
      return false;
    }     else if(!otherStyleKey.getFlagTwo().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getFlagTwo().equalsIgnoreCase(this.flagTwo)){
      return false;
    }     else if(!otherStyleKey.getFlagThree().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getFlagThree().equalsIgnoreCase(this.flagThree)){
      return false;
    }     else if(!otherStyleKey.getFlagFour().equalsIgnoreCase(WILDCARD) && !otherStyleKey.getFlagFour().equalsIgnoreCase(this.flagFour)){
      return false;
    }
    else
      return true;

  }

  @Override
  public String toString()
  {
    // Produces the same eight-field comma format that matches(String) parses.
    String stylekeyStr = "";

    if(this.propertyName!=null)
      stylekeyStr += this.propertyName;
    else
      stylekeyStr += WILDCARD;
    stylekeyStr += ",";

    if(this.measureFlag!=null)
      stylekeyStr += this.measureFlag;
    else
      stylekeyStr += WILDCARD;
    stylekeyStr += ",";

    if(this.fromUnit!=null)
      stylekeyStr += this.fromUnit;
    else
      stylekeyStr = WILDCARD;
    stylekeyStr += ",";

    if(this.toUnit!=null)
      stylekeyStr += this.toUnit;
    else
      stylekeyStr = WILDCARD;
    stylekeyStr += ",";

    if(this.flagOne!=null)
      stylekeyStr += this.flagOne;
    else
      stylekeyStr = WILDCARD;
    stylekeyStr += ",";

    if(this.flagTwo!=null)
      stylekeyStr += this.flagTwo;
    else
      stylekeyStr = WILDCARD;
    stylekeyStr += ",";

    if(this.flagThree!=null)
      stylekeyStr += this.flagThree;
    else
      stylekeyStr = WILDCARD;
    stylekeyStr += ",";

    if(this.flagFour!=null)
      stylekeyStr += this.flagFour;
    else
      stylekeyStr = WILDCARD;

    return stylekeyStr;
  }

  public String getPropertyName()
  {
    return propertyName;
  }

  public String getMeasureFlag()
  {
    return measureFlag;
  }

  public String getFromUnit()
  {
    return fromUnit;
  }

  public String getToUnit()
  {
    return toUnit;
  }

  public String getFlagOne()
  {
    return flagOne;
  }

  public String getFlagTwo()
  {
    return flagTwo;
  }

  public String getFlagThree()
  {
    return flagThree;
  }

  public String getFlagFour()
  {
    return flagFour;
  }

}
