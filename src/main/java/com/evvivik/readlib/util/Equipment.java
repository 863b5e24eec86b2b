/*
 * Holds descriptive data for one device: type name, creation time, serial number, hardware and
 * firmware versions, antenna count and configuration count. The int overload of setEquipmentType
 * stores the numeric code and derives the name and both counts from it in one call. The String
 * overload and the separate count setters change only their own field, so calls made afterwards
 * override what the code lookup set. toString leaves out the code and the two counts.
 */
package com.evvivik.readlib.util;

public class Equipment {
    private String equipmentType; //设备类型
    private String createTime; //创建时间
    private long serialNumber; //序列号
    private String HardwareVersion;//硬件版本
    private String FirmwareVersion;//固件版本
    /**
     * These defaults equal the values the code lookup gives unknown codes: one antenna and three
     * configurations.
     */
    private int antCount = 1;//天线数量
    private int configCount = 3;//配置数量
    private int equipmentCode = 0;//设备类型编码

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    /**
     * Codes with no case, such as 0 or 12, keep the default name with 1 antenna and 3
     * configurations. Example: code 7 gives 12 antennas and 6 configurations.
     */
    public void setEquipmentType(int equipmentType) {
        this.equipmentCode = equipmentType;
        String EQName ="示例设备";
        int ants = 1;
        int config_cnt = 3;
        switch (equipmentType){

            // Codes 1, 20 and 21 all get 3 antennas and 15 configurations, the largest
            // configuration count in the table.
            case 1:
                EQName = "安全门";
                ants = 3;
                config_cnt = 15;
                break;
            case 2:
                EQName = "管理工作站";
                ants = 1;
                config_cnt = 3;
                break;
            case 3:
                EQName = "读写板（大）";
                ants = 1;
                config_cnt = 3;
                break;
            case 4:
                EQName = "读写板（小）";
                ants = 1;
                config_cnt = 3;
                break;
            case 5:
                EQName = "二合一";
                ants = 1;
                config_cnt = 5;
                break;
            case 6:
                EQName = "中功率四通道";
                ants = 4;
                config_cnt = 6;
                break;
            case 7:
                EQName = "大功率12通道";
                ants = 12;
                config_cnt = 6;
                break;
            case 8:
                EQName = "大功率18通";
                ants = 18;
                config_cnt = 6;
                break;
            case 9:
                EQName = "大功率24通道";
                ants = 24;
                config_cnt = 6;
                break;
            case 10:
                EQName = "大功率4通道";
                ants = 4;
                config_cnt = 6;
                break;
            case 11:
                EQName = "大功率8通道";
                ants = 8;
                config_cnt = 6;
                break;
            case 16:
                EQName = "门禁写卡器";
                ants = 1;
                config_cnt = 5;
                break;
            case 17:
                EQName = "门禁读卡器";
                ants = 1;
                config_cnt = 5;
                break;
            case 18:
                EQName = "壁挂式读卡器";
                ants = 1;
                config_cnt = 5;
                break;
            case 19:
                EQName = "内置式发卡器";
                ants = 1;
                config_cnt = 6;
                break;
            case 20:
                EQName = "多通道安全门";
                ants = 3;
                config_cnt = 15;
                break;
            case 21:
                EQName = "单通道安全门";
                ants = 3;
                config_cnt = 15;
                break;
            // Code 36 is the only code above 21 that sets counts, and its antenna count equals its
            // code.
            case 36:
                EQName = "大功率36通道";
                ants = 36;
                config_cnt = 6;
                break;
            // Codes 161 and 168 set only a name, so they keep the fallback counts of 1 antenna and
            // 3 configurations.
            case 161:
                EQName = "幼儿园画册借阅柜";
                break;
            case 168:
                EQName = "微图天线";
                break;
        }
        // All three fields are written even for unknown codes, so any name or counts set earlier
        // are replaced.
        this.equipmentType = EQName;
        this.antCount = ants;
        this.configCount = config_cnt;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }


    public String getHardwareVersion() {
        return HardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        HardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return FirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        FirmwareVersion = firmwareVersion;
    }




    public int getAntCount() {
        return antCount;
    }

    public void setAntCount(int antCount) {
        this.antCount = antCount;
    }

    public int getConfigCount() {
        return configCount;
    }

    public void setConfigCount(int configCount) {
        this.configCount = configCount;
    }

    public int getEquipmentCode() {
        return equipmentCode;
    }

    /**
     * Sets only the code; unlike the int setEquipmentType, it leaves the name and both counts as
     * they were.
     */
    public void setEquipmentCode(int equipmentCode) {
        this.equipmentCode = equipmentCode;
    }

    @Override
    public String toString() {
        return "Equipment{" +
                "equipmentType='" + equipmentType + '\'' +
                ", createTime='" + createTime + '\'' +
                ", serialNumber=" + serialNumber +
                ", HardwareVersion='" + HardwareVersion + '\'' +
                ", FirmwareVersion='" + FirmwareVersion + '\'' +
                '}';
    }
}
