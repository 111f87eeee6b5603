package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.kfx.DataBlock;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.DocumentStore;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.StyleEnums;
import java.io.File;

/**
 * Test helper run in a child process: opens the book stored in the folder given (as the
 * deserializer opens book/book.kdf) and prints what it holds, one line an item.
 */
public class BookDump {

    public static void main(String[] args) throws Exception {
        NativeLibrary sdk = NativeLibrary.getInstance();
        File dbPath = new File(args[0]);
        sdk.getBookFactory().flush();
        sdk.getBookFactory().findNode("yj.conversion", "source_id");
        DataBlock storage = sdk.getStorageFactory().createStorage(dbPath.getParent(), dbPath.getName(), StyleEnums.StorageBackend.SQLITE);
        DocumentModel book = sdk.getBookFactory().openBookFromStorage(storage);
        DocumentStore content = book.getSymbolTable();
        for (ReadingOrderApi order : book.getAllNodes()) {
            for (String name : order.getSectionNames()) {
                System.out.println("section " + name);
                for (PageTemplateApi template : content.getSectionById(book.getIdOf(name)).getPageTemplates()) {
                    for (Page page : template.getStoryline().getContainers()) {
                        StringBuilder text = new StringBuilder();
                        for (ParagraphElementApi paragraph : page.asTextContainer().getParagraphElements()) {
                            text.append(paragraph.getElement().getText());
                        }
                        System.out.println(page.getLayout() + " " + text);
                    }
                }
            }
        }
        for (String name : content.listKeys(StyleEnums.ElementType2.Style)) {
            for (KafRegistry key : content.getProfile(book.getIdOf(name)).getPropertyNames()) {
                PropertyValueApi value = content.getProfile(book.getIdOf(name)).getProperty(key);
                System.out.println("style " + key.getName() + " " + value.getValueType() + " " + value.asFloat());
            }
        }
        for (String name : content.listKeys(StyleEnums.ElementType2.ExternalResource)) {
            KafRegistry location = book.getBackup().createPropertyNameFromElement(KfxProperty.Location);
            System.out.println("resource " + content.getEntryById(book.getIdOf(name)).getProperty(location).asString(book));
        }
        KafRegistry title = book.getBackup().createPropertyNameFromElement(KfxProperty.Title);
        System.out.println("title " + book.getChildOf(book.getDefaultKey(), title).asString(book));
    }
}
