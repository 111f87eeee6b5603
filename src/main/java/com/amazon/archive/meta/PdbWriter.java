package com.amazon.archive.meta;

/**
 * Write access to a pdb file: its header, then its records in order.
 */
public interface PdbWriter extends ArchiveEntry {
}
