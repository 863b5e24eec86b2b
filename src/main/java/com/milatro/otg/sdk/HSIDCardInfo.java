package com.milatro.otg.sdk;

import java.util.Date;

/**
 * 读卡结果：居民身份证、港澳台居住证（J）、外国人永久居留证（I）共用的证件信息，由读卡器填写
 */
public class HSIDCardInfo {

    /** 证件类型：" " 居民身份证，"J" 港澳台居住证，"I" 外国人永久居留证 */
    private String certType;
    /** 姓名（外国人证为英文名） */
    private String peopleName;
    private String sex;
    /** 民族 */
    private String people;
    private Date birthDay;
    private String addr;
    /** 证件号码 */
    private String IDCard;
    /** 签发机关 */
    private String department;
    /** 有效期起始日期 yyyyMMdd */
    private String strartDate;
    /** 有效期截止日期 yyyyMMdd 或 "长期" */
    private String endDate;
    /** 签发次数（J） */
    private String issuesNum;
    /** 通行证号码（J） */
    private String passCheckID;
    /** 中文姓名（I） */
    private String strChineseName;
    /** 国籍代码（I） */
    private String strNationCode;
    /** 证件版本号（I） */
    private String strCertVer;
    /** 指纹数据：两枚各 512 字节，第 4..6 / 516..518 字节为注册标志、指位、质量 */
    private byte[] fpDate;

    public String getcertType() {
        return certType;
    }

    public void setcertType(String certType) {
        this.certType = certType;
    }

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getStrartDate() {
        return strartDate;
    }

    public void setStrartDate(String strartDate) {
        this.strartDate = strartDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getissuesNum() {
        return issuesNum;
    }

    public void setissuesNum(String issuesNum) {
        this.issuesNum = issuesNum;
    }

    public String getPassCheckID() {
        return passCheckID;
    }

    public void setPassCheckID(String passCheckID) {
        this.passCheckID = passCheckID;
    }

    public String getstrChineseName() {
        return strChineseName;
    }

    public void setstrChineseName(String strChineseName) {
        this.strChineseName = strChineseName;
    }

    public String getstrNationCode() {
        return strNationCode;
    }

    public void setstrNationCode(String strNationCode) {
        this.strNationCode = strNationCode;
    }

    public String getstrCertVer() {
        return strCertVer;
    }

    public void setstrCertVer(String strCertVer) {
        this.strCertVer = strCertVer;
    }

    public byte[] getFpDate() {
        return fpDate;
    }

    public void setFpDate(byte[] fpDate) {
        this.fpDate = fpDate;
    }
}
