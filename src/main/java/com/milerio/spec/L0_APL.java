package com.milerio.spec;

import com.milerio.transport.BufferPack;

import java.util.Vector;

/**
 *Level 0 radio frequency application layer root class
 *
 */
public abstract class L0_APL {
    //! Apply Unified Identification
    public abstract long GetId();
    //! Long Name
    public abstract String GetName();
    //! Explain a long description.
    public abstract String GetDesc();

    public Object m_reader;

    //! Constructor
    public L0_APL () {
        m_reader = null;
        // m_piccList is created here, so the base constructor must run before any lookup.
        m_piccList=new Vector<L0_PICC>();
    }

    /**
     * Register the L1 radio frequency artifact layer object
     * @param visitor L1 radio frequency artifact layer object
     */
    public void RegisterPicc(L0_PICC visitor){
        if (visitor == null) {
            return;
        }
        L0_PICC hPicc ;
        for (int i=0; i<m_piccList.size(); i++) {
            hPicc = (L0_PICC) m_piccList.get(i);
            // Duplicates are matched by GetId. The first layer registered with an id is kept, and
            // later ones are dropped.
            if (hPicc != null && hPicc.GetId() == visitor.GetId()) {
                return;
            }
        }
        m_piccList.add(visitor);
    }

    /**
     *Get L1 radio frequency artifact layer according to ID.
     *@param Id L1 Radio frequency artifact layer ID
     *@return L1 RF artifact layer object
     */
    public L0_PICC GetPicc(long Id){
        L0_PICC result = null;
        // Id 0 means any layer: the first registered one is returned, or null when none are
        // registered.
        if ((Id ==0)) {
            if (m_piccList.size() <= 0) {
                return null;
            } else {
                return (L0_PICC) m_piccList.get(0);
            }
        }
        for (int i=0; i<m_piccList.size(); i++) {
            L0_PICC hPicc = (L0_PICC) m_piccList.get(i);
            if (hPicc != null && hPicc.GetId() == Id) {
                result = hPicc;
                break;
            }
        }
        return result;
    };

    /**
     *Get L1 radio frequency artifact layer by hardware ID
     *@param Id Hardware ID
     *@return L1 RF artifact layer object
     */
    public  L0_PICC GetPiccByHardId(long Id){
        L0_PICC result = null;

        for (int i=0; i<m_piccList.size(); i++) {
            L0_PICC hPicc = (L0_PICC) m_piccList.get(i);
            if (hPicc != null) {
                // Layers that keep the default GetHardId report 0, so looking up 0 returns the
                // first such layer.
                if (hPicc.GetHardId() == Id) {
                    result =  hPicc;
                    break;
                }
            }
        }
        return result;
    };

    /**
     *Release all registered L1 radio frequency artifact layers
     */
    public void ReleaseRegisPicc(){
        m_piccList.clear();
    };

    /**
     *Check the RF signal feature code to determine if the tag conforms to the air protocol.
     *@return 0 is not compliant with this air protocol (L0); non-zero is the ID of the matching chip layer
     */
    public long IdentifyTag(L0_IdentifyData pIdfData){
        L0_PICC hPicc;
        int picc_type = 0;
        for (int i=0; i<m_piccList.size(); i++) {
            hPicc = (L0_PICC) m_piccList.get(i);
            if (hPicc != null) {
                if (hPicc.Identify(pIdfData)){
                    // The first layer in registration order that accepts the data wins. The id
                    // passes through an int cast, and 0 is returned when none match.
                    picc_type = (int) hPicc.GetId();
                    break;
                }
            }
        }
        return picc_type;
    };

    /**
     *Encoding chip access parameters into air protocol acceptance form
     *@param [in] pSpec  SpecAirProtocInvenParam parameter structure
     *@param [in,out] pbuffer  BufferPack parameter buffer
     *@return 0 encoding succeed, non-zero encoding failure.
     */
    public int EncodeInvenParam (SpecAirProtocInvenParam pSpec, BufferPack binayData) {
        // Default -1 reports encoding failure unless a subclass overrides it.
        return -1;
    };

    /**
     *Return hardware information
     */
    public long GetHardId(){
        return 0L;
    };

    /**
     *Decoding label reporting data
     *@param[in]antID: antenna number
     *@param [in]	pReprtData	Report raw data of tags
     *@param	[in]	dLen			The length of the data
     *@return claimant label inventory object
     */
    public TagDataReport DecodeInvenTagReport (long antID, long tagId, byte[] pReprtData, long dLen){
        // Both decode defaults return null, meaning no report.
        return null;
    };

    public TagDataReport DecodeInvenTagReport (BufferPack reportdata, long nSize){
        return null;
    };

    /**
     *Access operation
     *@param [in]hPICC chip object
     *@param [in]parameters access parameters
     *@param [out]result manipulates the return value.
     */
    public int  Transceive (L0_PICC_HANDLE h, long accessCode, BufferPack parameters, BufferPack result ){
        // Both Transceive defaults return -7 without accessing a tag.
        return -7 ;
    };
    /**
     *Label Access Operation
     @param [in]hPICC tag object
     @param tagTransc specifies the access to the tag object
     @return result code
     */
    public int  Transceive (L0_PICC_HANDLE hPICC, SpecTagTransc tagTransc) {
        return -7;
    };

    /**
     *Inventory
     *@param [in] AIType air protocol type
     *@param [in] AIProtocolInvenParams air protocol parameters
     *@param [in] other Inventory parameters
     *@return Inventory results
     */
    public abstract int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams);

    protected Vector<L0_PICC> m_piccList ;
}
