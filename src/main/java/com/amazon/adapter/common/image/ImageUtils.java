/*
 * Reads and writes raster images and their dimensions. It tries javax ImageIO first and falls back
 * to Apache Commons Imaging when ImageIO yields nothing or fails. readImageInfo probes the file
 * with the first matching ImageIO reader and hands over to readImageInfoWithImaging when there is
 * no reader or the reader raises IIOException. writeImage uses the first ImageIO writer registered
 * for the format's name and sets an explicit JPEG quality when one is given. writeHtmlWrapper
 * writes a minimal HTML page that shows a single image.
 */
package com.amazon.adapter.common.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.imaging.ImageFormat;
import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.ImagingException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Helper class for reading and writing images. Handles case where format is unsupported and uses Imaging
 * instead of ImageIO.
 */
public class ImageUtils {
	public static final String IMAGE_MIME_PREFIX = "image/";
	
	public static final String ADDED_HTML_ID = "AmznAddedHtml";
	/**
	 * The prefix and suffix wrap the image file name to form one centred paragraph, with id
	 * ADDED_HTML_ID, that holds a single img element.
	 */
	private static final String HTML_PREFIX = "<html><head></head><body><p id=\"" + ADDED_HTML_ID + "\" align=\"center\"><img src=\"";
	private static final String HTML_SUFFIX = "\"/></p></body></html>";

	public static BufferedImage readImage(String filePath) throws IOException, ImagingException {
		Validate.notNull(filePath);
		BufferedImage bufferedImage = null;
		
		try {
			// ImageIO.read returns null when no registered reader accepts the file. That case and
			// any exception both lead to the Imaging call below.
			bufferedImage = ImageIO.read(new File(filePath));
		} catch (Exception e) {
			// ImageIO could not read the image; fall back to Imaging below.
		}
		
		if (bufferedImage != null) {
			return bufferedImage;
		} else {
			return Imaging.getBufferedImage(new File(filePath));
		}
	}
	
	public static void writeImage(String filePath, ImageFormat imageFormat, BufferedImage bufferedImage) throws IOException {
		// A quality of 1.0 asks for the least JPEG compression; other formats ignore it.
		writeImage(filePath, imageFormat, bufferedImage, 1.0f);
	}
	
	public static void writeImage(String filePath, ImageFormat imageFormat, BufferedImage bufferedImage, float jpegQuality) throws IOException {
		if (bufferedImage == null || filePath == null) {
			throw new IOException("Image object is null or the output");
		}
		
		// The stream is opened before the writer lookup, so an unsupported format throws after it
		// is opened; the finally block below closes it.
		ImageOutputStream ios = ImageIO.createImageOutputStream(new File(filePath));
 
        ImageWriter imageWriter = null;
        try {
        Iterator imageWriterIter = ImageIO.getImageWritersByFormatName(imageFormat.getName());
        if (imageWriterIter.hasNext()) {
        	imageWriter = (ImageWriter)imageWriterIter.next();
        }
        if (imageWriter == null) {
        	throw new IOException("Unsupported Image Format");
        }
        
        ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();
        // A quality of zero or less leaves the writer's default compression. For example,
        // writeImage(path, ImageFormats.JPEG, image, 0f) writes with default settings.
        if (imageFormat.equals(ImageFormats.JPEG) && jpegQuality > 0) {
        	writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        	writeParam.setCompressionQuality(jpegQuality);
        }
        
        imageWriter.setOutput(ios);
        imageWriter.write(null, new IIOImage(bufferedImage, null, null), writeParam);
        } finally {
        	if (imageWriter != null) {
        		imageWriter.dispose();
        	}
        	if (ios != null) {
        		ios.close();
        	}
        }
	}

	public static ImageInfo2 readImageInfo(String filePath) throws IOException, ImagingException {
		
		File imageFile = new File(filePath);
		if (!imageFile.exists() || !imageFile.isFile()) {
			throw new IOException("Input image does not exist : " + filePath);
		}
		
		ImageInputStream iis = ImageIO.createImageInputStream(imageFile);
		try {
			// Only the first reader is tried, and only image index 0 is measured.
			Iterator<ImageReader> imageReaders = javax.imageio.ImageIO.getImageReaders(iis);
			if (imageReaders.hasNext()) {
				ImageReader imageReader = imageReaders.next();
				try {
					imageReader.setInput(iis);
					// IOExceptions other than IIOException propagate to the caller after the
					// reader is disposed and the stream is closed.
					return new ImageInfo2(imageReader.getWidth(0), imageReader.getHeight(0), imageReader.getFormatName());
				} catch (IIOException ioce) {
					// fall back to Imaging once the stream is closed
				} finally {
					imageReader.dispose();
				}
			}
		} finally  {
			if ( iis != null ) {
				iis.close();
			}
		}
		
		// This is reached when no ImageIO reader matched the stream or the reader raised
		// IIOException.
		return readImageInfoWithImaging(filePath);
	}
	
	public static ImageInfo2 readImageInfoWithImaging(String filePath) throws ImagingException, IOException {
		File file = new File(filePath);
		try {
			ImageInfo imageInfo = Imaging.getImageInfo(file);
			return new ImageInfo2(imageInfo.getWidth(), imageInfo.getHeight(), Imaging.guessFormat(file).getName());
		} catch (IllegalArgumentException e) {
			// Rethrowing as ImagingException means callers only have to handle the checked
			// exceptions this method declares.
			throw new ImagingException(e.getMessage(), e);
		}
	}
	
	public static boolean isImageMimeType(String mimeType) {
		// The prefix match is case-sensitive: "image/png" is true, "IMAGE/PNG" is false, and a
		// null or blank value is false.
		if (StringUtils.isNotBlank(mimeType) && mimeType.startsWith(IMAGE_MIME_PREFIX)) {
			return true;
		}
		return false;
	}
	
	public static void writeHtmlWrapper(String imageFileName, String htmlFileName) throws IOException {
		// The file name goes into the src attribute exactly as given, and any existing file at
		// htmlFileName is replaced.
		FileUtils.write(new File(htmlFileName), HTML_PREFIX + imageFileName + HTML_SUFFIX);
	}
}
