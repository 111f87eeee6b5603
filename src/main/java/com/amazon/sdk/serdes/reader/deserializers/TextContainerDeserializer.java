/*
 * Reads the text content of a KFX page into a TextHolder. getTextContainer chooses the text
 * container accessor by render type (text, list item or caption) and rejects all other types;
 * hasText uses it as a test that does not throw. appendTextContent walks the paragraph elements,
 * merging consecutive text runs and turning each embedded element into a child container built by
 * ElementFactory. Embedded list containers get their children through StorylineDeserializer.
 */
package com.amazon.sdk.serdes.reader.deserializers;

import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.deserializer.ElementFactory;
import com.amazon.sdk.deserializer.StorylineDeserializer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

import java.util.List;

public class TextContainerDeserializer {
    private final DeserializationContext context;

    public TextContainerDeserializer(DeserializationContext layoutManager) {
        this.context = layoutManager;
    }

    /**
     * Text runs are joined until an embedded element or the end is reached and then written with
     * setText, so text before and after an embedding goes out in separate calls. For example, runs
     * "Hello ", "world", an embed, then "!" give setText("Hello world"), the embedded container,
     * then setText("!").
     */
    public void appendTextContent(Page position, TextHolder target)
            throws CheckedLoggingException {
        try {
            List<ParagraphElementApi> textBlockList = getTextContainer(position).getParagraphElements();
            String accumulatedText = "";
            for (ParagraphElementApi textBlock : textBlockList) {
                if (textBlock.getKind() == StyleEnums.TextBlockKind.TEXT) {
                    accumulatedText = accumulatedText.concat(textBlock.getElement().getText());
                    continue;
                } else if (textBlock.getKind() == StyleEnums.TextBlockKind.EMBEDDED) {
                    // Empty accumulated text is not written, so two adjacent embeddings have no
                    // empty text between them.
                    if (!accumulatedText.isEmpty()) {
                        target.setText(accumulatedText);
                        accumulatedText = "";
                    }

                    // The embedded id is resolved to its page through the symbol table, and that
                    // page is then built into a container by ElementFactory.
                    Page embeddedContainerContent = this.context.getYjBook().getSymbolTable().getFragment(
                            textBlock.getEmbeddedElement().getEmbeddedId());
                    Container2 textContainer = ElementFactory.createElement(
                            embeddedContainerContent, this.context).deserialize();
                    // Only CONTENT_LIST pages have their sub-pages deserialized into the new
                    // container.
                    if (embeddedContainerContent.getSize() == StyleEnums.ContentType.CONTENT_LIST) {
                        List<Page> containerChildPositions = embeddedContainerContent.getSubPages();
                        new StorylineDeserializer(context).deserializeChildren(
                                containerChildPositions, textContainer);
                    }
                    target.appendContainer(textContainer);
                    continue;
                }
                // Reached only for kinds other than TEXT and EMBEDDED, because both of those
                // branches continue; the kind name is added to the error.
                throw new CheckedLoggingException(
                        MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_TEXTCONTENT_FAILURE,
                        textBlock.getKind().name());

            }

            if (!accumulatedText.isEmpty()) {
                target.setText(accumulatedText);
            }
        } catch (CheckedLoggingException s) {
            throw s;
        } catch (Exception e) {
            throw new CheckedLoggingException(
                    MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_INLINECONTAINER_APPENDELEMENT_FAILURE, e);
        }
    }

    /**
     * Returns false instead of throwing when the render type has no text container. It returns
     * true only when the text container has at least one paragraph element, and embedded elements
     * count.
     */
    public static boolean hasText(Page container)
            throws CheckedLoggingException {
        TextContainerApi textElement = null;
        try {
            textElement = getTextContainer(container);
        } catch (CheckedLoggingException e) {
            return false;
        }
        return textElement.getParagraphElements().size() > 0;
    }

    /**
     * Each supported render type keeps its text under a different accessor. Any other render type
     * raises an error naming the container's position and type.
     */
    public static TextContainerApi getTextContainer(Page container)
            throws CheckedLoggingException {
        try {
            final StyleEnums.RenderType renderType = container.getRenderType();
            TextContainerApi textContainer;
            if (renderType == StyleEnums.RenderType.TEXT) {
                textContainer = container.getAnnotations();
            } else if (renderType == StyleEnums.RenderType.LIST_ITEM) {
                textContainer = container.getProperties();
            } else if (renderType == StyleEnums.RenderType.CAPTION) {
                textContainer = container.getOverlay();
            } else {
                throw new CheckedLoggingException(
                        MessageCode.KCFSDKSERDES_DESERIALIZER_TEXT_CONTENT_FAILURE, "Can not convert container [id:"
                        + container.getPosition() + " type:" + container.getType() + "] to text container");
            }
            return textContainer;
        } catch (KafException ex) {
            throw new CheckedLoggingException(
                    MessageCode.KCFSDKSERDES_DESERIALIZER_TEXT_CONTENT_FAILURE,
                    "Failed to convert container [id:"
                            + container.getPosition() + " type:" + container.getType() + "] to text container");
            }

    }
}
