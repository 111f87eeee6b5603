/*
 * Opens a book file for reading after checking its DRM kind, so that a book whose DRM can be
 * retargeted is first bound to the caller's signature. The probe in DrmVersion picks the path.
 * Retargetable books are copied to the output file and retargeted there. Already-retargeted books
 * are refused with BookException. Every other kind is opened from the source path directly.
 * IndexException and IOException failures are logged and then rethrown unchanged.
 */
package com.amazon.kindlegen;

import com.amazon.codec.ChecksumCodec;
import com.amazon.bookcopy.BookException;
import com.amazon.bookcopy.BookFormatException;
import com.amazon.bookcopy.Retargeter;
import com.amazon.mobi.pdb.StubBookSource;
import com.g.a.layout.IndexException;
import com.fentalix.reader.cache.MobiBook;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MobiOpener {
	private static final Logger LOGGER = Logger.getLogger(MobiOpener.class);
	
	public static MobiBook openMobi(File srcMobiFile, File outGateFile, ChecksumCodec mobiMetadata) throws BookException, IndexException, IOException {
		// Retargetable books are copied to outGateFile and retargeted there, leaving the source file untouched.
		
		StubBookSource stubBookSource = new StubBookSource();
		String fileFullPath = srcMobiFile.getAbsolutePath();
		String retargetedFilePath = fileFullPath;

		try {
			// The probe opens and reads the header on its own; the file is opened again at the end
			// to build the returned book.
			DrmVersion drmVersion = DrmVersion.getBookDRMVersion(fileFullPath);
			if (DrmVersion.DRM_V2_RETARGETABLE == drmVersion) {
				
				File tmpInputMobiFile = outGateFile;
				// Copying first means the retarget call below rewrites only the copy; copyFile
				// overwrites outGateFile if it already exists.
				FileUtils.copyFile(srcMobiFile, tmpInputMobiFile);
				
				Vector <String> retarget = new Vector<String>();
				// The only retarget entry is the codec's signature.
				retarget.add(mobiMetadata.getSignature());

				try {
					LOGGER.info("Retargeting the book:" + tmpInputMobiFile);
                    Retargeter.retarget(tmpInputMobiFile, retarget, 0, null, null);
					retargetedFilePath = tmpInputMobiFile.getAbsolutePath();
					
				}
	            catch (BookFormatException bookFormatException) {
	            	LOGGER.error("Retargeting the book " + fileFullPath + " failed as this is S1 protected", bookFormatException);
	            	throw bookFormatException;
	            }
				catch (BookException bookException) {
	                LOGGER.error("Failed to retarget", bookException);
					throw bookException;
				}
				
			} else if (DrmVersion.DRM_V2_RETARGETED == drmVersion) {
                throw new BookException(DrmVersion.DRM_V2_RETARGETED.getMessage());
			}

			return new MobiBook(retargetedFilePath, stubBookSource, mobiMetadata);
		} catch (IndexException e) {
			LOGGER.error("opening the mobi failed", e);
			throw e;
		} catch (IOException e) {
			LOGGER.error("opening the mobi failed", e);
			throw e;
		}
	}

}
