/* Stand-in for the image comparator (KindleImageComparator), an outside program that is not here.
 * Arguments: IMAGE1 IMAGE2 OUTPUT. It scales both images to 64x64 grey levels and writes
 * {"similarityScore": N} to OUTPUT, N from 0 (opposite) to 100 (the same picture), taken from
 * the mean difference of the grey levels. An image that cannot be read exits 1. Run by
 * bin/KindleImageComparator. */
package standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.imageio.ImageIO;

public class ImageComparator {

    private static final int SIZE = 64;

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("Usage: KindleImageComparator IMAGE1 IMAGE2 OUTPUT");
            System.exit(1);
        }
        int[] first = greyLevels(args[0]);
        int[] second = greyLevels(args[1]);
        if (first == null || second == null) {
            System.out.println("Cannot read image: " + (first == null ? args[0] : args[1]));
            System.exit(1);
        }
        long difference = 0;
        for (int i = 0; i < first.length; i++) {
            difference += Math.abs(first[i] - second[i]);
        }
        long score = Math.round(100.0 * (1.0 - difference / (255.0 * first.length)));
        Files.write(new File(args[2]).toPath(),
                ("{\"similarityScore\": " + score + "}").getBytes(StandardCharsets.UTF_8));
        System.out.println("Similarity score: " + score);
    }

    private static int[] greyLevels(String path) throws Exception {
        File file = new File(path);
        BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
        if (image == null) {
            return null;
        }
        BufferedImage small = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = small.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, SIZE, SIZE, null);
        graphics.dispose();
        int[] levels = new int[SIZE * SIZE];
        small.getRaster().getPixels(0, 0, SIZE, SIZE, levels);
        return levels;
    }
}
