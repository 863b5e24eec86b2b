package com.milerio.api;

/**
 * A reader found by the UDP search of the ZY protocol: device type, device code (hex), IP
 * address, subnet mask and gateway. Mirrors the library's ReadX, which the ZY calls take.
 */
public class ReadX {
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

    /** Copies readX into the library's libReadX. */
    public static void setLibReadx(ReadX readX, com.evvivik.readlib.util.ReadX libReadX) {
        libReadX.setEquipmentType(readX.getEquipmentType());
        libReadX.setEquipmentCode(readX.getEquipmentCode());
        libReadX.setIpAddress(readX.getIpAddress());
        libReadX.setSubnetMask(readX.getSubnetMask());
        libReadX.setGateWay(readX.getGateWay());
    }

    /** Copies the library's libReadX into readX. */
    public static void getLibReadx(ReadX readX, com.evvivik.readlib.util.ReadX libReadX) {
        readX.setEquipmentType(libReadX.getEquipmentType());
        readX.setEquipmentCode(libReadX.getEquipmentCode());
        readX.setIpAddress(libReadX.getIpAddress());
        readX.setSubnetMask(libReadX.getSubnetMask());
        readX.setGateWay(libReadX.getGateWay());
    }

    @Override
    public String toString() {
        return "ReadX{" + EquipmentType + ", " + EquipmentCode + ", " + IpAddress + ", " + SubnetMask + ", " + GateWay + '}';
    }
}
