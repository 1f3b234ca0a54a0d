/*
 * Keeps event parameters as string pairs in a HashMap. getParameterList returns that same map, not
 * a copy, so anything a caller changes there changes this object too.
 */
package com.lorsator.container;

import java.util.HashMap;
import java.util.Map;

public class LorsatorEventsParameters {

    public static final String PLAYERID = "playerid";
    public static final String NAME = "name";
    private Map<String, String> parameters = null;

    public LorsatorEventsParameters() {
        parameters = new HashMap<>();
    }

    /**
     * Setting an existing key again replaces its value.
     */
    public void set(String paramKey, String paramValue) {
        this.parameters.put(paramKey, paramValue);
    }

    public String get(String key) {
        return this.parameters.get(key);
    }

    public void remove(String key) {
        this.parameters.remove(key);
    }

    public  Map<String, String> getParameterList(){
        return this.parameters;
    }

    @Override
    public String toString() {
        // Each entry becomes "key:value," with a trailing comma, e.g. one entry name=x gives
        // "LorsatorEventsParameters{parameters=name:x,}".
        String tmp = "";
        // HashMap iteration order is not fixed, so with several entries their order in the output
        // can vary.
        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            tmp += entry.getKey() + ":" + entry.getValue()+",";
        }
        return "LorsatorEventsParameters{" +
                "parameters=" + tmp +
                "}";
    }
}
