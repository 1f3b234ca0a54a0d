package com.lormerel;

/**
 * Retry policy types
 */
public enum RetryPolicy {

    /**
     * These values only name a strategy; no intervals or limits are attached here.
     */
    INCREMENTAL,
    EXPONENTIAL,
    NONE

}
