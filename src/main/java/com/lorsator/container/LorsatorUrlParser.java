package com.lorsator.container;

import com.dalvaro.engine.util.LogLotto;

import java.util.StringTokenizer;

public class LorsatorUrlParser {

    private static final String LORSATOR_TRACKING_SCHEME       = "lottolandtracking:";
    private static final String QUERY_STRING_SEPARATOR          = "?";
    private static final String QUERY_PARAMETER_SEPARATOR       = "&";
    private static final String PARAMETER_VALUE_SEPARATOR       = "=";

    private LogLotto mLog;
    private String url;

    public LorsatorUrlParser(String url) {
        this.url                    = url;
        this.mLog                   = new LogLotto(BuildConfig.BUILD_TYPE);
    }

    /**
     * The match uses contains, not a prefix test, so the scheme may appear anywhere in the URL.
     * Lowercasing the URL makes the match case-insensitive. A null url throws
     * NullPointerException.
     */
    public static boolean isValid(String url) {
        return (url.toLowerCase().contains(LORSATOR_TRACKING_SCHEME)) ? true : false;

    }

    /**
     * The name runs from a fixed offset (scheme length plus the two slashes) up to the first "?"
     * or the end. So the scheme must start the URL. Example: scheme + "//Buy?x=1" gives "buy". If
     * the URL is shorter than the offset, or has a "?" before it, substring throws and null is
     * returned.
     */
    public LorsatorEvents parseEvent() {
        int lorsatorSchemeLength   = LORSATOR_TRACKING_SCHEME.length();
        int schemeSlashesLength     = 2;
        int finalEventNameCharPos;
        LorsatorEvents lorsatorEvents;

        if (url.contains(QUERY_STRING_SEPARATOR))
            finalEventNameCharPos = url.indexOf(QUERY_STRING_SEPARATOR);
        else
            finalEventNameCharPos = url.length();

        // Skip the scheme and the following "//"
        int beginIndex = lorsatorSchemeLength+schemeSlashesLength;
        try {
            String eventName = url.substring(beginIndex, finalEventNameCharPos).toLowerCase();
            mLog.log("[LorsatorUrlParser] Event name = " + eventName);
            lorsatorEvents = new LorsatorEvents(eventName);

        } catch (IndexOutOfBoundsException e) {
            mLog.log("[LorsatorUrlParser] " + e.getMessage());
            // Callers must handle a null event when the URL is too short to hold a name.
            lorsatorEvents = null;
        }
        return lorsatorEvents;
    }

    /**
     * Parameter names are lowercased and values are kept as given. StringTokenizer skips empty
     * pieces, so "a=1&&b=2" yields two parameters; "a" or "a=" gets an empty value. Without a "?"
     * an empty set is returned.
     */
    public LorsatorEventsParameters parseParameters() {
        LorsatorEventsParameters eventParameters = new LorsatorEventsParameters();

        if (url.contains(QUERY_STRING_SEPARATOR)) {
            // Everything after the first "?" is the query, so any later "?" stays inside names or
            // values.
            String queryList = url.substring(url.indexOf(QUERY_STRING_SEPARATOR) + 1, url.length());
            StringTokenizer queries = new StringTokenizer(queryList,QUERY_PARAMETER_SEPARATOR);

            // An empty query, as when the URL ends in "?", has no tokens and returns an empty set
            // without logging.
            if (queries.countTokens() > 0 ) {
                while (queries.hasMoreTokens()) {
                    StringTokenizer query = new StringTokenizer(queries.nextToken(),PARAMETER_VALUE_SEPARATOR);
                    // Only the first two "=" pieces count: "a=b=c" stores a→"b" and drops "c", and
                    // "=1" stores the name "1" with an empty value.
                    eventParameters.set(query.nextToken().toLowerCase(),query.hasMoreTokens() ? query.nextToken() : "");
                }
                mLog.log("[LorsatorUrlParser] Parameters: " + eventParameters.toString());
            }
        } else {
            mLog.log("[LorsatorUrlParser] No Parameters");

        }
        return eventParameters;
    }
}
