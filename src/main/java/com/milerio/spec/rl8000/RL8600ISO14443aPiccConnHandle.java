package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;

/**
 * A tag connected on the RL8000 over ISO14443A: the connection id the reader handed out, which
 * every later command names, and the tag's UID.
 */
public class RL8600ISO14443aPiccConnHandle extends L0_PICC_HANDLE {
    public byte m_conn_id;
    public byte m_uidlen;
    public byte[] m_uid = new byte[10];

    public static RL8600ISO14443aPiccConnHandle Create() {
        return new RL8600ISO14443aPiccConnHandle();
    }
}
