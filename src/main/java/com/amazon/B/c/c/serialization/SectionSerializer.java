/*
 * Turns input sections into new SDK section objects and returns them in input order for the caller
 * to attach. Each section is created from the context's object factory, its contents are written
 * through PageTemplateSerializer, and then its serialized properties are copied onto it.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.value.PropertyMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class SectionSerializer {
  private static final Logger2              logger  = MessageLoaderFactory.getInstance();
  private final SerializationContext context;

  public SectionSerializer(SerializationContext context) {
    this.context = context;
  }

  /**
   * PropertySerializer builds a temporary property list. Every key except ResourceName and Type is
   * then copied onto the section's own properties, so those two never reach the section through
   * this path.
   */
  protected void writeSectionProperties(Section yjSection, SectionApi section) throws CheckedLoggingException, KafException {
    // add the properties
    PropertyMap yjProps = yjSection.getProperties();
    PropertySerializer serializer = new PropertySerializer(context);
    PropertyListApi props = serializer.serializeProperties(yjProps);
    for (KafRegistry key : props.getKeys()) {

      if (key.getKfxProperty() == KfxProperty.ResourceName || key.getKfxProperty() == KfxProperty.Type)
        continue;

      section.getProperties().addProperty(key, props.getProperty(key));
    }
  }

  /**
   * A null list fails Validate with a NullPointerException before the try block, so it is not
   * wrapped. Checked logging exceptions are rethrown unchanged so they keep their specific message
   * code, and any other exception becomes the generic section failure. Processing stops at the
   * first failure, and no partial list is returned.
   */
  public List<SectionApi> serializeSections(List<Section> yjSections) throws CheckedLoggingException {
    Validate.notNull(yjSections, "Input YJ Sections are null");

    List<SectionApi> result = new ArrayList<SectionApi>();
    try {
      ObjectFactoryApi factory = context.getObjectFactory();
      for (Section yjSection : yjSections) {
        SectionApi section = factory.createSection();
        // A factory that returns no section object aborts the run, and the error names the input
        // section.
        if (section == null) {
          throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_SECTION_SDK_FAILURE, yjSection.getName());
        }

        // write the items
        writeSectionItems(yjSection, section);

        // set the properties
        writeSectionProperties(yjSection, section);

        // add the section to the list
        result.add(section);
      }
    } catch (CheckedLoggingException ce) {
      throw ce;
    } catch (Exception e) {
      throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_SECTION_FAILURE, e);
    }
    return result;
  }

  private void writeSectionItems(Section yjSection, SectionApi section) throws CheckedLoggingException {

    List containers = yjSection.getContents();
    PageTemplateSerializer serializer = new PageTemplateSerializer(context);
    serializer.serialize(containers.iterator(), section);
  }
}
