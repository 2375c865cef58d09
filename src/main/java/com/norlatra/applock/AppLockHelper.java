package com.norlatra.applock;

public class AppLockHelper {
}
