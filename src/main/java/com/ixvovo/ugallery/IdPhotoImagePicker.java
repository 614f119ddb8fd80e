package com.ixvovo.ugallery;

/**
 * Picks the photo for the ID-photo module (type: the ID photo's size).
 */
public class IdPhotoImagePicker extends ImagePicker {
}
