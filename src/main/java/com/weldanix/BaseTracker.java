package com.weldanix;

/**
 * Common base of the TG trackers; SessionTracker extends it.
 */
public abstract class BaseTracker {
}
