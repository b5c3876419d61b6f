package ru.dalnoto.colors;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
