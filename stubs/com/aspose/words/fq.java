/* Stand-in for Aspose.Words: FontSourceBase under its short name. */
package com.aspose.words;

public abstract class fq {
}
