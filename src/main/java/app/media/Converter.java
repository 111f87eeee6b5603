/*
 * Declares Ion-struct conversions in both directions, rendering from image dimensions, loading
 * from a URL and a readiness check.
 */
package app.media;

import com.amazon.ion.IonStruct;

public interface Converter
{
    IonStruct transform(IonStruct request);
    IonStruct reverse(IonStruct request);
    IonStruct render(long contentLength, int width, int height, int bitsPerPixel, IonStruct useful, boolean isRGB);
    IonStruct load(String url);
    boolean isReady();
}
