package com.ixvivik.sdk.utils;

public final class R {
    private R() {}
}
