package com.mm.neopanicguard.neopg.api;

/**
 * Kinds of document the user uploads; the name is sent as the document type.
 */
public enum DocumentUploadType {
    EVIDENCE
}
