/*
 * Wraps one RFID reader connection behind calls that return int status codes. Reader_Open
 * registers a Device under its connection name and opens it. For names containing COM, NET or USB
 * it also runs a power-on search, then stores the name and the Device in this object's fields.
 * Most later calls check those fields and the Device's readerIsOpen flag, returning 0xFFFFFFF9 (-7
 * as an int) when the check fails and otherwise passing the Device's own result code back
 * unchanged. Reader_Close clears the stored name after a successful close, so the instance reports
 * the connection error until it is opened again. Bluetooth setup, serial port listing, LAN
 * discovery over two protocols and USB enumeration go through the shared Device.getInstance() or
 * AdMain singletons and static methods, not the stored connection.
 */
package com.evvivik.readlib;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.evvivik.readlib.ad.AdMain;
import com.evvivik.readlib.impl.Device;
import com.evvivik.readlib.tag.TagInformation;
import com.evvivik.readlib.tag.TagList;
import com.evvivik.readlib.util.Equipment;
import com.evvivik.readlib.util.ReadX;
import com.evvivik.readlib.util.ReadXList;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * ReaderLib 使用方式：先用 Reader_Open 以连接名(connectString)打开设备，
 * 打开成功后才可以做其他操作（未打开时多数操作返回 -7），结束后调用 Reader_Close 关闭。
 * USB 枚举、权限判断与请求等操作由静态方法完成。
 */

public class OctpDeviceInterface {
    /**
     * Set only after Reader_Open fully succeeds. Reader_Close keeps this reference; it is the
     * emptied connectString that makes later guarded calls fail.
     */
    private Device device;
    private boolean UDPAdFlag = false;
    /**
     * An empty string means no open connection. Guarded methods test it for null or empty before
     * they touch device.
     */
    private String connectString = "";

    public OctpDeviceInterface() {
    }

    //获取所有的串口的名称
    public String[] Get_Serial_Port_name() {
        // Goes through the shared Device singleton, so serial port names can be listed before any
        // reader is opened.
        return Device.getInstance().GetSerialPortName();
    }

    /**
     * 按连接名打开设备，COM/NET/USB 连接打开后还要做上电搜索，失败时关闭并移除该设备
     *
     * @param connectString 连接名
     * @return 0 表示成功
     */
    public int Reader_Open(String connectString) {
        // The device is registered under the name before opening so that Device.getDevice can
        // return it. Each failure path below deletes it again, so a failed open leaves no
        // registered entry behind.
        Device.addDevice(connectString);
        // This local shadows the field. The field is assigned only once every step has returned 0.
        Device device = Device.getDevice(connectString);

        int retval = device.Open(connectString);
        // contains is a case-sensitive substring test anywhere in the name, so a name with these
        // letters in lowercase skips the power-on search and takes the plain path below.
        if (connectString.contains("COM") || connectString.contains("NET") || connectString.contains("USB")) {
            if (retval != 0) {
                device.close();
                Device.deleteDevice(connectString);
                return retval;
            }

            // The power-on search runs only after a successful open. A nonzero result here is
            // returned as it is, after the device is closed and unregistered.
            retval = device.PowerOnSearch();
            if (retval != 0) {
                device.close();
                Device.deleteDevice(connectString);
                return retval;
            }

            // Name and device are stored together, so the guard in the other methods sees both or
            // neither.
            this.connectString = connectString;
            this.device = device;
            return retval;
        }

        // Names without COM, NET or USB succeed on the open result alone, with no power-on search.
        if (retval == 0) {
            this.connectString = connectString;
            this.device = device;
        } else {
            device.close();
            Device.deleteDevice(connectString);
        }
        return retval;
    }

    /**
     * 以蓝牙的方式打开设备，成功后做上电搜索
     */
    public int Reader_OpenBle() {
        // Bluetooth opening works on the shared Device.getInstance() and sets neither
        // connectString nor device on this object.
        int success = Device.getInstance().OpenBle();
        if (success != 0) {
            return success;
        }
        // The power-on search runs only after OpenBle returns 0. The first nonzero code from
        // either step is the result.
        return Device.getInstance().PowerOnSearch();
    }

