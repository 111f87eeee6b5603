package com.amazon.gif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class GifValidatorTest {

    @Test
    void decodesAnOrdinaryGifAsSafeAndACodeThatIsItsOwnPrefixAsMalicious() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED);
        image.getGraphics().drawString("GIF", 2, 20);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        // A GIF written by the platform's own encoder must pass as safe.
        assertTrue(GifValidator.validate(gif.toByteArray()).isSafe());

        // After a clear, code 7 arrives before the table holds it and becomes the previous code,
        // so code 7 is then registered with itself as prefix, and the next 7 never unwinds.
        byte[] bad = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, (byte) 0xCC, 0x7D, 0, 0x3B};
        GifValidationResult result = GifValidator.validate(bad);
        assertTrue(result.isMalicious());
        // The reason code is checked too, so a different malicious finding would not let the test
        // pass.
        assertEquals(GifValidationResult.ReasonCode.HEAP_OVERFLOW_PREFIX_CHAIN, result.getReason());
    }
}
