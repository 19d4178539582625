package com.mimefen.mp;

public final class BuildConfig {
}
