package com.milerio.l0;

/**
 * What an inventory tells about a tag, handed to L0_PICC.Identify; each air protocol extends it.
 */
public class L0_IdentifyData {
}
