package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.mobi.config.MobiFileType;

import java.io.IOException;

/**
 * This class is an implementation of the general mobi position map creator for
 * the mobi 8 cursor type.
 * 
 * 
 */
public class Kf8PositionMapCreator extends MobiCursor {

    public Kf8PositionMapCreator(String filePath) throws PositionMapException, IOException {
        super(filePath);
    }

    /**
     * Selects the KF8 file type for the base cursor.
     */
    @Override
    protected MobiFileType getMobiType() {
        return MobiFileType.MobiTypeKF8;
    }

    /**
     * Entries built by this creator are tagged with the MOBI8 format.
     */
    @Override
    protected PositionMapFormat getContentFormat() {
        return PositionMapFormat.MOBI8;
    }

}
