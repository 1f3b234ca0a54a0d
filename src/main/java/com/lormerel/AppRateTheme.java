package com.lormerel;

/**
 * Theme options
 */
public enum AppRateTheme {

    /**
     * Only two themes exist; there is no default or system-following value.
     */
    DARK,
    LIGHT

}
