/*
 * Keeps, in static state, the fonts each document template assigns to its semantic styles, and
 * turns them into font files and a stylesheet. Class loading reads the font info file into a map
 * from font name to file path and fills a fixed override table. loadTemplates then reads every
 * file in the templates directory and builds one entry per template, mapping semantic name to font
 * name. Lookups join a template's font names with the font info map. loadTemplates must run before
 * any lookup, because the template map is null until then.
 */
package com.amazon.template.convert;

import com.amazon.l.c.b.DeclarationBlock;
import com.amazon.l.d.b.FontFaceRule;
import com.amazon.l.d.a.FontFaceRuleImpl;
import com.amazon.css.value.impl.CssName;
import com.amazon.css.value.impl.CssUrl;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.q.a.exception.ProcessingException;
import com.amazon.epub.content.CssFile;
import com.amazon.ion.IonException;
import com.amazon.yj.ion.tool.IonFileReader;
import com.aspose.words.ca;
import com.aspose.words.ma;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/** Manages font information for document templates */
public class FontTemplateManager {

  /**
   * Maps font name to resolved file path; it is read once at class load and never reloaded.
   */
  private static Map<String, String> fontInfo;
  /**
   * Maps template base name to its entry; it is null until loadTemplates runs and is replaced
   * whole on each call.
   */
  private static HashMap<String, FontTemplateManager.TemplateEntry> templates;
  /**
   * Font names remapped in buildTemplate before they are stored, so template entries hold the
   * replacement names.
   */
  private static HashMap<String, String> fontOverrides;

