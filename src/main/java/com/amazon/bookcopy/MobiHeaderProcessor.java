package com.amazon.bookcopy;

import com.amazon.ebook.mobi.BookException;
import com.amazon.ebook.mobi.ExthHeader;
import com.amazon.reader.bookcopy.io.RecordFile;
import java.io.File;
import java.io.IOException;

/**
 * Class to process a MOBI header by reading or modifying it.
 */
public class MobiHeaderProcessor extends ExthHeader {

	/**
	 * Write all the header metadata to the given MOBI file.
	 * 
	 * @param mobiPath
	 *            {file} The path to the MOBI file to write metadata to.
	 * @throws BookException
	 *             An error was encountered with the MOBI file.
	 */
	public void writeHeader(File mobiPath) throws BookException {
		processHeader(mobiPath, true);
	}

	/**
	 * Read all the metadata from the given MOBI header file.
	 * 
	 * @param mobiPath
	 *            {file} The path to the MOBI file to read metadata from.
	 * @throws BookException
	 *             An error was encountered with the MOBI file.
	 */
	public void readHeader(File mobiPath) throws BookException {
		processHeader(mobiPath, false);
	}

	/**
	 * The file is opened for writing only when the header is written; a read opens it read-only.
	 */
	void processHeader(File mobiPath, boolean writeHeader) throws BookException {
		RecordFile rf = new RecordFile();

		try {
			try {
				// open the file
				rf.open(mobiPath, !writeHeader);
			} catch (IOException e) {
				throw new BookException("Could not open file \"" + mobiPath
						+ "\" in read-write mode.", e);
			}

			// check creator ('MOBI') and type ('BOOK')
			if (rf.getCreator() != 1297039945
					|| rf.getType() != 1112493899) {
				throw new BookException(
						"Not a Mobipocket eBook");
			}

			// get the first record
			byte[] orgRecord = null;
			try {
				// Record 0 holds the header this class reads or rewrites.
				orgRecord = rf.readRecord(0);

				if (!writeHeader) {
					this.loadRecords(rf.records, orgRecord);
				} else {
					this.rewriteMetadata(orgRecord);
					// The flush happens only on the branch that modifies the record, so that the
					// change reaches the file before it is closed.
					rf.flush();
				}
			} catch (IOException e) {
				throw new BookException("Error while opening first record", e);
			}
		} finally {
			// be sure to close the file at the end
			rf.close();
		}
	}

}
