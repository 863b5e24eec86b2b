/*
 * Fronts ISO14443B calls by picking a reader-specific implementation and forwarding to it. The hr
 * overload of ISO14443B_CreateInvenParam must run first: it keeps hr's InterfaceImpl and installs
 * an AD or ZY implementation in it. Until then, the other methods return -5 or an empty string.
 */
package com.milerio.api;

import com.milerio.def.InterfaceImpl;

/**
 * ISO14443B 模块
 *
 */
public class ISO14443BInterface {


    /**
     * The reader's InterfaceImpl; its ISO14443B implementation is replaced on each hr-based create
     * call.
     */
    private InterfaceImpl anInterface = null;

    /**
     * 【功  能】解析盘点标签数据
     * 【参  数】
     *
     * hTagReport	[输入]：盘点得到的标签对象， 为Object。
     * tagData		[输入/出]：[标签数据结构]。
     * 【返回值】
     * 0:成功
     * -3:非14443B类型标签
     * -5:未初始化具体实现
     * 【备  注】无
     */
    public int ISO14443B_ParseTagDataReport(Object hTagReport, ISO14443BTag tagData) {
        if (anInterface == null || anInterface.getIso14443BInterface() == null) return -5;
        return anInterface.getIso14443BInterface().ISO14443B_ParseTagDataReport(hTagReport, tagData);
    }

    /**
     * 【功  能】获取标签名称（未初始化时返回空字符串）
     * 【参  数】
     *
     * picc_tid			[输入]：ISO14443B标签类型（ISO14443BTag.tag_id）。
     * 【返回值】
     * 返回标签名称
     * 【备  注】无
     */
    public String GetTagNameById(long picc_tid) {
        if (anInterface == null || anInterface.getIso14443BInterface() == null) return "";
        return anInterface.getIso14443BInterface().GetTagNameById(picc_tid);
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
     * 盘点参数对象，未初始化时返回空字符串
     * 【备  注】无
     */
    public Object ISO14443B_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID, byte AFI, byte SlotNum) {
        // When unset this returns an empty string, not null, so the result is not a list in that
        // case.
        if (anInterface == null || anInterface.getIso14443BInterface() == null) return "";
        return anInterface.getIso14443BInterface().ISO14443B_CreateInvenParam(hInvenParamSpecList, AntennaID, AFI, SlotNum);
    }


    public Object ISO14443B_CreateInvenParam(ADReaderInterface hr, Object hInvenParamSpecList, byte AntennaID, byte AFI, byte SlotNum) {
        if (hr == null || hr.getAnInterface() == null || hr.getAnInterface().getAdReaderInterface() == null) {
            // -5 is boxed to an Integer and returned as the Object result, unlike the "" returned
            // by the other overload.
            return -5;
        } else {
            anInterface = hr.getAnInterface();
            // AD readers get ISO14443BInterfaceAD; every other reader type, not only ZY, gets
            // ISO14443BInterfaceZY.
            if (anInterface.getAdReaderInterface() instanceof ReaderInterfaceAD) {
                anInterface.setIso14443BInterface(new ISO14443BInterfaceAD());
            } else {
                anInterface.setIso14443BInterface(new ISO14443BInterfaceZY());
            }
        }
        return anInterface.getIso14443BInterface().ISO14443B_CreateInvenParam(hInvenParamSpecList, AntennaID, AFI, SlotNum);
    }


}
