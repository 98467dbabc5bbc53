package com.calveria.android;

/**
 * API log levels
 */
public enum Shield$LogLevel {

    /**
     * build() uses NONE when no level is set.
     */
    NONE,

    INFO,

    DEBUG,

    VERBOSE
}
