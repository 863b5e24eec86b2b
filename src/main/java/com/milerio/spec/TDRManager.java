/*
 * Keeps the tag data reports gathered during reading in a vector, optionally dropping a report
 * that matches one already stored. It also offers a cursor for reading the reports back in
 * insertion order. Adding and clearing hold m_syncTDReports, while the cursor methods read the
 * vector without taking it. A typical walk is TRCMoveFirst, then TRCGetReport and TRCMoveNext in
 * turn until TRCGetReport returns null.
 */
package com.milerio.spec;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class TDRManager {
    private Vector<TagDataReport> m_TDReports;
    private ReentrantLock m_syncTDReports;

    long m_tagReportCursor = 0;

    /**
     * construct
     */
    public TDRManager()
    {
        m_TDReports = new Vector<TagDataReport>();
        m_syncTDReports = new ReentrantLock();
    }

    public boolean AddNewReport(TagDataReport newTDR, Boolean filtDuplicated)
    {
        boolean addok = false;
        boolean b_find = false;
        m_syncTDReports.lock();
        // Duplicate filtering is a linear scan with TagDataReport.IsEqual. filtDuplicated must not
        // be null, because it is unboxed here.
        if(filtDuplicated)
        {
            for( int j = 0; j < m_TDReports.size(); j++ )
            {
                TagDataReport p = m_TDReports.get(j);
                if( p != null ) {
                    if( p.IsEqual(newTDR) ) {
                        b_find = true;
                        break;
                    }
                }
            }//end for
        }
        // Returns true only when the report was stored; a filtered duplicate returns false and the
        // vector is unchanged.
        if (!b_find){
            m_TDReports.add(newTDR);
            addok = true;
        }
        m_syncTDReports.unlock();
        return addok;
    }

    //----  删除标签内存  ---//
    public void DeleteAllReports()
    {
        m_tagReportCursor = 0;
        m_syncTDReports.lock();
        if( !m_TDReports.isEmpty() ) {
            m_TDReports.clear();
        }
        m_syncTDReports.unlock();
    }

    public void TRCInit()
    {
        m_syncTDReports.lock();
        m_tagReportCursor = 0;
        if( !m_TDReports.isEmpty() ) {
            m_TDReports.clear();
        }
        m_syncTDReports.unlock();
    }

    public boolean TRCMoveFirst()
    {
        boolean bHas = false;
        if(m_TDReports.size() > 0)
        {
            m_tagReportCursor = 0;
            bHas = true;
        }
        else m_tagReportCursor = 0;
        return bHas;
    }

    public boolean TRCMoveNext()
    {
        // The cursor may step one past the last report: with two reports it goes 0 to 1 to 2. At
        // 2, TRCGetReport returns null and further calls return false.
        if( (m_tagReportCursor) < m_TDReports.size() )
        {
            m_tagReportCursor++;
            return true;
        }
        return false;
    }

    public boolean TRCMoveLast()
    {
        boolean bHas = false;
        if(m_TDReports.size() > 0)
        {
            // On an empty vector both TRCMoveFirst and TRCMoveLast reset the cursor to 0 and
            // return false.
            m_tagReportCursor = m_TDReports.size()-1;
            bHas = true;
        }
        else m_tagReportCursor = 0;
        return bHas;
    }

    //----  获取当前标签数据  ---//
    public TagDataReport TRCGetReport()
    {
        if(m_tagReportCursor >= 0 && m_tagReportCursor < m_TDReports.size() )
            return  m_TDReports.get( (int)m_tagReportCursor );
        return null;
    }

    //-----------------------------获取标签数目  ------------------
    public int GetTagReportCount()
    {
        return m_TDReports.size();
    }
}
