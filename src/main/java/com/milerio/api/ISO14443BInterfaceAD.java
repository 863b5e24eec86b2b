package com.milerio.api;

/**
 * ISO14443B 模块（AD读写器）
 *
 */
public class ISO14443BInterfaceAD extends ISO14443BInterface {

    /**
     * 【功  能】解析盘点标签数据
     * 【参  数】
     *
     * hTagReport	[输入]：盘点得到的标签对象， 为Object。
     * tagData		[输入/出]：[标签数据结构]。
     * 【返回值】
     * 0:成功
     * 其他:AD接口返回的错误码
     * 【备  注】无
     */
    @Override
    public int ISO14443B_ParseTagDataReport(Object hTagReport, ISO14443BTag tagData) {
        // A fresh AD tag object receives the parse result. tagData is written only when the AD
        // parse returns 0 and stays untouched on error.
        com.milerio.anapi.ISO14443BTag tagDataAD = new com.milerio.anapi.ISO14443BTag();
        int ret = com.milerio.anapi.ISO14443BInterface.ISO14443B_ParseTagDataReport(hTagReport, tagDataAD);
        if (ret != 0) return ret;
        // Copies field by field, sharing the tagData array with the AD object.
        ISO14443BTag.TagAllGetIso14443BAD(tagData, tagDataAD);
        return 0;
    }

    /**
     * 【功  能】创建ISO14443B盘点参数。
     * 【参  数】
     *
     * hInvenParamSpecList					[输入/出]：构造对象:InvenParamSpec。
     * AntennaID								[输入]：天线ID。
     * AFI									[输入]：AFI
     * SlotNum								[输入]：Slot个数
     * 【返回值】
     * AD接口返回的盘点参数对象
     * 【备  注】无
     */
    @Override
    public Object ISO14443B_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID, byte AFI, byte SlotNum) {
        return com.milerio.anapi.ISO14443BInterface.ISO14443B_CreateInvenParam(hInvenParamSpecList, AntennaID, AFI, SlotNum);
    }

    /**
     * 【功  能】获取标签名称
     * 【参  数】
     *
     * picc_tid			[输入]：ISO14443B标签类型（ISO14443BTag.tag_id）。
     * 【返回值】
     * 返回标签名称
     * 【备  注】无
     */
    @Override
    public String GetTagNameById(long picc_tid) {
        return com.milerio.anapi.ISO14443BInterface.GetTagNameById(picc_tid);
    }

}
