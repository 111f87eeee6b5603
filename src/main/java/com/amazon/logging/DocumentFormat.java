package com.amazon.logging;

/**
 * Document formats
 */
public enum DocumentFormat { DOC, DOCX, EPUB, PDF, MOBI, HTML, TXT, AZW };
