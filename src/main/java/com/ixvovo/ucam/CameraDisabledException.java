package com.ixvovo.ucam;

/**
 * An exception to denote that the camera is disabled.
 */
public class CameraDisabledException extends Exception {

    /**
     * Fixed so that serialized instances stay compatible.
     */
    private static final long serialVersionUID = 3268474748512414551L;
}