    /**
     * Both overloads hand the BluetoothDevice to the shared Device. When an Application is passed,
     * Java picks this overload because it is the more specific match.
     */
    public int Reader_setBluetoothDevice(Application application, BluetoothDevice bluetoothDevice) {
        return Device.getInstance().SetBluetoothDevice(application, bluetoothDevice);
    }

    public int Reader_setBluetoothDevice(Context application, BluetoothDevice bluetoothDevice) {
        return Device.getInstance().SetBluetoothDevice(application, bluetoothDevice);
    }

    public void Reader_int(Application application) {
        // Initialises the shared Device with the application and leaves this object's connection
        // fields alone.
        Device.getInstance().init(application);
    }

    public int Reader_Close() {
        // Connection guard repeated in the connection-bound methods. null is tested before equals,
        // and device before readerIsOpen, so the check itself cannot throw. Any failing part
        // returns 0xFFFFFFF9, which is -7 as a signed int.
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The close result is returned unchanged. Only on 0 is the device unregistered and the
        // name cleared, so after a failed close the guard still passes and Reader_Close can be
        // tried again.
        int retval = device.close();
        if (retval == 0) {
            Device.deleteDevice(connectString);
            connectString = "";
        }
        return retval;
    }

    /**
     * 重置设备为出厂设置
     */
    public int Reader_ResetFactory() {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Runs behind the same guard and returns the device's code directly.
        return device.ResetFactory();
    }

    /**
     * 保存设备配置参数
     */
    public int Reader_SaveConfig() {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        return device.SaveConfig();
    }

