/*
 * Source-format categories from detection, mapped name for name onto FileTypeFacade.SourceKind.
 */
package com.amazon.L.reader;

public enum SourceType2 {
	SourceTypeEPUB_ZOPF,
	SourceTypeHTML,
	SourceTypeOPF,
	SourceTypeXMDF,
	SourceTypeFB2,
	SourceTypeINVALID,
	SourceTypeUNKNOWN,
	Error
}
