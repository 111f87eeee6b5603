/*
 * Runs a ContentProcessor over two small XHTML pages and checks that the section's input-file-name
 * metadata lists both pages' item ids in page order. A global AppEnvironment is initialized before
 * the ConversionContext is built. The @AfterEach method resets it even when the test fails, so its
 * state does not leak into other tests.
 */
package com.amazon.adapter.common.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.document.model.value.PropertyValue2;

import config.loader.AppEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentProcessorTest {
    @TempDir
    Path dir;

    @AfterEach
    void reset() {
        AppEnvironment.reset();
    }

    @Test
    void aSectionOfTwoDocumentsNamesBothInputFiles() throws Exception {
        AppEnvironment.initialize("YJConversion", "kindle-conv",
                new String[] {"--classpathConfig=true", "--domain=all", "--realm=USAmazon"});
        ConversionContext book = ConversionContext.create(dir.toString(), dir.toString(), "book.yj", new ReflowSettings(),
                ActivityFactory.createFromConfig(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)));
        List<PageData> pages = new ArrayList<PageData>();
        for (String name : new String[] {"one.xhtml", "two.xhtml"}) {
            // Each page is written to the temporary folder and recorded with its file name and
            // path. Every element in it carries display: block.
            Path page = Files.writeString(dir.resolve(name), "<html xmlns=\"http://www.w3.org/1999/xhtml\" style=\"display: block\"><body style=\"display: block\">"
                    + "<p style=\"display: block\">x</p></body></html>");
            pages.add(new PageData(name, page.toString()));
        }

        // Both layout hooks are overridden with empty bodies, so onItems runs without them.
        new ContentProcessor(book.getRenderContext()) {
            @Override
            protected void applyLayout() {
            }

            @Override
            protected void finishLayout() {
            }
        }.onItems(pages);

        List<String> names = new ArrayList<String>();
        // The metadata list is read in its stored order, so the assertion also fixes the order:
        // first page, then second.
        for (PropertyValue2 name : book.getRenderContext().getStoryContext().getSection().getMetadata().getProperty("input-file-name").getList()) {
            names.add(name.getString());
        }
        assertEquals(List.of(pages.get(0).getItemId(), pages.get(1).getItemId()), names);
    }
}