  static {
    // Any load failure is wrapped in RuntimeException, so class initialization fails and no static
    // method can be used.
    try {
      loadFontInfo();
      fontOverrides = new HashMap<String, String>();
      fontOverrides.put("Merriweather", "Bookerly");
      fontOverrides.put("Open Sans Light", "Amazon Ember");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Load all DOTX templates into memory
   *
   * @param dirPath - Directory for temporary decrypted template copies
   */
  public static void loadTemplates(String dirPath) throws Exception {
    String envRoot = getEnvRoot();
    boolean envPathSpecified = false;
    String templatePath = "data/Templates";

    // With an env root, the directory is root/data/Templates and each file is decrypted into a
    // temporary copy under dirPath before reading. Without one, data/Templates is resolved against
    // the working directory and files are read directly.
    if (envRoot != null) {
      envPathSpecified = true;
      templatePath = FilenameUtils.concat(envRoot, templatePath);
    }

    File[] files = new File(templatePath).listFiles();
    Collection<String> semanticsNames = Semantics.getSemanticNames();
    templates = new HashMap<String, FontTemplateManager.TemplateEntry>();

    // listFiles gives null when the directory is missing or unreadable, which leaves the template
    // map empty.
    if (files != null) {
      for (File f : files) {
        // Keys drop the directory and extension, e.g. /t/Basic_6x9-1.0.dotx is stored as
        // Basic_6x9-1.0.
        String templateName = FilenameUtils.getBaseName(f.getAbsolutePath());
        String filepath = f.getAbsolutePath();
        File temp = null;
        try {
          if (envPathSpecified) {
            temp = createTempCopy(filepath, dirPath);
            filepath = temp.getAbsolutePath();
          }
          FontTemplateManager.TemplateEntry entry =
              buildTemplate(new ca(filepath), templateName, semanticsNames);
          templates.put(templateName, entry);
        } finally {
          // The temporary copy is removed whether or not building succeeded; deleteQuietly ignores
          // the null left when no copy was made.
          FileUtils.deleteQuietly(temp);
        }
      }
    }
  }

  /** Check if a template name has been loaded */
  public static boolean hasTemplate(String templateKey) {
    return templates.containsKey(templateKey);
  }

  /**
   * Returns the font of a semantic style in a template, or the template's font family
   *
   * @param templateKey - The template to look in
   * @param semanticName - The semantic style name to look up
   * @return {@code String} font for the semantic style
   */
  public static String getFontFamily(String templateKey, String semanticName) {
    // The template must already be loaded. A style with no recorded font falls back to the
    // template's property font family, which in turn falls back to the Default entry.
    String fontFamily = getTemplate(templateKey).getFont(semanticName);
    return fontFamily == null ? TemplateProperties.getFontFamily(templateKey) : fontFamily;
  }

  /**
   * Copy all the fonts to the supplied directory by looking up the templates font set.
   *
   * @param templateKey - The template for the font directory
   * @param directory - name of the existing directory for fonts be copied into
   * @throws IOException - If an I/O error occurs.
   */
  public static void copyFonts(String templateKey, String directory) throws IOException {
    for (String font : getFontFiles(templateKey)) {
      File fontFile = new File(font);
      // Each font keeps its file name inside directory, and a file already there with that name is
      // overwritten.
      FileUtils.copyFile(fontFile, new File(directory + File.separator + fontFile.getName()));
    }
  }

  /** Writes a stylesheet with font-face rules for the template's fonts and returns its path */
  public static String generateCss(String templateKey, String outFile)
      throws ProcessingException, IOException, CheckedLoggingException {
    String parent = new File(outFile).getParent();
    // The Fonts directory is expected beside the output file; if it is absent, that is reported
    // through LogUtil.log.
    String fontDirPath = parent + File.separator + "Fonts";
    if (!new File(fontDirPath).exists()) {
      LogUtil.log(MessageCode.WORD_CONV_FAILED_INTERNAL,
          new String[] {"Fonts Directory not found for template."});
    }
    // The stylesheet is a CssFile named styles in the output file's directory. The returned path
    // is that file's path, not outFile.
    CssFile cssFile = new CssFile("styles", "text/css", new File(outFile).getParent());
    File cssFileObj = new File(cssFile.getAbsolutePath());
    // createNewFile returns false when the file already exists, and that case is also reported.
    if (!cssFileObj.createNewFile()) {
      LogUtil.log(MessageCode.WORD_CONV_FAILED_INTERNAL,
          new String[] {"CSS File not created for template."});
    }
    for (Map.Entry<String, String> entry : getFontMap(templateKey).entrySet()) {
      String fontName = entry.getKey();
      String fontFilePath = entry.getValue();
      File fontFile = new File(fontFilePath);
      if (!fontFile.exists()) {
        LogUtil.log(MessageCode.WORD_CONV_FAILED_INTERNAL,
            new String[] {"Font File not found for template."});
      }
      // Only the font's file name is kept, referenced relative to the stylesheet, e.g.
      // /fonts/A.ttf becomes ../Fonts/A.ttf.
      String fontUrl = "../" + "Fonts" + "/" + fontFile.getName();
      FontFaceRule fontFaceRule = new FontFaceRuleImpl();
      DeclarationBlock declarationBlock = fontFaceRule.getDeclarations();
      declarationBlock.put("font-family", new CssName(fontName));
      declarationBlock.put("src", new CssUrl(fontUrl));
      cssFile.addRule(fontFaceRule);
    }
    cssFile.write();
    return cssFileObj.getAbsolutePath();
  }

  /**
   * Check if fonts definitions exist for a given template name
   *
   * @param templateKey - name of the template
   */
  public static boolean hasFonts(String templateKey) {
    // True only when at least one of the template's fonts has a path in the font info map.
    return getFontFiles(templateKey).size() > 0;
  }

  /** Return the set of fonts used by a template */
  public static Set<String> getFontNames(String templateKey) {
    FontTemplateManager.TemplateEntry tpl = getTemplate(templateKey);
    if (tpl == null) {
      // Null for a template that is not loaded; getFontMap treats that as having no fonts.
      return null;
    }
    return tpl.getFontNames();
  }

  /** Loads the font information file */
  private static void loadFontInfo() throws IonException, IOException, CheckedLoggingException {
    final String envRoot = getEnvRoot();
    boolean envPathSpecified = false;
    String fontPath = "data/font-info.ion";

    if (envRoot != null) {
      envPathSpecified = true;
      fontPath = FilenameUtils.concat(envRoot, fontPath);
    }

    // envPathSpecified is passed to IonFileReader and is true only when the env root prefixed the
    // path.
    fontInfo = TemplateConfigReader.readFontPaths(IonFileReader.readIonFile(fontPath, envPathSpecified));
  }

  private static Map<String, String> getFontMap(String templateKey) {
    Set<String> fontNames = getFontNames(templateKey);
    Map<String, String> fontMap = new HashMap<String, String>();
    if (fontNames != null) {
      for (String name : fontNames) {
        // Fonts without a configured path are dropped, e.g. a template using two fonts with only
        // one listed yields one entry.
        String filePath = fontInfo.get(name);
        if (filePath != null) {
          fontMap.put(name, filePath);
        }
      }
    }
    return fontMap;
  }

  /** Return the font file paths used by a template */
  private static Collection<String> getFontFiles(String templateKey) {
    return getFontMap(templateKey).values();
  }

  private static boolean hasOverride(String fontName) {
    return fontOverrides.containsKey(fontName);
  }

  private static String getOverride(String fontName) {
    return fontOverrides.get(fontName);
  }

  private static FontTemplateManager.TemplateEntry getTemplate(String templateKey) {
    return templates.get(templateKey);
  }

  private static FontTemplateManager.TemplateEntry buildTemplate(
      ca templateDocument, String templateName, Collection<String> semanticsNames) throws Exception {
    Map<String, String> fontMap = new HashMap<String, String>();
    Set<String> fontNames = new HashSet<String>();

    for (ma element : templateDocument.bP()) {
      String semanticName = element.a();
      // Skips elements whose name is not a configured semantic, and skips KSeparator even though
      // it may be one.
      if (!semanticsNames.contains(element.a()) || semanticName.equals("KSeparator")) {
        continue;
      }
      String fontName = element.o().z();
      if (hasOverride(fontName)) {
        fontName = getOverride(fontName);
      }
      // When two elements carry the same semantic name, the later font replaces the earlier in
      // fontMap, but both fonts stay in fontNames.
      fontMap.put(semanticName, fontName);
      fontNames.add(fontName);
    }

    return new FontTemplateManager.TemplateEntry(templateName, fontMap, fontNames);
  }

  private static File createTempCopy(String filepath, String dirPath) throws Exception {
    // The decrypted copy is placed in dirPath with a .dotx suffix, and loadTemplates deletes it
    // after reading.
    File temp = File.createTempFile("_temp_" + filepath, ".dotx", new File(dirPath));
    FileCipher.decryptFile(filepath, temp.getAbsolutePath());
    return temp;
  }

  private static String getEnvRoot() {
    // The environment variable wins over a system property of the same name; the result is null
    // when neither is set.
    String envRoot = System.getenv("YJCONVERSION_ENV_ROOT");

    if (envRoot == null) {
      envRoot = System.getProperty("YJCONVERSION_ENV_ROOT");
    }

    return envRoot;
  }

  /** Font map for a single template */
  static class TemplateEntry {

    private String name;
    private Map<String, String> fontMap;
    private Set<String> fontNames;

    TemplateEntry(String name, Map<String, String> fontMap, Set<String> fontNames) {
      this.name = name;
      this.fontMap = fontMap;
      this.fontNames = fontNames;
    }

    public Set<String> getFontNames() {
      return this.fontNames;
    }

    /**
     * Null when the template recorded no font for this style, which triggers the fallback in
     * getFontFamily.
     */
    public String getFont(String semanticName) {
      return fontMap.get(semanticName);
    }
  }
}
