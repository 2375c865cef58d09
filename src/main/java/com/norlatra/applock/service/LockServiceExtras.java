package com.norlatra.applock.service;

/**
 * The extras AppLockService is started with.
 */
public class LockServiceExtras {
    /** The package of the app in front. */
    public static final String EXTRA_PACKAGE_NAME = "com.norlatra.applock.extra.PACKAGE_NAME";
}
