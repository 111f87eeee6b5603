package app.media;

import com.amazon.y.D;

/**
 * Operations on D values.
 */
public interface Converter
{
    D transform(D request);
    D reverse(D request);
    D render(long contentLength, int width, int height, int bitsPerPixel, D useful, boolean isRGB);
    D load(String url);
    boolean isReady();
}
