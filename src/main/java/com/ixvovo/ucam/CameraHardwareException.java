package com.ixvovo.ucam;

/**
 * An exception to denote that hardware is unavailable.
 */
public class CameraHardwareException extends Exception {

    private static final long serialVersionUID = 4471590306650538432L;

    /**
     * Wraps the underlying camera failure as the cause.
     */
    public CameraHardwareException(Throwable throwable) {
        super(throwable);
    }
}
