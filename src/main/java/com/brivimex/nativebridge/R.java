package com.brivimex.nativebridge;

public final class R {
    private R() {
    }
}
