package com.hikvision.permission;

/**
 * Thrown when the application lacks a permission that an operation needs.
 */
public class PermissionDeniedException extends SecurityException {

    private static final long serialVersionUID = 4460239466730396385L;

    public PermissionDeniedException(String message) {
        super(message);
    }

}
