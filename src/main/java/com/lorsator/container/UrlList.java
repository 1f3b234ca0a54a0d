/*
 * Reads two parts from a JSONObject: a list of non-empty white-list strings and a map built from
 * the action-override object. The constructor parses both right away. A failure in either part
 * prints its stack trace and leaves that field null, so both getters can return null.
 */
package com.lorsator.container;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UrlList {

    private static final String WHITELIST_FIELD         = "whitelist";
    private static final String ACTION_OVERRIDE_FIELD   = "action-override";

    private List<String> whitelist;
    private HashMap<String,Object> action_override;
    private JSONObject mJson;

    public UrlList(JSONObject json) {
        this.mJson = json;
        parseWhiteList();
        parseActionOverride();
    }

    public List<String> getWhitelist() { return this.whitelist; }

    public HashMap<String, Object> getActionOverride() { return this.action_override; }

    private void parseWhiteList() {
        // Stays null when the field is missing, is not an array, or is empty. An array of only
        // empty strings gives an empty list instead.
        whitelist = null;
        try {
            JSONArray list = mJson.getJSONArray(WHITELIST_FIELD);
            if (list.length() > 0) {
                whitelist = new ArrayList<String>();
                for (int i = 0; i < list.length(); i++) {
                    // Empty entries are dropped, so the list can be shorter than the array.
                    if (!list.getString(i).isEmpty())
                        whitelist.add(list.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseActionOverride() {
        action_override  = null;
        try {
            JSONObject actions = mJson.getJSONObject(ACTION_OVERRIDE_FIELD);
            // The object is turned back into text and read by Jackson into a HashMap, so nested
            // objects and arrays come back as Jackson's own maps and lists.
            ObjectMapper mapper = new ObjectMapper();
            try {
                action_override = mapper.readValue(actions.toString(), HashMap.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
