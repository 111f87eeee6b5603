/*
 * Runs the NCX-removal step for one book and turns the numeric code it reports into a
 * DeleteNcxResult. deleteNcx builds a DeleteNcxTask from the stored paths and executes it.
 * getOutputPath names where the processed book is expected: in outDir, under the input's file
 * name.
 */
package com.amazon.kindle.task;

import java.io.File;

import com.amazon.kindlegen.output.TaskStatus;

public class NcxDeleter {

	private String bookFile;
	private String outDir;
	private String workDir;
	
	public enum DeleteNcxResult
	{
		DELETE_NCX_ERROR(-1),
		SUCCESS_NCX_REMOVED(1),		        // NCX from book removed successfully
		NCX_DELETE_HAS_NO_NCX(2),	        // There is no NCX in book.
		NCX_DELETE_HAS_OTHER_ENTRYPOSITION(3),
		NCX_DELETE_PATH_NOT_FOUND(4),		// Can't find path
		NCX_DELETE_FILE_NOT_FOUND(5),		// Can't find book file
		NCX_DELETE_UNABLE_TO_OPEN_BOOK(6),	// Can't open book file
		NCX_DELETE_GENERIC_ERROROPENING_REC(7),
		NCX_DELETE_CORRUPT_MOBI(8),
		NCX_DELETE_IS_MASTERMOBI(9),
		NCX_DELETE_EXTRA_HEADER_ERROR(10),
		NCX_DELETE_SPURIOUS_RECORD_AFTER_NCX(11),
		RECORD_DELETE_FACTORY_ERROR(12),
		DELETE_NCX_FATAL(13);
		
		private int m_value;
		
		DeleteNcxResult(int x) {
			m_value = x;
		}
		public int getValue() {
			return m_value;
		}
		/**
		 * Maps a reported code to a result: -1 and 255 give DELETE_NCX_ERROR, 1 through 12 give
		 * the constant with that value, and anything else, such as 0 or 13, gives
		 * DELETE_NCX_FATAL. For example, 2 returns NCX_DELETE_HAS_NO_NCX.
		 */
		static public DeleteNcxResult getReturnCode(int x) {
			DeleteNcxResult ret = DELETE_NCX_ERROR;
			switch (x)
			{
			case -1:
			case 255:
				ret = DELETE_NCX_ERROR;
				break;
			case 1:
				ret = SUCCESS_NCX_REMOVED;
				break;
			case 2:
				ret = NCX_DELETE_HAS_NO_NCX;
				break;
			case 3:
				ret = NCX_DELETE_HAS_OTHER_ENTRYPOSITION;
				break;
			case 4:
				ret = NCX_DELETE_PATH_NOT_FOUND;
				break;
			case 5:
				ret = NCX_DELETE_FILE_NOT_FOUND;
				break;
			case 6:
				ret = NCX_DELETE_UNABLE_TO_OPEN_BOOK;
				break;
			case 7:
				ret = NCX_DELETE_GENERIC_ERROROPENING_REC;
				break;
			case 8:
				ret = NCX_DELETE_CORRUPT_MOBI;
				break;
			case 9:
				ret = NCX_DELETE_IS_MASTERMOBI;
				break;
			case 10:
				ret = NCX_DELETE_EXTRA_HEADER_ERROR;
				break;
			case 11:
				ret = NCX_DELETE_SPURIOUS_RECORD_AFTER_NCX;
				break;
			case 12:
				ret = RECORD_DELETE_FACTORY_ERROR;
				break;
			default:
				ret = DELETE_NCX_FATAL;
			}
			return ret;
		}
	};

	public NcxDeleter(String bookFile, String outDir, String workDir) {
		this.bookFile = bookFile;
		this.outDir = outDir;
		this.workDir = workDir;		
	}
	
	public DeleteNcxResult deleteNcx(TaskStatus taskOutput) {
		// workDir is passed as the task's jobId, and setOutDir throws IllegalArgumentException if
		// outDir is null.
		DeleteNcxTask deleteNcxTask = new DeleteNcxTask(workDir);
		deleteNcxTask.setOutDir(this.outDir);
		deleteNcxTask.execute(this.bookFile, taskOutput);
		// The result comes from the code that the run recorded in taskOutput, not from the return
		// value of execute.
		return DeleteNcxResult.getReturnCode(taskOutput.getCode());
	}
	
	public String getOutputPath() {
		File infile = new File(bookFile);
		// Joins outDir and the book's bare file name with a slash, so bookFile "/in/book.mobi"
		// with outDir "/out" gives "/out/book.mobi".
		return this.outDir + "/" + infile.getName();
	}
}
