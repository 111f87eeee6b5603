package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.mobi.config.MobiFileType;

import java.io.IOException;

/**
 * This class is an implementation of the general mobi position map creator for
 * the mobi 7 cursor type.
 * 
 * 
 */
public class Mobi7PositionMapCreator extends MobiCursor {

    public Mobi7PositionMapCreator(String filePath) throws PositionMapException, IOException {
        super(filePath);
    }

    /**
     * Selects the Mobi 7 file type for the base cursor.
     */
    @Override
    protected MobiFileType getMobiType() {
        return MobiFileType.MobiTypeMobi7;
    }

    /**
     * Entries built by this creator are tagged with the MOBI7 format.
     */
    @Override
    protected PositionMapFormat getContentFormat() {
        return PositionMapFormat.MOBI7;
    }

}
