package com.milerio.spec;

import com.milerio.transport.BufferPack;

/**
 *Level 0 Radio Frequency Artifact Layer Basic Classes
 *
 */
public abstract class L0_PICC {
    //! Apply Unified Identification
    public abstract long GetId();
    //! Long Name
    public abstract String GetName();
    //! Explain a long description.
    public abstract String GetDesc();

    public Object m_apl;
    public Object m_reader;

    //! Constructor
    public L0_PICC () {
        m_apl = null;
        m_reader = null;
    }
    /**
     * Connecting the chip
     *@param in SpecConnectParams chip connection parameters
     */
    public abstract int Connect (SpecConnectParams spec,  TagOperateHandle handle);

    /**
     * Detach the chip
     * @param hPICC chip handle
     */
    public abstract int Disconnect (L0_PICC_HANDLE  hPICC);

    /**
     * Label Recognition
     * @param pIdfData L0 Chip Recognition Assistance Information Structure
     */
    public abstract boolean Identify (L0_IdentifyData pIdfData);

    //! Return hardware information
    public long GetHardId(){
        // Default hardware id 0, shared by every layer that does not override it.
        return 0;
    }

    /**
     *Tag Access Operation
     *@param in HPICC handle
     *@param in AccessParam chip access parameters
     */
    public abstract int Access (L0_PICC_HANDLE  hPICC,  SpecTagAccess AccessParam);

    /**
     *Encode the chip access parameters to the air protocol acceptance form
     *@param in SpecTagAccess parameter structure
     *@param in out BufferPack buffer
     */
    public  void EncodeTagAccessSetSpec(SpecTagAccessSet SpecAccessSet,  BufferPack pbData){

    }
}
