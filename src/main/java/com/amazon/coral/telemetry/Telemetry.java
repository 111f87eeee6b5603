package com.amazon.coral.telemetry;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point to Coral telemetry APIs. Only accessible from Coral code.
 */
@Deprecated
public final class Telemetry
{
    private static final TelemetryFlags flags = new TelemetryFlags();

    /**
     * Get the telemetry flags handler.
     *
     * @return the instance of the singleton {@link TelemetryFlags}
     */
    @Deprecated
    public static TelemetryFlags getFlags()
    {
        // Index 1 of a fresh stack trace is the direct caller of getFlags. Any class whose name
        // has the checked prefix gets the shared flags, and all others get a RuntimeException.
        return new Throwable().getStackTrace()[1].getClassName().startsWith("com.amazon.coral.")
                ? flags : throwInternalException();
    }

    /**
     * Declared to return TelemetryFlags only so it can sit in the conditional above. It always
     * throws.
     */
    private static TelemetryFlags throwInternalException()
    {
        throw new RuntimeException("This is only available to Coral code");
    }

    private Telemetry()
    {
        // private constructor
    }

    /** Class to handle setting flags */
    public static final class TelemetryFlags
    {
        private TelemetryFlags()
        {
            // private constructor
        }

        /**
         * Set the value of the flag passed in.
         * @param flagType type of flag this is for
         * @param value to give the flag
         */
        @SuppressWarnings("VisibilityModifier")
        public void setFlag(TelemetryFlag flagType, boolean value)
        {
            if (flagType == null)
            {
                throw new NullPointerException("TelemetryFlagsType cannot be null");
            }

            flagType.set(value);
        }

        /**
         * Get all currently set flags.
         * @return map of telemetry flag name to value for flag
         */
        public Map<String, Boolean> getFlagValues()
        {
            Map<String, Boolean> flagsToKnownValues = new HashMap<>();
            for (TelemetryFlag flag : TelemetryFlag.values())
            {
                // null means never set or cleared by reset, so such flags are left out of the map.
                Boolean value = flag.value;
                if (value != null)
                {
                    flagsToKnownValues.put(flag.name(), value);
                }
            }

            return flagsToKnownValues;
        }

        /** clear all known values */
        public void reset()
        {
            for (TelemetryFlag flag : TelemetryFlag.values())
            {
                // This is the only way to drop a sticky true value.
                flag.value = null;
            }
        }
    }

    /** flags */
    @SuppressWarnings("ImmutableEnumChecker") // value is volatile
    public enum TelemetryFlag
    {
        UNAUTHORIZED_ACTIVITY_JOB(Behavior.STICKY_TRUE),
        UNAUTHORIZED_REQUEST_PROCESSED(Behavior.STICKY_TRUE),
        MIDWAY_NON_LOCALHOST_REQUEST(Behavior.STICKY_TRUE),
        CORS_CREDENTIALS_WITHOUT_ORIGIN_RESTRICTION(Behavior.STICKY_TRUE),
        CORS_UNSAFE_ORIGIN_SHADOW_BLOCKED(Behavior.STICKY_TRUE);

        private final Behavior behavior;
        // We want these flags to always track the current value, regardless of threading. Thus, we
        // mark the value as volatile.
        private volatile Boolean value;

        TelemetryFlag(Behavior behavior)
        {
            this.behavior = behavior;
        }

        private void set(boolean newValue)
        {
            // A STICKY_TRUE flag, once true, ignores set(false), and only reset clears it. Every
            // constant here is STICKY_TRUE.
            if (behavior == Behavior.STICKY_TRUE)
            {
                if (newValue)
                {
                    this.value = newValue;
                }
            }
            else
            {
                this.value = newValue;
            }
        }

        /**
         * Parses the flag name as string and converts to the enum.
         *
         * @param flagName the flag string name
         * @return the {@link TelemetryFlag} represented by the given flag name or null if not found
         */
        public static TelemetryFlag fromString(String flagName)
        {
            // Matching ignores case. A null name throws NullPointerException, and an unknown one
            // returns null.
            flagName = flagName.toUpperCase();
            for (TelemetryFlag flag : TelemetryFlag.values())
            {
                if (flag.name().equals(flagName))
                {
                    return flag;
                }
            }
            return null;
        }
    }

    private enum Behavior
    {
        DEFAULT,
        STICKY_TRUE
    }
}