    /**
     * 读取设备配置
     *
     * @param value - 接收返回的参数内容
     */
    public int Reader_ReadConfig(byte[] value) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The caller allocates the buffer and the device fills it. Its size is not checked here.
        return device.ReadConfig(value);
    }

    /**
     * 从指定地址读取设备参数内容
     *
     * @param StartAddr - 起始地址
     * @param value     - 接收返回的参数内容
     */
    public int Reader_ReadConfig(int StartAddr, byte[] value) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Same as the one-argument overload but starting at StartAddr, which is passed on without
        // a range check.
        return device.ReadConfig(StartAddr, value);
    }

    /**
     * 配置设备参数
     *
     * @param value - 下发的参数内容
     */
    public int Reader_WriteConfig(byte[] value) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Sends the caller's bytes as given. Length and content are not checked here.
        return device.WriteConfig(value);
    }

    /**
     * 从指定地址配置设备参数
     *
     * @param StartAddr - 起始地址
     * @param value     - 下发的参数内容
     */
    public int Reader_WriteConfig(int StartAddr, byte[] value) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Address-based variant of the write. StartAddr goes to the device unchecked.
        return device.WriteConfig(StartAddr, value);
    }

    /**
     * 获取设备型号、软硬件版本信息
     *
     * @param equipment - 装载返回的设备信息
     */
    public int Reader_ReaderInfor(Equipment equipment) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // equipment is an out parameter filled by the device. The return value is only the status
        // code.
        return device.ReaderInfor(equipment);
    }

    /**
     * 打开天线射频场
     * @param Antenna - 天线
     */
    public int Reader_OpenRFField (int Antenna){
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Two-byte payload: antenna number, then the switch byte, set to 1 here. The cast keeps
        // only the low 8 bits, so antenna 1 becomes 0x01 and antenna 257 also becomes 0x01.
        byte[] b=new byte[2];
        b[0]=(byte)Antenna;
        b[1]=(byte)1;
        return device.ControlRFField(b);
    }

    /**
     * 关闭天线射频场
     * @param Antenna - 天线
     */
    public int Reader_CloseRFField(int Antenna) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Same layout as Reader_OpenRFField, with 0 as the switch byte.
        byte[] b=new byte[2];
        b[0]=(byte)Antenna;
        b[1]=(byte)0;
        return device.ControlRFField(b);
    }

    /**
     * 获取发射功率
     */
    public int Reader_GetTransmittingPower(AtomicInteger range) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The power value comes back through the AtomicInteger, used as a mutable int holder. The
        // int return is the status.
        return device.GetTransmittingPower(range);
    }

    /**
     * 设置发射功率
     */
    public int Reader_SetTransmittingPower(AtomicInteger range) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        return device.SetTransmittingPower(range);
    }

    /**
     * 获取Slot个数
     */
    public int Reader_GetSlot(AtomicInteger Slot) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The slot count comes back through the holder, as with the transmit power getter.
        return device.GetSlot(Slot);
    }

    /**
     * 设置Slot个数
     */
    public int Reader_SetSlot(AtomicInteger Slot) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        return device.SetSlot(Slot);
    }

    /**
     * 获取天线配置
     */
    public int Reader_GetAcessAntenna(AtomicLong mAntCfg) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The antenna configuration comes back as a long through the AtomicLong holder.
        return device.GetAcessAntenna(mAntCfg);
    }


    /**
     * 设置天线配置
     */
    public int Reader_SetAcessAntenna(long mAntCfg, boolean isEffictiveNow) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The configuration and isEffictiveNow both go to the device unchanged.
        return device.SetAcessAntenna(mAntCfg, isEffictiveNow);
    }


    /**
     * 标签盘点
     * @param tagList - 盘点到的标签信息
     */
    public int Reader_Inventory(int type,int ant, TagList tagList) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // type and ant are passed through without checks. tagList receives the tags the device
        // reports.
        return device.Inventory(type,ant,tagList);
    }

    public int Reader_SetCommuImmeTimeout(){
        // This overload has no connection guard and calls device directly, so it needs an earlier
        // successful Reader_Open on this object to have set device.
        return device.SetCommuImmeTimeout();
    }

    public int Reader_SetCommuImmeTimeout(int timeout){
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Guarded variant that passes an explicit timeout to the device.
        return device.SetCommuImmeTimeout(timeout);
    }

    public int Reader_ResetCommuImmeTimeout(){
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.ResetCommuImmeTimeout();
    }

    public int Reader_SetAfiStatus(boolean flag, byte AFI ){
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // flag and AFI are forwarded as given.
        return device.SetAfiStatus(flag,AFI);
    }

    //************************  * ISO15693 协议相关函数  **********************//

    /**
     * ISO15693: 连接标签，UID 按反向字节顺序下发
     */
    public int Reader_Connect_15693(int ant, byte[] uid) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // The UID is copied in reverse order into a new array, so the caller's array is not
        // modified. For example, bytes 01 02 03 04 05 06 07 08 become 08 07 06 05 04 03 02 01. An
        // empty UID gives an empty copy.
        byte[] reverseUid = new byte[uid.length];
        for (int i = 0; i < uid.length; i++) {
            reverseUid[i] = uid[uid.length - 1 - i];
        }
        return device.Connect15693(ant, reverseUid);
    }

    public int Reader_DisConnect_15693(int ant) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Takes only the antenna and forwards it.
        return device.DisConnect_15693(ant);
    }

    public int Reader_Reset_15693(int ant) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.Reset_15693(ant);
    }

    /**
     * ISO15693: 读块数据
     */
    public int Reader_ReadData_15693(int ant, int model, int startAddr, int blackNum, byte[] data) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Uses the device's New read routine. startAddr and blackNum are passed on without range
        // checks, and data is the caller's buffer.
        return device.ReadData_15693New(ant, model, startAddr, blackNum, data);
    }

    /**
     * ISO15693: 写块数据
     */
    public int Reader_WriteData_15693(int ant, int model, int startAddr, int blackNum, byte[] data) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Write counterpart of the read above, with the same unchecked arguments.
        return device.WriteData_15693New(ant, model, startAddr, blackNum, data);
    }

    /**
     * ISO15693: 锁定块数据
     */
    public int Reader_LockData_15693(int ant, int model, int startAddr, int blackNum) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Lock variant. No data buffer is involved.
        return device.LockData_15693New(ant, model, startAddr, blackNum);
    }

    /**
     * ISO15693: 获取系统信息
     */
    public int Reader_LabelInformation_15693(int ant, int model, TagInformation tagInformation) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // tagInformation is filled by the device.
        return device.LabelInformation_15693New(ant, model, tagInformation);
    }

    /**
     * ISO15693: 写DSFID 号
     */
    public int Reader_WriteDSFID_15693(int ant, int model, int DSFID) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // DSFID is passed as an int. Any narrowing happens inside the device call.
        return device.WriteDSFID_15693New(ant, model, DSFID);
    }

    /**
     * ISO15693: 锁定DSFID 号
     */
    public int Reader_LockDSFID_15693(int ant, int model) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.LockDSFID_15693New(ant, model);
    }

    /**
     * ISO15693: 写AFI 号
     */
    public int Reader_WriteAFI_15693(int ant, int model, int AFI) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // AFI is passed as an int here, whereas Reader_SetAfiStatus takes it as a byte.
        return device.WriteAFI_15693New(ant, model, AFI);
    }

    /**
     * ISO15693: 锁定AFI号
     */
    public int Reader_LockAFI_15693(int ant, int model) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.LockAFI_15693New(ant, model);
    }

    /**
     * ISO15693: 启动EAS 功能
     */
    public int Reader_EnableEAS_15693(int ant, int model) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.enableEAS_15693New(ant, model);
    }

    /**
     * ISO15693: 关闭EAS 功能
     */
    public int Reader_UnenableEAS_15693(int ant, int model) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.unenableEAS_15693New(ant, model);
    }

    /**
     * ISO15693: EAS 状态测试
     */
    public int Reader_CheckEAS_15693(int ant, int model, StringBuffer state) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // state is a StringBuffer that the device writes the EAS status into.
        return device.testEAS_15693New(ant, model, state);
    }

    /**
     * ISO15693: EAS 锁定
     */
    public int Reader_LockEAS_15693(int ant, int model) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.lockEAS_15693New(ant, model);
    }

    /**
     * ISO15693: 密钥保护
     */
    public int Reader_keyProtect_15693(int ant, int model, int type) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // The key calls go to device methods without the New suffix used by the other ISO15693
        // calls in this class.
        return device.keyProtect_15693(ant, model, type);
    }

    /**
     * ISO15693: 密钥验证
     */
    public int Reader_keyAuthentication_15693(int ant, int model, int key) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // key travels as an int and is forwarded unchanged.
        return device.keyAuthentication_15693(ant, model, key);
    }

    /**
     * ISO15693: 密钥保护重设
     */
    public int Reader_keyReset_15693(int ant, int model, int key) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.keyReset_15693(ant, model, key);
    }

    /**
     * ISO15693: 密钥保护锁定
     */
    public int Reader_keyLock_15693(int ant, int model) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Lock counterpart of the key calls. It takes no key value.
        return device.keyLock_15693(ant, model);
    }

    //************************  * ISO14443A 协议相关函数  **********************//

    /**
     * 连接ISO14443A 标签
     */
    public int Reader_Connect_1443A( int TagNum, byte[] childUid) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Every later ISO14443A call in this class passes the same TagNum. childUid goes to the
        // device as given.
        return device.Connect_1443A(TagNum, childUid);

    }


    /**
     * 断开ISO14443A 标签
     */
    public int Reader_DisConnect_1443A(int TagNum) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Disconnects the tag selected by TagNum.
        return device.disConnect_1443A(TagNum);
    }

    /**
     * 验证14443A 密钥
     * @param bladdAddr - 块号
     * @param keyType - 密钥类型
     * @param sectorPassword - 密钥内容
     */
    public int Reader_Authentication_1443A(int TagNum, int bladdAddr, int keyType, byte[] sectorPassword) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // bladdAddr, keyType and sectorPassword are forwarded unchanged. The password array length
        // is not checked here.
        return device.authentication_1443A(TagNum, bladdAddr, keyType, sectorPassword);
    }

    /**
     * 读14443A 块数据
     * @param bladdAddr  - 块号
     * @param readData - 接收返回的数据
     */
    public int Reader_ReadData_1443A(int TagNum, int bladdAddr, byte[] readData) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // readData is the caller's buffer, filled by the device.
        return device.readData_1443A(TagNum, bladdAddr, readData);

    }

    /**
     * 写14443A 块数据
     * @param bladdAddr  - 块号
     * @param writeData  - 待写入的数据
     */
    public int Reader_WriteData_1443A(int TagNum, int bladdAddr, byte[] writeData) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // writeData is sent as given, with no length check here.
        return device.writeData_1443A(TagNum, bladdAddr, writeData);
    }

    /**
     * ISO14443A 格式化
     */
    public int Reader_FormatData_1443A(int TagNum, int bladdAddr, long srcNumber) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // srcNumber is a long passed straight through.
        return device.formatData_1443A(TagNum, bladdAddr, srcNumber);

    }

    /**
     * ISO14443A 充值
     */
    public int Reader_Recharge_1443A(int TagNum, int bladdAddr, long creditVal) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // creditVal is a long forwarded without any range check against what the block can hold.
        return device.recharge_1443A(TagNum, bladdAddr, creditVal);
    }

    /**
     * ISO14443A 减值
     */
    public int Reader_Impairment_1443A(int TagNum, int bladdAddr, long creditVal) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Same argument shape as the recharge call.
        return device.impairment_1443A(TagNum, bladdAddr, creditVal);
    }

    /**
     * ISO14443A 备份
     */
    public int Reader_backupAmount_1443A(int TagNum, int bladdAddr, long creditVal) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // Same argument shape as the recharge and impairment calls.
        return device.backupAmount_1443A(TagNum, bladdAddr, creditVal);
    }

    // NTAG21x 标签相关函数

    /**
     * 连接NTAG21x 标签
     */
    public int NTAG21x_Connect(int Antenna, byte[] Atqa) {
        // None of the NTAG21x calls has the connection guard. They call device directly, so device
        // must already have been set by a successful Reader_Open.
        return device.NTAG21x_Connect(Antenna, Atqa);
    }

    /**
     * 读取NTAG21x 标签的多个页
     * @param AddrValue    - 起始页地址
     * @param BlockNumValue    - 页数
     * @param OutContent    - 读出的内容
     */
    public int NTAG21x_ReadMultiplePages(int Antenna, int AddrValue, int BlockNumValue, byte[] OutContent) {
        // OutContent is allocated by the caller and filled by the device.
        return device.NTAG21x_ReadMultiplePages(Antenna, AddrValue, BlockNumValue, OutContent);
    }

    /**
     * 写入NTAG21x 标签的多个页
     * @param AddrValue    - 起始页地址
     * @param BlockNumValue    - 页数
     * @param WriteContext    - 待写入的数据
     * @param slen    - 待写入的字节数
     */
    public int NTAG21x_WriteMultiplePages(int Antenna, int AddrValue, int BlockNumValue, byte[] WriteContext, int slen) {
        // slen is passed separately from WriteContext, so the byte count sent is decided by the
        // caller, not by the array length.
        return device.NTAG21x_WriteMultiplePages(Antenna, AddrValue, BlockNumValue, WriteContext, slen);
    }

    /**
     * 密码验证
     */
    public int NTAG21x_Authenticate(int Antenna, int pwd) {
        // pwd travels as an int.
        return device.NTAG21x_Authenticate(Antenna, pwd);
    }

    /**
     * 获取标签的版本信息
     */
    public int NTAG21x_GetVersion(int Antenna, byte[] Value) {
        // Value is the caller's buffer for the version bytes.
        return device.NTAG21x_GetVersion(Antenna, Value);
    }

    /**
     * 读取计数器
     */
    public int NTAG21x_ReadCnt(int Antenna, long[] Value) {
        // The counter comes back in the first slot of a long array, used as an out parameter.
        return device.NTAG21x_ReadCnt(Antenna, Value);
    }

    /**
     * 读取签名
     */
    public int NTAG21x_ReadSig(int Antenna, byte[] Value) {
        // Value is the caller's buffer for the signature bytes.
        return device.NTAG21x_ReadSig(Antenna, Value);
    }

    /**
     * 查找局域网中的读头，找到时返回0，否则返回6
     *
     * @param readXList 接收找到的读头
     */
    public int Reader_UDPPowerOnSearch(ReadXList readXList) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        int retval;
        // The power-on search on the open connection comes first. A nonzero result is returned
        // before any list is read.
        retval = device.UDPPowerOnSearch();
        if (retval != 0) {
            return retval;
        }

        retval = device.GetReadXReportList(readXList);
        // The non-short-circuit & evaluates both sides. Success needs a 0 result and at least one
        // reader, so a search that finds none returns 6 even though no call failed.
        return ((retval == 0) & (readXList.getReadXNum() > 0)) ? 0 : 6;
    }


    /**
     * 按 readX 修改读头的通讯参数
     *
     * @param readX
     */
    public int Reader_UDPReviseIP(ReadX readX) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // readX carries the new communication parameters and goes to the device unchanged.
        return device.UDPReviseIP(readX);
    }


    public int Reader_GetVisitorsFlowrate(AtomicLong inNum, AtomicLong outNum) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        // The single-pair variant fills inNum and outNum. The four-argument overload below fills
        // two pairs.
        return device.getVisitorsFlowrate(inNum, outNum);
    }


    public int Reader_GetVisitorsFlowrate(AtomicLong inNum1, AtomicLong outNum1, AtomicLong inNum2, AtomicLong outNum2) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }

        return device.getVisitorsFlowrateTwo(inNum1, outNum1, inNum2, outNum2);
    }

    public int Reader_SetVisitorsFlowrate(long inNum1, long outNum1, long inNum2, long outNum2) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Writes two in/out pairs to the device. The values are not checked here.
        return device.setVisitorsFlowrateTwo(inNum1, outNum1, inNum2, outNum2);
    }




    public int Reader_CleanVisitorsFlowrate() {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Takes no arguments and returns the device's code.
        return device.cleanVisitorsFlowrate();
    }

    public int Reader_ReverseInAndOut() {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        return device.reverseInAndOut();
    }

    public int Reader_GetSystemTime(byte[] value) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // value is the caller's buffer for the time bytes.
        return device.getSystemTime(value);
    }

    public int Reader_SetSystemTime(byte[] value) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Sends the caller's time bytes as given.
        return device.setSystemTime(value);
    }

    public int Reader_GetAlarmUid(StringBuffer uid, StringBuffer time) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // uid and time are StringBuffers that the device appends into.
        return device.getAlarmUid(uid, time);
    }

    public int Reader_GetAlarmUidAd(byte[] value) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Byte-buffer variant of the alarm UID call.
        return device.getAlarmUidAd(value);
    }

    public int Reader_ChangeAgreement(byte type) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // type is a single byte forwarded unchanged.
        return device.changeAgreement(type);
    }


    public int Reader_GetInPortState(StringBuffer state) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // state is filled by the device.
        return device.getInPortState(state);
    }


    public int Reader_SetOutPortState(int execute) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // execute is forwarded as given.
        return device.setOutPortState(execute);
    }


    public int Reader_EndaleLog(Context context) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // The context is handed to the device.
        return device.EndaleLog(context);
    }


    public int Reader_NoiseTest(byte noiseGrade, byte[] noiseData) {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // noiseGrade is sent as given. noiseData is the caller's buffer.
        return device.NoiseTest(noiseGrade,noiseData);
    }


    public int Reader_GetReaderLastReturnError() {
        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            return 0xFFFFFFF9;//连接错误
        }
        // Reachable only with an open connection. Otherwise the guard's own code comes back
        // instead of the device's last error.
        return device.GetReaderLastReturnError();
    }


    public boolean RDR_IsAirProtocolSupport(long uiSupportedProtocolID) {

        if (connectString == null || connectString.equals("") || device == null || !device.readerIsOpen) {
            // The result is a boolean, so a failed connection check reads as false, and a caller
            // cannot tell "not open" from "not supported".
            return false;//连接错误
        }

        return device.IsAirProtocolSupport(uiSupportedProtocolID);
    }


    /**
     * Does not use this object's connection. It discovers readers over both LAN protocols through
     * the singletons, opening and closing each one inside this call, so it works without
     * Reader_Open.
     */
    public int Reader_UDPPowerOnSearchAll(ReadXList readXList) {

        ReadXList zyReadList = new ReadXList();
        ReadXList adReadList = new ReadXList();

        int num = 0;
        int ret;

        ArrayList<Object> allReadxList = new ArrayList<>();

        // The first pass uses the shared Device over UDP. close runs whenever the open succeeded,
        // even if the search failed.
        ret = Device.getInstance().Open_UDP();
        if (ret == 0) {
            if (Device.getInstance().UDPPowerOnSearch() == 0) {
                Device.getInstance().GetReadXReportList(zyReadList);
            }
            Device.getInstance().close();
        }

        // The second pass uses AdMain over UBC with the same open, search, collect and close
        // sequence. A failure in one pass does not stop the other.
        ret = AdMain.getInstance().Open_UBC();
        if (ret == 0) {

            if (AdMain.getInstance().UBCPowerOnSearch() == 0) {
                AdMain.getInstance().GetReadXReportList(adReadList);
            }
            AdMain.getInstance().close();
        }

        //判断集合长度
        if (zyReadList.getReadXNum() > 0) {
            // Device results are appended first, then AdMain results. For example, 2 and 1 readers
            // give a list of 3 with the AdMain reader last.
            for (Object o : zyReadList.getReadXArrayList()) {
                allReadxList.add(((ReadX) o));
            }
            // The count is summed from each source's reported number, not from the merged list
            // size.
            num = num + zyReadList.getReadXNum();
        }


        if (adReadList.getReadXNum() > 0) {
            for(Object o :adReadList.getReadXArrayList())
            {
                allReadxList.add(((ReadX) o));
            }
            num = num + adReadList.getReadXNum();
        }


        //赋值返回
        if (num > 0) {
            // readXList is overwritten only when something was found. With none, 6 is returned and
            // the caller's list is left as it was.
            readXList.setReadXNum(num);
            readXList.setReadXArrayList(allReadxList);
            return 0;
        }else {
            return 6;
        }
    }

    public int Reader_UDPReviseIPAll(ReadX readX) {

        try {
            // The length of the equipment code picks the protocol: under 20 characters goes to
            // AdMain over UBC, 20 or more goes to Device over UDP. For example, a 12-character
            // code takes the AdMain path.
            if (readX.getEquipmentCode().length() < 20) {
                int ret = AdMain.getInstance().Open_UBC();

                if (ret == 0) {
                    // The revise step runs only after both the open and the search return 0 on the
                    // freshly opened channel.
                    ret = AdMain.getInstance().UBCPowerOnSearch();
                    if (ret == 0) {
                        ret = AdMain.getInstance().UBCReviseIP(readX);
                        if (ret == 0) {
                            Log.d("ad protocol", "修改通讯信息");
                            // Closes on the success path before returning. The close after the
                            // nested ifs covers a failed search or revise.
                            AdMain.getInstance().close();
                            return 0;
                        }
                    }
                    AdMain.getInstance().close();
                }
            } else {
                int ret = Device.getInstance().Open_UDP();
                if (ret == 0) {
                    ret = Device.getInstance().UDPPowerOnSearch();
                    if (ret == 0) {
                        ret = Device.getInstance().UDPReviseIP(readX);
                        if (ret == 0) {
                            Log.d("zy protocol", "修改通讯信息");
                            Device.getInstance().close();
                            return 0;
                        }
                    }

                    Device.getInstance().close();
                }
            }
            // A failed step in either branch ends here with 1, not with the device's own code.
            return 1;
        }catch (Exception ee){

            // Exceptions, including a null readX or a null equipment code, are also reported as 1.
            return 1;

        }
    }

    //客流统计
    public int Reader_UDPSetVisitorsFlowrate(String ip,int port,long inNum1, long outNum1, long inNum2, long outNum2) {
        // Static Device call addressed by ip and port. It needs no open connection on this object.
        return Device.UDPSetVisitorsFlowrate(ip,port,inNum1, outNum1, inNum2, outNum2);
    }


    //获取USB
    public static int enumerateUsb(Context context) {
        // The USB helpers are static and delegate to Device, so they can be used before any
        // instance exists.
        return Device.enumerateUsb(context);
    }

    public static String getUsbDescription(int idx) {
        // idx is passed straight through to Device.
        return Device.getUsbDescription(idx);
    }

    public static boolean hasUsbPermission(String devName) {
        // Both permission helpers identify the USB device by the name string given.
        return Device.hasUsbPermission(devName);
    }

    public static boolean requestUsbPermission(String devName) {
        return Device.requestUsbPermission(devName);
    }

}
