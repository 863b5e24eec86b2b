package com.milerio.spec.rd5200;

import com.milerio.anapi.GFunction;
import com.milerio.andef.RFIDCOM_ICODE_SLI;
import com.milerio.basetype.UINT32;
import com.milerio.iso15693.tagaccess.SpecCustomCommand;
import com.milerio.iso15693.tagaccess.SpecEASAlaram;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecGetBlockSecureSta;
import com.milerio.iso15693.tagaccess.SpecGetNxpSysInfo;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadSignature;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.reader.DriverRD5200;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecReadSingleBlock;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecWriteSingleBlock;
import com.milerio.spec.m201.AN_M201_APL_ISO15693;
import com.milerio.transport.BufferPack;

/**
 * @ClassName AN_RD5200_APL_ISO15693
 * @Description RD5200 support the APL of ISO15693
 */
public class AN_RD5200_APL_ISO15693 extends AN_M201_APL_ISO15693 {

    static public AN_M201_APL_ISO15693 create() {
        return create_12();
    }

    static public AN_RD5200_APL_ISO15693 create_12() {
        return new AN_RD5200_APL_ISO15693();
    }

    public static final byte INVEN_FLAG_CONTINUE = 0x01;//支持连续盘存
    public static final byte INVEN_FLAG_ANTENNA = 0x02;//支持指定天线盘存
    public static final byte INVEN_FLAG_AIP = 0x04;//支持指定的盘存协议参数
    public static final byte INVEN_FLAG_MAXTIME = 0x08;//多久停止盘存指令

    public static final byte ISO15693_INVEN_FLAG_AFI_EN = 0x01;//支持筛选AFI盘存
    public static final byte ISO15693_INVEN_FLAG_SLOT_EN = 0x02;//设置Slot方式
    public static final byte ISO15693_INVEN_FLAG_READ_EN = 0x04;//盘存时读卡片内容
    public static final byte ISO15693_INVEN_FLAG_WRITE_EN = 0x08;//盘存时对卡片执行写操作

    public static final byte MAX_INVEN_WRITE_CMD_CNT = 5;

    //命令类型定义
    public static final char TAG_CMD_EMBEDDED_CUSTOM = 0x00;   /*自定义命令*/
    public static final char TAG_CMD_ISO15693_RESET = 0x01;   /*reset*/
    public static final char TAG_CMD_ISO15693_READ_SINGLE_BLOCK = 0x02;   /*SpecReadSingleBlock*/
    public static final char TAG_CMD_ISO15693_WRITE_SINGLE_BLOCK = 0x03;   /*SpecWriteSingleBlock*/
    public static final char TAG_CMD_ISO15693_READ_MULTIPLE_BLOCKS = 0x04;   /*SpecReadMultipleBlocks*/
    public static final char TAG_CMD_ISO15693_WRITE_MULTIPLE_BLOCKS = 0x05;   /*SpecWriteMultipleBlocks*/
    public static final char TAG_CMD_ISO15693_LOCK_MULTIPLE_BLOCKS = 0x06;   /*SpecLockMultipleBlocks*/
    public static final char TAG_CMD_ISO15693_WRITE_AFI = 0x07;   /*SpecWriteAFI*/
    public static final char TAG_CMD_ISO15693_LCOK_AFI = 0x08;   /*SpecLockAFI*/
    public static final char TAG_CMD_ISO15693_WRITE_DSFID = 0x09;   /*SpecWriteDSFID*/
    public static final char TAG_CMD_ISO15693_LOCK_DSFID = 0x0A;   /*SpecLockDSFID*/
    public static final char TAG_CMD_ISO15693_GET_SYSTEM_INFO = 0x0B;   /*SpecGetSysInfor*/
    public static final char TAG_CMD_ISO15693_GET_MULTIPLE_BLOCKS_STATUS = 0x0C;   /*SpecGetBlockSecureSta*/

