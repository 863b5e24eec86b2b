package com.evvivik.readlib.tag;

/**
 * ISO15693 标签
 */
public class Tag15693 extends TagAll {
}
