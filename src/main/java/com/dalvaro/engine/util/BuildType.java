/*
 * Build variant names; LogLotto logs only when its verbosity equals DEBUG or BETA.
 */
package com.dalvaro.engine.util;

public class BuildType {
    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";
    public static final String BETA = "beta";
}