    public static final char TAG_CMD_ISO15693_ENABLE_EAS = 0x0D;
    public static final char TAG_CMD_ISO15693_DISABLE_EAS = 0x0E;
    public static final char TAG_CMD_ISO15693_LOCK_EAS = 0x0F;   /*SpecEASAlaram*/
    public static final char TAG_CMD_ISO15693_EAS_CHECK = 0x10;   /*SpecEASCheck*/

    public static final char TAG_CMD_ICODESLI_SET_PASSWORD = 0x11;   /*SpecTagAccessICodeSLISet_Password*/
    public static final char TAG_CMD_ICODESLI_WRITE_PASSWORD = 0x12;   /*SpecTagAccessICodeSLIWritePassword*/
    public static final char TAG_CMD_ICODESLI_LOCK_PASSWORD = 0x13;   /*SpecTagAccessICodeSLILock_Password*/
    public static final char TAG_CMD_ICODESLI_PASSWORD_PROTECT = 0x14;   /*SpecTagAccessICodeSLIPassword_Protect*/
    public static final char TAG_CMD_ICODESLI_WRITE_EAS_ID = 0x15;   /*SpecTagAccessICodeSLIWriteEAS_ID*/
    public static final char TAG_CMD_ICODESLI_GET_NXP_SYS_INFOR = 0x16;   /*SpecGetNxpSysInfo*/
    public static final char TAG_CMD_ICODESLI_READ_SIGNATURE = 0x17;   /*SpecTagAccessICodeSLIReadSignature*/
    public static final char TAG_CMD_ICODESLI_ENABLE_64BIT_PWD = 0x18;
    public static final char TAG_CMD_ICODESLI_PROTECT_PAGE = 0x19;   /*SpecTagAccessICodeSLIProtect Page*/
    public static final char TAG_CMD_ICODESLI_LOCK_PAGE_PROTECTION = 0x1A;   /*SpecTagAccessICodeSLILock Page Protection*/
    public static final char TAG_CMD_ICODESLI_DESTROY = 0x1B;
    public static final char TAG_CMD_ICODESLI_ENABLE_PRIVACY = 0x1C;
    public static final char TAG_CMD_ICODESLI_PRESET_COUNTER = 0x1D;
    public static final char TAG_CMD_ICODESLI_INCREMENT_COUNTER = 0x1E;
    public static final char TAG_CMD_ICODESLI_DESTROY_L = 0x1F;
    public static final char TAG_CMD_ICODESLI_ENABLE_PRIVACY_L = 0x20;

    /* CIT83128 */
    public static final char TAG_CMD_CIT83128_GET_SEC_PARA = 0x29;   /* CAT83128 获取SecurityPara */
    public static final char TAG_CMD_CIT83128_INIT_MEM = 0x2B;   /* CAT83128 初始化内存 */
    public static final char TAG_CMD_CIT83128_ACT_AU = 0x2A;   /* CAT83128 激活AU */

    /* STM24LR */
    public static final char TAG_CMD_STM24LR_WRITE_SECTOR_PASSWORD = 0x21;          /* 写密码 */
    public static final char TAG_CMD_STM24LR_LOCK_SECTOR = 0x22;          /* 锁定扇区 */
    public static final char TAG_CMD_STM24LR_PRESENT_SECTOR_PASSWORD = 0x23;          /* 传递密码 */

    public static final char TAG_CMD_STM24LR_WRITE_EHCFG = 0x25;          /* 写端口配置 */
    public static final char TAG_CMD_STM24LR_WRITE_DOCFG = 0x26;          /* 写DO配置 */
    public static final char TAG_CMD_STM24LR_CHECK_EHEN = 0x28;          /* 检查EHEN */
    public static final char TAG_CMD_STM24LR_SET_RSTEHEN = 0x27;          /* 设置复位状态下的EHEN */
    public static final char TAG_CMD_STM24LR_READ_CFG = 0x24;          /* 读配置 */


