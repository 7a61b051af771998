/*
 * Holds a time unit that is always seconds, taken from a shared static default.
 */
package app.core2;

import java.util.concurrent.TimeUnit;

public final class TimeoutConfig {
    public static final TimeUnit DEFAULT_UNIT = TimeUnit.SECONDS;
    public final TimeUnit unit = TimeoutConfig.DEFAULT_UNIT;
}
