package me.jessyan.autosize.internal;

/**
 * Stand-in for AndroidAutoSize's per-activity adaptation interface (the library is not served by
 * the registries used here). An activity implementing it asks to be scaled by width or height
 * against the given size in dp; nothing applies the scaling in this build.
 */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