    SpecAIPInvenParamISO15693 iso15693InvenParam = null;

    @Override
    public int Inventory(byte AIType,
                         int mTimeout,
                         SpecAirProtocInvenParam AIPInvnParm,
                         SpecInvenParamSet otherParams) {
        //使用的Driver
        DriverRD5200 prdr = (DriverRD5200) m_reader;

        prdr.m_syncLock.lock();
        try {

        prdr.pbSnd.flush();

        if (!(AIPInvnParm instanceof SpecAIPInvenParamISO15693)) {
            return -3;
        }

        //Inventory Command
        prdr.pbSnd.WriteData('\u31aa');
        //Protocol ID
        prdr.pbSnd.WriteData(prdr.GetPID());

        byte flag = 0;
        if (AIType == '\2') {
            //使能Continue
            flag = INVEN_FLAG_CONTINUE;
        }

        //Reserved 1 byte
        {

            //使能Antenna
            if (prdr.Ant != null) {
                flag = (byte) (flag | INVEN_FLAG_ANTENNA);
            }

            //使能AIP
            if (AIPInvnParm != null) {
                flag = (byte) (flag | INVEN_FLAG_AIP);
            }

            //使能盘存停止条件参数
            if (otherParams.m_StopTrigger.m_enable) {
                flag = (byte) (flag | INVEN_FLAG_MAXTIME);
            }

        }


        //Flag
        prdr.pbSnd.WriteData(flag);

        if (prdr.Ant != null) {
            if (prdr.Ant.length == 1) {
                prdr.pbSnd.WriteData((byte) (0xC0 | prdr.Ant[0]));
            } else if (prdr.Ant.length > 1) {
                boolean bSort = true;
                for (int i = 0; i < prdr.Ant.length - 1; i++) {
                    if (prdr.Ant[i] > prdr.Ant[i + 1]) {
                        bSort = false;
                        break;
                    }
                }
                if (!bSort) {
                    prdr.pbSnd.WriteData((byte) (0x80 | prdr.Ant.length));
                    prdr.pbSnd.WriteData(prdr.Ant, 0, prdr.Ant.length);
                } else {
                    byte[] AntennaCopy = new byte[64];
                    byte[] AntennaCfg = new byte[16];

                    System.arraycopy(prdr.Ant, 0, AntennaCopy, 0, prdr.Ant.length);

                    // Sorted antennas: send as bitmap when it is shorter than the plain list
                    byte antennaCfgSize = (byte) ((AntennaCopy[prdr.Ant.length - 1] + 7) / 8);
                    if (antennaCfgSize < prdr.Ant.length) {
                        byte idx;
                        for (int i = 0; i < prdr.Ant.length; i++) {
                            idx = (byte) ((AntennaCopy[i] + 7) / 8 - 1);
                            AntennaCfg[idx] |= (byte) (1 << ((AntennaCopy[i] - 1) % 8));
                        }

                        prdr.pbSnd.WriteData(AntennaCopy[prdr.Ant.length - 1]);
                        prdr.pbSnd.WriteData(AntennaCfg, 0, antennaCfgSize);
                    } else {
                        prdr.pbSnd.WriteData((byte) (0x80 | prdr.Ant.length));
                        prdr.pbSnd.WriteData(prdr.Ant, 0, prdr.Ant.length);
                    }
                }
            }
        }

        if ((flag & INVEN_FLAG_AIP) > 0) {
            prdr.pbSnd.WriteData((byte) 1);


            BufferPack pack = new BufferPack(1024);

            int encRet = EncodeInvenParam(AIPInvnParm, pack);
            if (encRet != 0) {
                return encRet;
            }

            prdr.pbSnd.WriteData(pack.GetReadtableBuffer(), 0, pack.readable_length());

            iso15693InvenParam = (SpecAIPInvenParamISO15693) AIPInvnParm;
        }

        //停止盘存时间参数
        if ((flag & INVEN_FLAG_MAXTIME) > 0) {
            prdr.pbSnd.WriteData((int) otherParams.m_StopTrigger.m_timeout);
            mTimeout = (int) (otherParams.m_StopTrigger.m_timeout + 200);
        }

        int iret = prdr.InventoryTransceive(prdr.pbSnd, mTimeout, iso15693InvenParam);

        return iret;
        } finally {
            prdr.m_syncLock.unlock();
        }
    }


    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam spec, BufferPack pack) {
        SpecAIPInvenParamISO15693 iso15693Spec = (SpecAIPInvenParamISO15693) spec;

        if (iso15693Spec == null) {
            return -3;
        }

        byte flag = 0;
        if (iso15693Spec.m_enableAFI) {
            flag = (byte) (flag | ISO15693_INVEN_FLAG_AFI_EN);
        }
        if (iso15693Spec.m_slotType == '\1' || iso15693Spec.m_slotType == '\20') {
            flag = (byte) (flag | ISO15693_INVEN_FLAG_SLOT_EN);

        }
        if (iso15693Spec.m_enInventoryRead) {
            flag = (byte) (flag | ISO15693_INVEN_FLAG_READ_EN);
        }
        if (iso15693Spec.m_accessSet.GetCount() > 0L) {
            flag = (byte) (flag | ISO15693_INVEN_FLAG_WRITE_EN);
        }

        pack.WriteData(flag);
        if ((flag & ISO15693_INVEN_FLAG_AFI_EN) > 0) {
            pack.WriteData(iso15693Spec.m_AFI);
        }

        if ((flag & ISO15693_INVEN_FLAG_SLOT_EN) > 0) {
            byte slot = 0;
            switch (iso15693Spec.m_slotType) {
                case '\1':
                    slot = 0;
                    break;
                case '\20':
                    slot = 1;
                    break;
            }

            pack.WriteData(slot);
        }

        if ((flag & ISO15693_INVEN_FLAG_READ_EN) > 0) {
            pack.WriteData((char) iso15693Spec.m_readParam.startByte[0]);
            pack.WriteData((byte) iso15693Spec.m_readParam.bytestToRead[0]);
        }

        if ((flag & ISO15693_INVEN_FLAG_WRITE_EN) > 0) {
            if (iso15693Spec.m_accessSet.GetCount() > (long) MAX_INVEN_WRITE_CMD_CNT) {
                return -9;
            }

            pack.WriteData((byte) iso15693Spec.m_accessSet.GetCount());

            SpecTagAccess p = iso15693Spec.m_accessSet.m_TagAccessList;

            while (p != null) {
                BufferPack t_pack = new BufferPack(256);

                All_EncodeTagAccessSpec(p, t_pack);

                pack.WriteData(t_pack);

                p = (SpecTagAccess) p.m_next;
            }
            return 0;
        }
        return 0;
    }

    private boolean All_EncodeTagAccessSpec(SpecTagAccess access, BufferPack pack) {
        boolean ret = false;
        if (ISO15693_EncodeTagAccessSpec(access, pack)) {
            return true;
        }
        if (ICODESLI_EncodeTagAccessSpec(access, pack)) {
            return true;
        }
        return ret;
    }

    public boolean ISO15693_EncodeTagAccessSpec(SpecTagAccess access, BufferPack pack) {
        if (access.m_AccessCode == 0) {
            pack.WriteData('\1');
            pack.WriteData((byte) 0);
        } else if (access.m_AccessCode == 10L) {
            SpecReadSingleBlock p = (SpecReadSingleBlock) access;
            pack.WriteData('\2');
            pack.WriteData((byte) 3);
            pack.WriteData((byte) (p.m_reqReadSecSta ? 1 : 0));
            pack.WriteData((char) p.m_reqStartAddr);

        } else if (access.m_AccessCode == 11L) {
            SpecWriteSingleBlock p = (SpecWriteSingleBlock) access;
            pack.WriteData('\3');
            pack.WriteData((byte) (2 + p.m_reqBlocksData.readable_length()));
            pack.WriteData((char) p.m_reqStartBlock);
            pack.WriteData(p.m_reqBlocksData);

        } else if (access.m_AccessCode == 1L) {
            SpecReadMultipleBlocks p = (SpecReadMultipleBlocks) access;
            pack.WriteData('\4');
            pack.WriteData((byte) 5);
            pack.WriteData((byte) (p.m_reqReadSecSta ? 1 : 0));
            pack.WriteData((char) p.m_reqStartAddr);
            pack.WriteData((char) p.m_reqNumBlkToRead);

        } else if (access.m_AccessCode == 2L) {
            SpecWriteMultipleBlocks p = (SpecWriteMultipleBlocks) access;
            pack.WriteData('\5');
            pack.WriteData((byte) (4 + p.m_reqBlocksData.readable_length()));
            pack.WriteData((char) p.m_reqStartBlock);
            pack.WriteData((char) p.m_reqNumOfBlockToWrite);
            pack.WriteData(p.m_reqBlocksData);

        } else if (access.m_AccessCode == 9L) {
            SpecLockMultipleBlocks p = (SpecLockMultipleBlocks) access;
            pack.WriteData('\6');
            pack.WriteData((byte) 4);
            pack.WriteData((char) p.m_reqStartBlock);
            pack.WriteData((char) p.m_reqNumOfBlock);

        } else if (access.m_AccessCode == 3L) {
            SpecWriteAFI p = (SpecWriteAFI) access;
            pack.WriteData('\7');
            pack.WriteData((byte) 1);
            pack.WriteData(p.m_AFI);

        } else if (access.m_AccessCode == 4L) {
            pack.WriteData('\b');
            pack.WriteData((byte) 0);

        } else if (access.m_AccessCode == 5L) {
            SpecWriteDSFID p = (SpecWriteDSFID) access;
            pack.WriteData('\t');
            pack.WriteData((byte) 1);
            pack.WriteData(p.m_DSFID);

        } else if (access.m_AccessCode == 6L) {
            pack.WriteData('\n');
            pack.WriteData((byte) 0);

        } else if (access.m_AccessCode == 7L) {
            pack.WriteData('\u000b');
            pack.WriteData((byte) 0);

        } else if (access.m_AccessCode == 8L) {
            SpecGetBlockSecureSta p = (SpecGetBlockSecureSta) access;
            pack.WriteData('\f');
            pack.WriteData((byte) 4);
            pack.WriteData((char) p.m_reqStartAddr);
            pack.WriteData((char) p.m_reqNumBlocks);


        } else if (access.m_AccessCode == 14L) {
            SpecCustomCommand p = (SpecCustomCommand) access;
            int reqSize = p.m_reqData.readable_length();
            boolean bM302 = false;
            boolean bEWT = false;
            byte msgLen = (byte) (4 + reqSize);
            if (((p.m_mode & 1) > 0) && ((p.m_mode & 2) == 0)) {
                bM302 = true;
                msgLen++;
            }
            if (((p.m_mode & 1) > 0) && ((2 & p.m_mode) > 0)) {
                bEWT = true;
                msgLen++;
            }

            pack.WriteData('\0');
            pack.WriteData(msgLen);
            pack.WriteData(p.m_mode);
            pack.WriteData(p.m_recvCount);
            if (bM302) {
                pack.WriteData(p.m_302);
            }
            if (bEWT) {
                pack.WriteData((char) p.m_ewt);
            }
            pack.WriteData(p.m_command);
            pack.WriteData((byte) reqSize);
            if (reqSize > 0) {
                pack.WriteData(p.m_reqData.GetReadtableBuffer(), 0, reqSize);
            }

        } else {
            return false;
        }
        return true;
    }


    public boolean ICODESLI_EncodeTagAccessSpec(SpecTagAccess pAccess, BufferPack frm)
