package com.milerio.spec;

/**
 *Level 0 radio frequency application layer of ISO18000_6C
 *
 */
public class L0_APL_ISO18000_6C extends L0_APL {
    /**
     *! Apply Unified Identification
     */
    private long m_id ;
    /**
     *! Long Name
     */
    private String m_name ;
    /**
     *! Interpret a long description.
     */
    private String m_desc ;
    //! Constructor
    public L0_APL_ISO18000_6C() {
        // Id 4 is the same value ISO18000p6CTagDataReport stores in m_AIPType.
        m_id = 4L;
        m_name = "ISO18000_6C";
        m_desc = "Air protocol for ISO18000_6C";
    };

    /**
     *Return to the type ID
     */
    @Override
    public long  GetId(){
        return m_id;
    };

    /**
     *Return type name
     */
    @Override
    public String GetName(){
        return m_name;
    };
    /**
     *Return type description
     */
    @Override
    public  String GetDesc(){
        return m_desc;
    };

    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams) {
        // Returns 0 without sending anything to the reader.
        return 0;
    }
}
