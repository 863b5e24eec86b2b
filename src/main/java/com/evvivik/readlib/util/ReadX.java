/*
 * Describes one reader found on the local network: its type, its code as hex text and its IP
 * address, subnet mask and gateway, all kept as plain strings with getters, setters and a one-line
 * text form.
 */
package com.evvivik.readlib.util;

/**
 * 局域网内搜索到的读头：设备类型、设备编码（十六进制），以及它的 IP、子网掩码、网关
 */
public class ReadX {
    /**
     * Each field starts as an empty string, so it reads as "" rather than null until a setter
     * stores null.
     */
    private String EquipmentType = "";
    private String EquipmentCode = "";
    private String IpAddress = "";
    private String SubnetMask = "";
    private String GateWay = "";

    public String getEquipmentType() {
        return EquipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        EquipmentType = equipmentType;
    }

    public String getEquipmentCode() {
        return EquipmentCode;
    }

    public void setEquipmentCode(String equipmentCode) {
        EquipmentCode = equipmentCode;
    }

    public String getIpAddress() {
        return IpAddress;
    }

    public void setIpAddress(String ipAddress) {
        IpAddress = ipAddress;
    }

    public String getSubnetMask() {
        return SubnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        SubnetMask = subnetMask;
    }

    public String getGateWay() {
        return GateWay;
    }

    public void setGateWay(String gateWay) {
        GateWay = gateWay;
    }

    @Override
    public String toString() {
        // Joins the five fields in declaration order inside ReadX{...}, separated by commas and
        // spaces.
        return "ReadX{" + EquipmentType + ", " + EquipmentCode + ", " + IpAddress + ", " + SubnetMask + ", " + GateWay + '}';
    }
}
