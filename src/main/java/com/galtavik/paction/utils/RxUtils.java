package com.galtavik.paction.utils;

public final class RxUtils {
    private RxUtils() {
        throw new AssertionError("no new instances");
    }

    /**
     * The one value emitted by streams where only the event matters, not its content.
     */
    public static final Ignore IGNORE = Ignore.INSTANCE;

    public enum Ignore {
        INSTANCE
    }
}
