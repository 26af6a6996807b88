package com.pritelio.turismo;

/**
 * Permission name constants, each holding the full android.permission string.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Allows an application to control the system-wide media content control.
     * <p>Not for use by third-party applications.
     */
    public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
  }
}
