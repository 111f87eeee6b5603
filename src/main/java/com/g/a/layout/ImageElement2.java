/*
 * An inline layout element that fetches raw bytes by record index from the book store and decodes
 * them into a Frame bounded by a clip box and a maximum dimension. The frame width becomes the
 * element width and its height the descent. The kind code decides placement against the line:
 * adjustPosition splits the descent into heights above and below the baseline, resize decodes
 * again into a box derived from the line's metrics, and adjustDescent moves the y offset.
 * loadFailed tracks decode failure and gates drawing.
 */
package com.g.a.layout;

import com.amazon.image.decode.Dimension;
import com.amazon.image.decode.Frame;
import com.amazon.image.decode.Graphics;
import com.amazon.image.decode.ImageDecoder;
import com.g.a.e.render.TextState;
import com.app.core.log.Logger2;
import com.fentalix.reader.cache.MobiBook;

/**
 * An inline image decoded from a book record; the width holds the frame width and the descent
 * holds the frame height.
 */
class ImageElement2 extends LayoutElement {

    /**
     * Null whenever the last decode failed; isLoaded reports exactly this.
     */
    private Frame image;

    private final ImageDecoder imageFactory;
    private final MobiBook imageStore;
    private final int imageIndex;
    private final int kind;
    private final int maxDimension;
    private boolean loadFailed = false;

    /**
     * setFont must run before loadImage, because adjustPosition reads the shape through
     * getPageSettings, which returns the font's style.
     */
    public ImageElement2(ImageDecoder factory, TextState font, MobiBook imageStore, int imageIndex, int kind,
            int maxDimension, Dimension clip, int bookPosition) {
        super();
        this.imageFactory = factory;
        this.setFont( font );
        this.imageStore = imageStore;
        this.imageIndex = imageIndex;
        this.kind = kind;
        this.maxDimension = maxDimension;
        this.setBookPosition( bookPosition );
        // adjustPosition runs only after a successful decode, so a failed element keeps baseline
        // and descent heights of 0.
        if ( !loadImage( clip ) ) {
            loadFailed = true;
        } else {
            adjustPosition();
            loadFailed = false;
        }
    }

    /**
     * Returns false for a missing record, a null frame, any Exception or an OutOfMemoryError. Only
     * a successful decode updates width and descent, so after a failure they keep their previous
     * values.
     */
    private boolean loadImage( Dimension clip ) {
        byte[] imageRecord = imageStore.getRawRecord( imageIndex );
        if (imageRecord == null) {
            image = null;
            return( false );
        } else {
            try {
                image = imageFactory.decodeFrame( imageRecord, clip, maxDimension );
                if (image != null) {
                    setWidth( image.getWidth() );
                    setDescent( image.getHeight() );
                    return( true );
                } else {
                    Logger2.log( Logger2.LEVEL_ERROR, "Image not generated" );
                    return( false );
                }
            } catch ( Exception x ) {
                Logger2.logException( Logger2.LEVEL_ERROR, "Exception", x );
                image = null;
                return( false );
            } catch ( OutOfMemoryError m ) {
                Logger2.logException( Logger2.LEVEL_ERROR, "OutOfMemoryError", m );
                image = null;
                return( false );
            }
        }
    }

    boolean isLoaded() {
        return( image != null );
    }

    /**
     * Kind 24 puts half the image above a point derived from the shape: with descent 40, shape
     * width 12 and end 16, the baseline height is 20 + (12 - 8) = 24 and the descent height is 16.
     * Kind 29 puts exactly the shape width above. Any other unlisted kind sits wholly above, with
     * a descent height of 0.
     */
    private void adjustPosition() {
        switch (kind) {
        // These kinds keep their current heights; adjustDescent places them vertically instead.
        case 23:
        case 27:
        case 28: {
            break;
        }
        case 24: {
            setBaselineHeight( (getDescent() >> 1)
                    + (getPageSettings().getShape().getWidth() - (getPageSettings().getShape().getEnd() >> 1)) );
            setDescentHeight( getDescent() - getBaselineHeight() );
            break;
        }
        case 29: {
            setBaselineHeight( getPageSettings().getShape().getWidth() );
            setDescentHeight( getDescent() - getBaselineHeight() );
            break;
        }
        default: {
            setBaselineHeight( getDescent() );
            setDescentHeight( getDescent() - getBaselineHeight() );
            break;
        }
        }
    }

