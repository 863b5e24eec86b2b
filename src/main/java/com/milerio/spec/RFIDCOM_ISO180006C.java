package com.milerio.spec;

public class RFIDCOM_ISO180006C {
    /**
     * Fields are not final, so the codes can be reassigned at runtime.
     */
    public static long CMD_READ=0x14;     //!Read Tag Command
    public static long CMD_WRITE=0x15;    //!Write card instructions
    public static long CMD_KILL=0x16;    //!Killing Card Command
    public static long CMD_LOCK=0x17;   //!Lock the card command
}
