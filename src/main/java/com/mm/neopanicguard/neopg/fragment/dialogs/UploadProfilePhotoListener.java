package com.mm.neopanicguard.neopg.fragment.dialogs;

/**
 * Host of UploadProfileDialog: gets where the new profile photo should come from, or null when the
 * user chose neither.
 */
public interface UploadProfilePhotoListener {

    enum UploadPhotoType {
        CAMERA,
        GALLERY
    }

    void upload(UploadPhotoType photoType);
}
