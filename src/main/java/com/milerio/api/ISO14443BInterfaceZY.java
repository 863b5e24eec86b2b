/*
 * Adapts ISO14443B to the ZY reader. It accepts TagAll inventory reports by their type string and
 * copies accepted ones into ISO14443BTag. Given a non-null list, it leaves exactly one ISO14443B
 * entry in the inventory parameter list. Unlike the A-side adapter, it holds no reader state.
 */
package com.milerio.api;

import com.evvivik.readlib.tag.TagAll;
import com.evvivik.readlib.util.Utils;
import com.milerio.util.InvenParamSpec;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ISO14443B 模块（ZY读写器）
 *
 */
public class ISO14443BInterfaceZY extends ISO14443BInterface {

    /**
     * 【功  能】解析盘点标签数据
     * 【参  数】
     *
     * hTagReport	[输入]：标签对象TagAll， 为Object。
     * tagData		[输入/出]：[标签数据结构]。
     * 【返回值】
     * 0:成功
     * -3:非14443B类型标签
     * 【备  注】无
     */
    @Override
    public int ISO14443B_ParseTagDataReport(Object hTagReport, ISO14443BTag tagData) {
        TagAll tagAll = (TagAll) hTagReport;
        // Only this one type string counts as ISO14443B; a report of any other type gets -3, and
        // tagData is left unchanged.
        String[] labStyle1443 = new String[]{"身份证"};
        if (!Utils.StringsHaveString(labStyle1443, tagAll.getTagType())) return -3;
        // The converter has no failure path, so every accepted report yields 0.
        ISO14443BTag.TagAllGetIso14443BZY(tagData, tagAll);
        return 0;
    }

    /**
     * 【功  能】创建ISO14443B盘点参数，已有的ISO14443B盘点对象会被替换。
     * 【参  数】
     *
     * hInvenParamSpecList					[输入/出]：构造对象:InvenParamSpec。
     * AntennaID								[输入]：天线ID。
     * AFI									[输入]：AFI
     * SlotNum								[输入]：Slot个数
     * 【返回值】
     * 更新后的InvenParamSpec对象集合
     * null:hInvenParamSpecList为null
     * 【备  注】无
     */
    @Override
    public Object ISO14443B_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID, byte AFI, byte SlotNum) {
        ArrayList<InvenParamSpec> InvenParamSpecList=(ArrayList<InvenParamSpec>) hInvenParamSpecList;
        InvenParamSpec invenParamSpec=new InvenParamSpec();
        invenParamSpec.setAgreementNanme("ISO14443B");
        invenParamSpec.setAntennaID(AntennaID);
        invenParamSpec.setAfi(AFI);
        invenParamSpec.setSlot_type(SlotNum);
        // A null list returns null, and the entry built above is discarded.
        if(hInvenParamSpecList==null){
            return null;
        }
        if(InvenParamSpecList.size()==0){
            InvenParamSpecList.add(invenParamSpec);
            return InvenParamSpecList;
        }
        // Any entry whose protocol name contains "ISO14443B" is removed through the iterator. The
        // list then ends with a single ISO14443B entry, placed last, carrying the new antenna, AFI
        // and slot values.
        Iterator<InvenParamSpec> item = InvenParamSpecList.iterator();
        while(item.hasNext()){
            InvenParamSpec   invenParamSpec1=item.next();
            if(invenParamSpec1.getAgreementNanme().contains("ISO14443B")){
                item.remove();
            }
        }
        InvenParamSpecList.add(invenParamSpec);
        return InvenParamSpecList;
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
        // Every picc_tid gives this same name.
        return "14443B_CARD";
    }

}
