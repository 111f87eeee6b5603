/*
 * Common entry point for paragraph space normalizers, each started by run.
 */
package com.amazon.Q.a.d.paragraphspace.algorithm;

import java.io.IOException;

public interface ParagraphSpaceAlgorithm {

	public void run() throws IOException;
}
