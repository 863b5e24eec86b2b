/*
 * Wraps a reader implementation from the com.milerio.anapi package behind the overridden methods
 * of the same-named base class, so code written against the base type reaches that implementation.
 * Most methods pass their arguments straight to the single adReader object and return its int,
 * boolean or Object result, while RDR_CreateInvenParamSpecList and RDR_ParseTagDataReportRaw call
 * static methods instead. RDR_RestBolckInit never reaches the delegate, and RDR_WriteConfigBlock
 * retries a failed write.
 */
package com.milerio.api;

/**
 * Adapts the com.milerio.api reader interface by forwarding each call to a
 * com.milerio.anapi.ADReaderInterface instance and returning its result code unchanged.
 */
public class ReaderInterfaceAD extends ADReaderInterface {
    /**
     * Each wrapper builds its own delegate. Because the field is public, outside code can replace
     * it, and every instance call goes to whatever object it holds at that moment.
     */
    public com.milerio.anapi.ADReaderInterface adReader = new com.milerio.anapi.ADReaderInterface();

    @Override
    public int RDR_Open(String conStr) {
        return adReader.RDR_Open(conStr);
    }

    @Override
    public int RDR_Close() {
        return adReader.RDR_Close();
    }

    @Override
    public int RDR_GetReaderInfor(StringBuffer conStr) {
        return adReader.RDR_GetReaderInfor(conStr);
    }

    @Override
    public int RDR_GetAntennaInterfaceCount() {
        return adReader.RDR_GetAntennaInterfaceCount();
    }

    @Override
    public int RDR_SetAcessAntenna(byte i_bAntennaID) {
        return adReader.RDR_SetAcessAntenna(i_bAntennaID);
    }

    @Override
    public int RDR_OpenRFTransmitter() {
        return adReader.RDR_OpenRFTransmitter();
    }

    @Override
    public int RDR_CloseRFTransmitter() {
        return adReader.RDR_CloseRFTransmitter();
    }

    @Override
    public int RDR_SetRFPower(byte i_bRFPower) {
        return adReader.RDR_SetRFPower(i_bRFPower);
    }

    @Override
    public int RDR_GetRFPower(Byte o_pbRFPower) {
        return adReader.RDR_GetRFPower(o_pbRFPower);
    }

    @Override
    public int RDR_LoadFactoryDefault() {
        return adReader.RDR_LoadFactoryDefault();
    }

    @Override
    public int RDR_ResetCommuImmeTimeout() {
        return adReader.RDR_ResetCommuImmeTimeout();
    }

    @Override
    public int RDR_SetCommuImmeTimeout() {
        return adReader.RDR_SetCommuImmeTimeout();
    }

    @Override
    public Object RDR_CreateInvenParamSpecList() {
        // Static call, so the result does not depend on which delegate adReader currently holds.
        return com.milerio.anapi.ADReaderInterface.RDR_CreateInvenParamSpecList();
    }

    @Override
    public int RDR_TagInventory(byte i_bAntennaID, byte[] i_AntennaIDArray, int m_Qvalue, Object i_hInvenParamSpecList) {
        return adReader.RDR_TagInventory(i_bAntennaID, i_AntennaIDArray, m_Qvalue, i_hInvenParamSpecList);
    }

    @Override
    public Object RDR_GetTagDataReport(byte i_bMemoryBank) {
        // The Object returned here is the kind of handle that callers pass back as i_hTagreport to
        // RDR_ParseTagDataReportRaw, which forwards it unchanged.
        return adReader.RDR_GetTagDataReport(i_bMemoryBank);
    }

    @Override
    public int RDR_GetTagReportCount() {
        return adReader.RDR_GetTagReportCount();
    }

    @Override
    public int RDR_RestBolckInit(boolean bModuleRebootRequired) {
        // Reports success as 0 without contacting the delegate, and bModuleRebootRequired is
        // ignored.
        return 0;
    }

