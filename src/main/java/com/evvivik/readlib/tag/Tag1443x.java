package com.evvivik.readlib.tag;

/**
 * ISO14443A/B 标签
 */
public class Tag1443x extends TagAll {
}
