/*
 * Converts parsed Ion datagrams into the maps used by FontTemplateManager, SemanticsLoader and
 * TemplateProperties. Each reader looks only at the first top-level value, expects it to be a
 * struct, and ignores any later values. The field helpers turn missing or differently typed values
 * into null, false or an empty list, so optional keys can be left out.
 */
package com.amazon.template.convert;

import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.template.StyleProperties;
import com.amazon.template.semantics.SemanticEntry;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/** TemplateConfigReader loads ION config files */
public class TemplateConfigReader {

  public static Map<String, String> readFontPaths(final IonDatagram datagram)
      throws CheckedLoggingException {
    final Map<String, String> fontPaths = new HashMap<String, String>();
    final Iterator iterator = datagram.iterator();
    // An empty datagram yields an empty map.
    if (iterator.hasNext()) {
      final IonStruct struct = (IonStruct) (IonValue) iterator.next();
      for (final IonValue property : struct) {
        // Every field must be a text value, and any other type fails this cast.
        final IonText value = (IonText) property;
        final String name = property.r();
        // The path is joined to the env root when one is set, e.g. root /r and fonts/A.ttf give
        // /r/fonts/A.ttf.
        final String path = resolveEnvPath(value.a());
        // A missing font file is reported, and the path is still stored under its name.
        if (!new File(path).exists()) {
          LogUtil.log(MessageCode.WORD_CONV_FAILED_INTERNAL,
              new String[] {"Font File not found for template."});
        }
        fontPaths.put(name, path);
      }
    }
    return fontPaths;
  }

  public static SemanticsLoader.SemanticsData readSemantics(final IonDatagram datagram) {
    final Set<String> ncxTypes = new HashSet<String>();
    final Set<String> allCapsTypes = new HashSet<String>();
    final Map<String, SemanticEntry> semantics = new HashMap<String, SemanticEntry>();

    final Iterator iterator = datagram.iterator();
    if (iterator.hasNext()) {
      final IonStruct struct = (IonStruct) iterator.next();
      final IonList rules = (IonList) struct.b("Semantics");
      if (rules != null) {
        for (final IonValue value : rules) {
          final IonStruct item = (IonStruct) value;
          SemanticEntry predecessor = null;
          String ncxText = null;

          final String name = asString(item.b("Name"));
          final String epubType = asString(item.b("EpubType"));

          final boolean isNcx = asBoolean(item.b("isNcx"));
          if (isNcx) {
            final String ncxPredecessor = asString(item.b("NcxPredecessor"));
            if (!StringUtils.isBlank(ncxPredecessor)) {
              // Predecessors are looked up among entries already read, so a predecessor must
              // appear earlier in the Semantics list. A later or unknown name leaves predecessor
              // null.
              predecessor = semantics.get(ncxPredecessor);
            }
            // The EPUB type, not the name, joins the ncx set, so every semantic sharing that type
            // counts as ncx in Semantics.isNcxType.
            ncxTypes.add(epubType);
            // ncxText stays null for entries not flagged isNcx.
            ncxText = asString(item.b("NcxText"));
          }

          final boolean isAllCaps = asBoolean(item.b("isAllCaps"));
          if (isAllCaps) {
            allCapsTypes.add(epubType);
          }

          // A repeated name replaces the earlier map entry, but any entry already linked to it as
          // predecessor keeps the old object.
          semantics.put(name, new SemanticEntry(name, isNcx, predecessor, epubType, ncxText, isAllCaps));
        }
      }
    }

    return new SemanticsLoader.SemanticsData(semantics, ncxTypes, allCapsTypes);
  }

  public static Map<String, StyleProperties> readTemplateProperties(final IonDatagram datagram) {
    final Map<String, StyleProperties> templateProperties = new HashMap<String, StyleProperties>();

    Iterator iterator = datagram.iterator();
    if (iterator.hasNext()) {
      final IonStruct struct = (IonStruct) (IonValue) iterator.next();
      for (final IonValue type : struct) {
        // Each field of the struct is one template's properties, keyed by the field's name. String
        // properties left out stay null, so TemplateProperties falls back to the Default entry for
        // them.
        final String name = type.r();
        final IonStruct properties = (IonStruct) type;

        StyleProperties item = new StyleProperties();
        item.setSeparatorStyle(asString(properties.b("SeparatorStyle")));
        item.setFontFamily(asString(properties.b("FontFamily")));
        item.setDropCapFontFamily(asString(properties.b("DropCapFontFamily")));
        // Processors becomes an empty list, never null, when absent. Such a template therefore
        // gets an empty processor list rather than Default's.
        item.setProcessors(asStringList(properties.b("Processors")));

        templateProperties.put(name, item);
      }
    }

    return templateProperties;
  }

  private static String resolveEnvPath(String absent) {
    // Without an env root the path is returned unchanged. Otherwise it goes through
    // FilenameUtils.concat, which returns the second path itself when that path is absolute.
    String relPath = absent;
    String envRoot = System.getenv("YJCONVERSION_ENV_ROOT");

    if (envRoot == null) {
      envRoot = System.getProperty("YJCONVERSION_ENV_ROOT");
    }

    if (envRoot != null) {
      relPath = FilenameUtils.concat(envRoot, relPath);
    }

    return relPath;
  }

  private static String asString(final IonValue value) {
    if (value == null) {
      return null;
    }
    // Only a value whose p() result is IonType.STRING is converted; anything else, like null,
    // gives null.
    if (value.p() == IonType.STRING) {
      return ((IonString) value).a();
    }
    return null;
  }

  private static boolean asBoolean(final IonValue value) {
    if (value == null) {
      return false;
    }
    // Only a value whose p() result is IonType.BOOL is read, so a missing flag or one of another
    // type counts as false.
    if (value.p() == IonType.BOOL) {
      return ((IonBool) value).a();
    }
    return false;
  }

  private static List<String> asStringList(final IonValue value) {
    List<String> list = new ArrayList<String>();
    if (value == null) {
      return list;
    }
    if (value.p() == IonType.LIST) {
      // Items that are not strings are dropped, e.g. a list of "A", 3, "B" gives A and B.
      list = ((IonList) value)
          .stream()
          .map(op -> asString(op))
          .filter(op -> op != null)
          .collect(Collectors.toList());
    }
    return list;
  }

  private static int asInt(final IonValue value) {
    if (value == null) {
      return 0;
    }
    if (value.p() == IonType.INT) {
      return ((IonInt) value).a();
    }
    return 0;
  }
}