    @Override
    public int RDR_SaveConfigBlock(int CmdVer) {
        return adReader.RDR_SaveConfigBlock(CmdVer);
    }

    @Override
    public int RDR_ReadCfgBlock(int cfgno, byte[] cfgdata) {
        return adReader.RDR_ReadCfgBlock(cfgno, cfgdata);
    }

    @Override
    public int RDR_WriteConfigBlock(int cmdver, byte[] cfgdata, int size, int cfgno) {
        // The starting 0 never survives, because the loop always runs at least once and overwrites
        // it.
        int nResult = 0;
        // Retry the write up to three times, pausing briefly between attempts
        for (int i = 0; i < 3; i++) {
            nResult = adReader.RDR_WriteConfigBlock(cmdver, cfgdata, size, cfgno);
            if (nResult == 0) {
                break;
            }
            try {
                // The pause also follows the third failure, so three failed attempts spend about
                // 60 ms sleeping before returning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the caller still see the interruption. The
                // break stops retrying and returns the code from the attempt just made.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // This returns the code from the last attempt: 0 if any attempt succeeded, otherwise the
        // last failure's code.
        return nResult;
    }

    @Override
    public int RDR_GetReaderLastReturnError() {
        return adReader.RDR_GetReaderLastReturnError();
    }

    @Override
    public boolean RDR_IsAirProtocolSupport(long airproto) {
        return adReader.RDR_IsAirProtocolSupport(airproto);
    }

    @Override
    public int RDR_BuffMode_FetchRecords(byte bflag) {
        return adReader.RDR_BuffMode_FetchRecords(bflag);
    }

    @Override
    public int RDR_ParseTagDataReportRaw(Object i_hTagreport, byte[] o_pbBuffer, int[] pSize) {
        // Static, like RDR_CreateInvenParamSpecList, so parsing does not go through adReader.
        return com.milerio.anapi.ADReaderInterface.RDR_ParseTagDataReportRaw(i_hTagreport, o_pbBuffer, pSize);
    }

    @Override
    public int RDR_SetSysTime(int y, int m, int d, int h, int mm, int ss) {
        return adReader.RDR_SetSysTime(y, m, d, h, mm, ss);
    }

    @Override
    public int RDR_GetSysTime(StringBuffer strTime) {
        return adReader.RDR_GetSysTime(strTime);
    }

    @Override
    public int RDR_ResetPassingCounter(int reserved) {
        return adReader.RDR_ResetPassingCounter(reserved);
    }

    @Override
    public int RDR_GetPassingCounter(long[] pInDirection, long[] pOutDirection) {
        return adReader.RDR_GetPassingCounter(pInDirection, pOutDirection);
    }

    @Override
    public int RDR_ReverseInOutDirection() {
        return adReader.RDR_ReverseInOutDirection();
    }

    @Override
    public Object RDR_CreateSetOutputOperations() {
        // The Object returned here is the kind of value callers pass as pOperas to
        // RDR_AddOneOutputOperation and RDR_SetOutput, both of which hand it to the delegate
        // unchanged.
        return adReader.RDR_CreateSetOutputOperations();
    }

    @Override
    public int RDR_AddOneOutputOperation(Object pOperas, byte bOutPutNo, byte bMode, int wActTime, int wInactTime, int dwVerifyPara) {
        return adReader.RDR_AddOneOutputOperation(pOperas, bOutPutNo, bMode, wActTime, wInactTime, dwVerifyPara);
    }

    @Override
    public int RDR_SetOutput(Object pOperas) {
        return adReader.RDR_SetOutput(pOperas);
    }

    @Override
    public int RDR_DetectNoise(int[] pData, int[] nSize) {
        // Both arrays go to the delegate as they are, so any results must be read from the
        // caller's own arrays after the call.
        return adReader.RDR_DetectNoise(pData, nSize);
    }
}