//格式化标签操作Frame信息
    {

        if (pAccess.m_AccessCode == 160L) {
            frm.WriteData('\r');
            frm.WriteData((byte) 0);
        } else if (pAccess.m_AccessCode == 161L) {
            frm.WriteData('\16');
            frm.WriteData((byte) 0);
        } else {
            return false;
        }

        return true;
    }


    public int ISO15693_DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess) {
        byte status = (byte) (sta & 1);
        if (0 == pAccess.m_AccessCode)//TAG_CMD_ISO15693_RESET
        {
            if (status != 0) {
                return -17;
            }



        } else if (10L == pAccess.m_AccessCode) {
            if (status != 0) {
                return -17;
            }
            SpecReadSingleBlock p = (SpecReadSingleBlock) pAccess;
            if (src.readable_length() > 0) {
                p.m_respBlocksData.WriteData(src);
            }
        } else if (11L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_WRITE_SINGLE_BLOCK
        {
            if (status != 0) {
                return -17;
            }



        } else if (1L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_READ_MULTIPLE_BLOCKS
        {
            if (status != 0) {
                return -17;
            }
            SpecReadMultipleBlocks p = (SpecReadMultipleBlocks) pAccess;
            if (src.readable_length() > 0) {
                p.m_respBlocksData.WriteData(src);
                if (p.m_reqReadSecSta) {
                    p.m_respNumRead = p.m_respBlocksData.readable_length() / 5;
                } else {
                    p.m_respNumRead = p.m_respBlocksData.readable_length() / 4;
                }
            }




        } else if (2L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_WRITE_MULTIPLE_BLOCKS
        {
            if (status != 0) {
                return -17;
            }




        } else if (9L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_LOCK_MULTIPLE_BLOCKS
        {
            if (status != 0) {
                return -17;
            }




        } else if (3L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_WRITE_AFI
        {
            if (status != 0) {
                return -17;
            }




        } else if (4L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_LCOK_AFI
        {
            if (status != 0) {
                return -17;
            }




        } else if (5L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_WRITE_DSFID
        {
            if (status != 0) {
                return -17;
            }




        } else if (6L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_LOCK_DSFID
        {
            if (status != 0) {
                return -17;
            }




        } else if (7L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_GET_SYSTEM_INFO
        {
            if (status != 0) {
                return -17;
            }
            SpecGetSysInfor p = (SpecGetSysInfor) pAccess;

            if (src.readable_length() < 1) {
                return -27;
            }
            byte opt = src.ReadData();

            if (src.readable_length() < 8) {
                return -27;
            }

            byte[] uid = new byte[8];
            src.ReadData(uid, 8);
            GFunction.BytesReverse(uid, 8);

            System.arraycopy(uid, 0, p.m_respUID, 0, 8);
            if ((opt & 1) > 0) {
                if (src.readable_length() < 1) {
                    return -27;
                }
                p.m_respDSFID = src.ReadData();
            }

            if ((opt & 2) > 0) {
                if (src.readable_length() < 1) {
                    return -27;
                }
                p.m_respAFI = src.ReadData();
            }

            if ((opt & 4) > 0) {
                if (src.readable_length() < 2) {
                    return -27;
                }
                p.m_respTotalBlockNum = src.ReadData() & 0xFF;
                p.m_respTotalBlockNum += 1;
                p.m_respSizeOfBlock = (byte) (src.ReadData() + 1);
            }

            if ((opt & 8) > 0) {
                if (src.readable_length() < 1) {
                    return -27;
                }
                p.m_respICRef = src.ReadData();
            }


        } else if (8L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_GET_MULTIPLE_BLOCKS_STATUS
        {
            if (status != 0) {
                return -17;
            }
            SpecGetBlockSecureSta p = (SpecGetBlockSecureSta) pAccess;
            p.m_respSecStaData.WriteData(src);


        } else if (14L == pAccess.m_AccessCode)//TAG_CMD_EMBEDDED_CUSTOM
        {
            if (status != 0) {
                return -17;
            }
            SpecCustomCommand p = (SpecCustomCommand) pAccess;
            p.m_respData.WriteData(src);


        } else {
            return -7;
        }

        return 0;
    }

    public int ICODESLI_DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess) {
        byte status = (byte) (1 & sta);
        if (160L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_ENABLE_EAS
        {
            if (status != 0) {
                return -17;
            }


        } else if (161L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_DISABLE_EAS
        {
            if (status != 0) {
                return -17;
            }


        } else if (162L == pAccess.m_AccessCode) {
            if (status != 0) {
                return -17;
            }


        } else if (166L == pAccess.m_AccessCode)//TAG_CMD_ISO15693_EAS_CHECK
        {
            SpecEASCheck p = (SpecEASCheck) pAccess;
            if (status == 0) {
                p.m_respFlag = 1;
            } else {
                p.m_respFlag = 0;
            }


        } else if (172L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_SET_PASSWORD
        {
            if (status != 0) {
                return -17;
            }


        } else if (169L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_WRITE_PASSWORD
        {
            if (status != 0) {
                return -17;
            }


        } else if (170L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_LOCK_PASSWORD
        {
            if (status != 0) {
                return -17;
            }


        } else if (171L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_PASSWORD_PROTECT
        {
            if (status != 0) {
                return -17;
            }


        } else if (173L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_WRITE_EAS_ID
        {
            if (status != 0) {
                return -17;
            }


        } else if (174L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_GET_NXP_SYS_INFOR
        {
            if (status != 0) {
                return -17;
            }
            SpecGetNxpSysInfo p = (SpecGetNxpSysInfo) pAccess;

            if (src.readable_length() < 7) {
                return -27;
            }
            p.m_respPPPointer = src.ReadData();
            p.m_respPPConditions = src.ReadData();
            p.m_respLockBits = src.ReadData();
            UINT32 t_val = new UINT32(0);
            src.ReadData(t_val);
            p.m_respFeatureFlags = t_val.getValue();


        } else if (175L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_READ_SIGNATURE
        {
            if (status != 0) {
                return -17;
            }
            SpecReadSignature p = (SpecReadSignature) pAccess;

            if (src.readable_length() < 32) {
                return -27;
            }

            src.ReadData(p.m_respSignature, 32);


        } else if (176L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_ENABLE_64BIT_PWD
        {
            if (status != 0) {
                return -17;
            }


        } else if (177L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_PROTECT_PAGE
        {
            if (status != 0) {
                return -17;
            }


        } else if (178L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_LOCK_PAGE_PROTECTION
        {
            if (status != 0) {
                return -17;
            }


        } else if (179L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_DESTROY
        {
            if (status != 0) {
                return -17;
            }


        } else if (180L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_ENABLE_PRIVACY
        {
            if (status != 0) {
                return -17;
            }


        } else if (181L == pAccess.m_AccessCode)//TAG_CMD_ICODESLI_PRESET_COUNTER
        {
            if (status != 0) {
                return -17;
            }


        } else if (182L == pAccess.m_AccessCode) //TAG_CMD_ICODESLI_INCREMENT_COUNTER
        {
            if (status != 0) {
                return -17;
            }


        } else if (163L == pAccess.m_AccessCode) {
            if (status != 0) {
                return -17;
            }
            SpecEASAlaram p = (SpecEASAlaram) pAccess;
            p.m_respEASData.WriteData(RFIDCOM_ICODE_SLI.EAS_DATA, 0, 32);



        } else {
            return -7;
        }

        return 0;
    }
}
