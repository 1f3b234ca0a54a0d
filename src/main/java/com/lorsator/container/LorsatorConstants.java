/*
 * A deeplink is launched when its scheme contains this text.
 */
package com.lorsator.container;

public class LorsatorConstants {
    public final static String DEEPLINK_SCHEME = "ltl";
}
