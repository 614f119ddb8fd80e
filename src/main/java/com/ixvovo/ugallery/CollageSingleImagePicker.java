package com.ixvovo.ugallery;

/**
 * Picks the one photo of a single-image module (the QR code reader).
 */
public class CollageSingleImagePicker extends ImagePicker {
}
