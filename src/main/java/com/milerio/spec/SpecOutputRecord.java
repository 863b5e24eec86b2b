package com.milerio.spec;

/**
 * One output operation: output number, mode (3 is pulsing at outputFrequency) and the active and
 * inactive times.
 */
public class SpecOutputRecord extends Spec {
    public byte outputNum;
    public byte outputMode;
    public int outputFrequency;
    public int outputActive;
    public int outputInactive;

    public static SpecOutputRecord create() {
        return new SpecOutputRecord();
    }
}
