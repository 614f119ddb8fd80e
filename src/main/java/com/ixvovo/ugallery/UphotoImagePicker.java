package com.ixvovo.ugallery;

/**
 * Picks the photo for the photo editor and the make-up module (type 1 edits, 9 makes up).
 */
public class UphotoImagePicker extends ImagePicker {
}
