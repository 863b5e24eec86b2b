package com.milerio.spec;

import java.util.Vector;

/**
 *RFID Layer 0 Root Class
 *
 */
public class L0_RFID {
    public L0_RFID() {
        m_aplList = new Vector<L0_APL>();
    }

    /**
     * Register the application layer object of the air protocol
     *@param visitor application object of air protocol
     */
    public void RegisterAPL(L0_APL visitor){
        if (visitor == null) {
            return;
        }
        L0_APL _apl = null;
        int i=0;
        for (i=0; i<m_aplList.size(); i++) {
            _apl = (L0_APL)m_aplList.get(i);
            // APLs are matched by GetId. The loop leaves i equal to size() only when no match
            // exists, which is when the visitor gets added.
            if (_apl != null && _apl.GetId() == visitor.GetId()) {
                break;
            }
        }
        if(i>=m_aplList.size())
        	m_aplList.add(visitor);
    }

    /**
     *Get the air protocol application object by index
     *@param index index
     */
    L0_APL GetAPLByIndex(long index){
        // Package-private. Indexes at or beyond the list size return null.
        if (index >= m_aplList.size()){
            return null;
        }
        return (L0_APL) m_aplList.get((int)index);
    }

    /**
     *Get the corresponding application layer object of the air protocol according to ID.
     *@param Id air protocol ID
     */
    public L0_APL GetAPL(long Id){
        L0_APL _apl = null;
        for (int i=0; i<m_aplList.size(); i++) {
            _apl =  (L0_APL)m_aplList.get(i);
            if (_apl != null && _apl.GetId() == Id) {
                // Returns the first match in registration order.
                return _apl;
            }
        }
        return null;
    }

    /**
     *Get the application object of the air protocol according to the hardware ID.
     *@param hardID air protocol hardware ID
     */
    public L0_APL GetAPLByHardID(long hardID){
        L0_APL _apl = null;
        for (int i=0; i<m_aplList.size(); i++) {
            _apl = (L0_APL) m_aplList.get(i);
            // APLs that do not override GetHardId report 0, so hardID 0 matches the first of them.
            if (_apl != null && _apl.GetHardId() == hardID) {
                return _apl;
            }
        }
        return null;
    }

    /**
     *Release all registered air protocol application layers
     */
    public void ReleaseRegisAPL(){
        m_aplList.clear();
    };

    private Vector<L0_APL> m_aplList;
}