    public int getType() {
        return kind;
    }

    /**
     * Picks the target box for decoding again from the line's current metrics, keeps the element
     * width, and then recomputes the heights.
     */
    public void resize( int currentBaselineHeight, int currentDescentHeight, int currentDescent ) {
        Dimension dest;
        switch (kind) {
        case 23:
        case 27:
        case 28: {
            dest = new Dimension( getWidth(), currentDescent );
            break;
        }
        case 24: {
            // Shift binds looser than subtraction, so this is 2*(base - w) + end. With base 30,
            // descent height 10, w 12 and end 16: west = 52, east = 2*22 - 16 = 28, and the height
            // limit is 28.
            int limWest = ( currentBaselineHeight - getPageSettings().getShape().getWidth() << 1)
                    + getPageSettings().getShape().getEnd();
            int limEast = ( currentDescentHeight + getPageSettings().getShape().getWidth() << 1)
                    - getPageSettings().getShape().getEnd();
            int limDimension = limWest > limEast ? limEast : limWest;
            dest = new Dimension( getWidth(), limDimension );
            break;
        }
        case 29: {
            dest = new Dimension( getWidth(), getPageSettings().getShape().getWidth() + currentDescentHeight );
            break;
        }
        default: {
            dest = new Dimension( getWidth(), currentBaselineHeight );
        }
        }
        // Decoding again replaces the image, and loadFailed is updated to match.
        loadFailed = !loadImage( dest );
        // This also runs after a failed decode, using the descent left by the earlier decode.
        adjustPosition();
        // Logs when, after decoding again, any of the three image measures still exceeds the
        // line's.
        Logger2.logIf( Logger2.LEVEL_ERROR, (( getDescent() > currentDescent )
                || ( getBaselineHeight() > currentBaselineHeight ) || ( getDescentHeight() > currentDescentHeight )),
                "error in the redimension algorithm" );
    }

    /**
     * Replaces the base behaviour without calling it. With line descent 40 and image descent 20,
     * kind 27 moves down 10 (centred), kind 28 moves down 20 (bottom), and kind 23 stays at the
     * top. Other kinds align baselines by the difference in baseline heights.
     */
    public void adjustDescent( int currentBaselineHeight, int currentDescentLineHeight, int currentDescent ) {
        int yOff = getYOffset();
        switch (kind) {
        case 23: {
            break;
        }
        case 27: {
            setYOffset( yOff + ( ( currentDescent - getDescent() ) >> 1 ) );
            break;
        }
        case 28: {
            setYOffset( yOff + currentDescent - getDescent() );
            break;
        }
        default: {
            setYOffset( yOff + currentBaselineHeight - getBaselineHeight() );
            break;
        }
        }
    }

    /**
     * Checks only a frame that is not yet decoded; an OutOfMemoryError during the check marks the
     * image failed. Once set, loadFailed is cleared only by resize.
     */
    public void checkLoadState() {
        if ( !loadFailed && image != null && !image.isDecoded()) {
            try {
                loadFailed = !image.isValid();
            } catch ( OutOfMemoryError m ) {
                Logger2.log( Logger2.LEVEL_ERROR, "OutOfmemory Exception during creation of image" );
                loadFailed = true;
            }
        }
    }

    public void draw(Graphics g, int xAlign, int yAlign ) {
        checkLoadState();
        // loadFailed false implies a non-null image, since loadImage nulls the frame on every
        // failure path and checkLoadState only sets the flag. Frames with zero width or height are
        // skipped.
        if (!loadFailed && image.getWidth() != 0 && image.getHeight() != 0) {
            g.drawFrame( image, xAlign + getXOffset(), yAlign + getYOffset() );
        }
    }

    public int getImageIndex() {
        return imageIndex;
    }

    /**
     * Reads the frame directly, so it needs a loaded image (see isLoaded).
     */
    public boolean isTransparent() {
        return( image.isTransparent() );
    }

    public boolean isImage() {
        return true;
    }

    public boolean isDrawable() {
        return true;
    }
}
