package com.milerio.spec;

/**
 * A raw exchange with a connected tag, passed to L0_APL.Transceive; each air protocol extends it
 * with its request and reply.
 */
public class SpecTagTransc extends Spec {
}
