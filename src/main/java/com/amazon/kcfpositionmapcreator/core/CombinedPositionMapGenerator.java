package com.amazon.kcfpositionmapcreator.core;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.kfx.KfxPositionMapIterator;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.layout.ContentTypeSettings;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * Makes the YJ to KF7 and YJ to KF8 maps of a book together: the graceful mapper aligns the YJ
 * content with both MOBI parts bracket by bracket and hands the pairs to the two creators, which
 * write their maps.
 */
public class CombinedPositionMapGenerator {

    private static final Logger logger = Logger.getLogger(CombinedPositionMapGenerator.class);

    private final String yjFilePath;
    private final ContentTypeSettings config;
    private final Mobi7OffsetMapCreator mobi7Creator;
    private final Mobi8OffsetMapCreator mobi8Creator;
    private final boolean pdfBackedFixedLayout;

    public CombinedPositionMapGenerator(String yjFilePath, ContentTypeSettings config,
            Mobi7OffsetMapCreator mobi7Creator, Mobi8OffsetMapCreator mobi8Creator,
            boolean pdfBackedFixedLayout) {
        this.yjFilePath = yjFilePath;
        this.config = config;
        this.mobi7Creator = mobi7Creator;
        this.mobi8Creator = mobi8Creator;
        this.pdfBackedFixedLayout = pdfBackedFixedLayout;
    }

    /**
     * Maps until all three contents are used up, then saves both maps with the share of the
     * content that was mapped as their quality score.
     *
     * @throws PositionMapException when a bracket can be aligned neither way
     */
    public void generate() throws PositionMapException {
        // The YJ iterator follows the strict mode of config.
        KfxPositionMapIterator yj = new KfxPositionMapIterator(yjFilePath, config.getStrictMode());
        try {
            mobi7Creator.open();
            mobi8Creator.open();
        } catch (IOException e) {
            // An IOException from opening either creator becomes FILE_IO_ERROR.
            throw new PositionMapException(ErrorCode.FILE_IO_ERROR, e.getMessage(), e);
        }
        // This keeps each creator from running its own leftover check in recordLastOffset, because
        // the shared mapper consumes all three streams here.
        mobi7Creator.skipFinalStep = true;
        mobi8Creator.skipFinalStep = true;
        // The YJ iterator is moved onto its first entry before the mapper is built. The MOBI
        // readers are positioned by open.
        yj.next();
        GracefulPositionMapper mapper = new GracefulPositionMapper(mobi7Creator, mobi8Creator, yj,
                mobi7Creator.reader, mobi8Creator.reader, pdfBackedFixedLayout);
        try {
            // The loop runs until peek returns null on all three streams.
            while (yj.peek() != null || mobi7Creator.reader.peek() != null || mobi8Creator.reader.peek() != null) {
                PositionEntry[] before = {yj.peek(), mobi7Creator.reader.peek(), mobi8Creator.reader.peek()};
                // The bracket alignment is tried first. The sequential one runs only when it
                // returns false.
                boolean mapped = mapper.createPositionMap() || mapper.createPositionMapSequential();
                // The references compared against before catch a pass that reports success but
                // moves none of the streams. Without that check the loop would never end.
                if (!mapped || (before[0] == yj.peek() && before[1] == mobi7Creator.reader.peek()
                        && before[2] == mobi8Creator.reader.peek())) {
                    throw new PositionMapException(ErrorCode.CONTENT_MISMATCH,
                            "YJ content at " + yj.getPosition() + " matches neither MOBI part");
                }
            }
            // Quality is the mapped share of the offsets counted by the YJ iterator.
            double quality = mapper.computeMappedPercent(yj.getOffsetCount());
            logger.info("Mapped " + quality + "% of the YJ content");
            mobi7Creator.writer.setQualityScore(quality);
            mobi8Creator.writer.setQualityScore(quality);
            // Both maps end at the same last position the mapper reached.
            mobi7Creator.recordLastOffset(mapper.getLastEndPosition());
            mobi8Creator.recordLastOffset(mapper.getLastEndPosition());
        } catch (JSONException e) {
            // JSON failures while writing either map become JSON_ERROR_IN_POSITIONMAP.
            throw new PositionMapException(ErrorCode.JSON_ERROR_IN_POSITIONMAP, e.getMessage(), e);
        }
    }
}
