/*
 * Holds an app update description read from JSON with Jackson. Unknown properties are ignored, and
 * the fields are exposed only through getters.
 */
package com.lorsator.container;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Update {
    private int versionCode;
    private String description;
    private boolean forceUpdate;
    private String appLink;

    public int getVersionCode() { return this.versionCode; }
    public String getDescription() { return this.description; }
    public boolean isForceUpdate() { return this.forceUpdate; }
    public String getAppLink() { return this.appLink; }
}
