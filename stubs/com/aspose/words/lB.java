/* Stand-in for Aspose.Words: ShapeRenderer under its short name. Not a renderer: it draws the
 * shape's image at its size and rotation, which is all the callers ask of it. */
package com.aspose.words;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class lB {

    private final lx shape;

    lB(lx shape) {
        this.shape = shape;
    }

    /** Draws the shape as a PNG. */
    public void a(OutputStream out, hl options) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(shape.aE().e()));
        if (image == null) {
            throw new IOException("Unreadable image in shape " + shape.dH());
        }
        double scale = options.resolution / 72;
        int w = Math.max(1, (int) Math.round(bw.a(shape.ed()) * scale));
        int h = Math.max(1, (int) Math.round(bw.a(shape.ec()) * scale));
        double angle = Math.toRadians(shape.ei());
        double sin = Math.abs(Math.sin(angle));
        double cos = Math.abs(Math.cos(angle));
        int outW = (int) Math.ceil(w * cos + h * sin);
        int outH = (int) Math.ceil(w * sin + h * cos);
        BufferedImage canvas = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        g.translate(outW / 2.0, outH / 2.0);
        g.rotate(angle);
        g.drawImage(image, -w / 2, -h / 2, w, h, null);
        g.dispose();
        ImageIO.write(canvas, "png", out);
    }
}
