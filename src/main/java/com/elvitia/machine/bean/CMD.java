/*
 * Carries a flat set of String values, each behind a plain getter and setter that store and return
 * the reference unchanged, with no parsing, trimming or checks. Every field starts as null and
 * stays null until its setter runs, so any reader must handle unset values. The fields are
 * independent: setting one never changes another, and the accessors can be called in any order.
 */
package com.elvitia.machine.bean;

/**
 * 设备指令包
 */
public class CMD {
    /**
     * Connection and login values are kept as raw text; Port in particular is a String, so a
     * caller that needs a number must parse it and deal with a blank or non-numeric value itself.
     */
    private String IP;
    private String Port;
    private String Account;
    /**
     * Password is held and returned exactly as set, with no transformation by this class.
     */
    private String Password;
    /**
     * The remaining fields follow the same pattern: each is a String that defaults to null, and no
     * format or length rule is enforced here.
     */
    private String Rfilterate;
    private String Rhset;
    private String Rjset;
    private String Facegroupid;
    private String Faceappid;
    private String Facejihuo;
    private String Ajihuo;
    private String Rwgonglv;
    private String Rrgonglv;
    private String Rrbrand;
    private String gaiAP;
    private String APhao;
    private String APka;
    private String saomaka;
    private String renlianka;
    private String idcardka;
    private String icidka;
    private String banzhengS;
    private String gerenzxS;
    private String xujieS;
    private String huanshuS;
    private String jieshuS;
    private String dukaS;
    private String gerenR;
    private String jieshutma;
    private String banzhengR;
    private String chaxunR;
    private String xujieR;
    private String huanshuR;
    private String jieshuR;
    private String banquan;
    private String duzhexuzhi;
    private String Rrleixing;
    private String danweihao;
    private String icidhao;
    private String tiaomahao;
    private String idcardhao;
    private String renlianhao;

    /**
     * The accessor keeps the field's spelling after get and set, so this value is reached as
     * getRrleixing even though the field itself starts with a capital letter.
     */
    public String getRrleixing() {
        return Rrleixing;
    }

    /**
     * The parameter differs from the field only in case, and Java names are case sensitive, so
     * this bare assignment writes the field; renaming the parameter to match the field exactly
     * would turn it into a self-assignment that leaves the field unchanged.
     */
    public void setRrleixing(String rrleixing) {
        Rrleixing = rrleixing;
    }

    public String getDuzhexuzhi() {
        return duzhexuzhi;
    }

    /**
     * Here the field and parameter share one name, so this. is what reaches the field; dropping it
     * would assign the parameter to itself and the field would stay null.
     */
    public void setDuzhexuzhi(String duzhexuzhi) {
        this.duzhexuzhi = duzhexuzhi;
    }

    public String getBanquan() {
        return banquan;
    }

    public void setBanquan(String banquan) {
        this.banquan = banquan;
    }

    public String getJieshuR() {
        return jieshuR;
    }

    public void setJieshuR(String jieshuR) {
        this.jieshuR = jieshuR;
    }

    public String getHuanshuR() {
        return huanshuR;
    }

    public void setHuanshuR(String huanshuR) {
        this.huanshuR = huanshuR;
    }

    public String getXujieR() {
        return xujieR;
    }

    public void setXujieR(String xujieR) {
        this.xujieR = xujieR;
    }

    public String getChaxunR() {
        return chaxunR;
    }

    public void setChaxunR(String chaxunR) {
        this.chaxunR = chaxunR;
    }

    public String getBanzhengR() {
        return banzhengR;
    }

    public void setBanzhengR(String banzhengR) {
        this.banzhengR = banzhengR;
    }

    public String getJieshutma() {
        return jieshutma;
    }

    public void setJieshutma(String jieshutma) {
        this.jieshutma = jieshutma;
    }

    public String getGerenR() {
        return gerenR;
    }

    public void setGerenR(String gerenR) {
        this.gerenR = gerenR;
    }

    public String getDukaS() {
        return dukaS;
    }

    public void setDukaS(String dukaS) {
        this.dukaS = dukaS;
    }

    public String getJieshuS() {
        return jieshuS;
    }

    public void setJieshuS(String jieshuS) {
        this.jieshuS = jieshuS;
    }

    public String getHuanshuS() {
        return huanshuS;
    }

    public void setHuanshuS(String huanshuS) {
        this.huanshuS = huanshuS;
    }

    public String getXujieS() {
        return xujieS;
    }

    public void setXujieS(String xujieS) {
        this.xujieS = xujieS;
    }

    public String getGerenzxS() {
        return gerenzxS;
    }

    public void setGerenzxS(String gerenzxS) {
        this.gerenzxS = gerenzxS;
    }

    public String getBanzhengS() {
        return banzhengS;
    }

    public void setBanzhengS(String banzhengS) {
        this.banzhengS = banzhengS;
    }

    public String getIcidka() {
        return icidka;
    }

    public void setIcidka(String icidka) {
        this.icidka = icidka;
    }

    public String getIdcardka() {
        return idcardka;
    }

    public void setIdcardka(String idcardka) {
        this.idcardka = idcardka;
    }

    public String getRenlianka() {
        return renlianka;
    }

    public void setRenlianka(String renlianka) {
        this.renlianka = renlianka;
    }

    public String getSaomaka() {
        return saomaka;
    }

    public void setSaomaka(String saomaka) {
        this.saomaka = saomaka;
    }

    /**
     * Under the JavaBeans naming rule a name whose first two letters are capitals is not
     * lowercased, so getAPka, getAPhao and getIP yield the property names APka, APhao and IP,
     * while getPort yields port.
     */
    public String getAPka() {
        return APka;
    }

    public void setAPka(String APka) {
        this.APka = APka;
    }

    public String getIdcardhao() {
        return idcardhao;
    }

    public void setIdcardhao(String idcardhao) {
        this.idcardhao = idcardhao;
    }

    public String getDanweihao() {
        return danweihao;
    }

    public void setDanweihao(String danweihao) {
        this.danweihao = danweihao;
    }

    public String getIcidhao() {
        return icidhao;
    }

    public void setIcidhao(String icidhao) {
        this.icidhao = icidhao;
    }

    public String getTiaomahao() {
        return tiaomahao;
    }

    public void setTiaomahao(String tiaomahao) {
        this.tiaomahao = tiaomahao;
    }

    public String getRenlianhao() {
        return renlianhao;
    }

    public void setRenlianhao(String renlianhao) {
        this.renlianhao = renlianhao;
    }

    public String getAPhao() {
        return APhao;
    }

    public void setAPhao(String APhao) {
        this.APhao = APhao;
    }

    /**
     * The field starts lowercase, so the property name derived from getGaiAP, gaiAP, matches the
     * field exactly.
     */
    public String getGaiAP() {
        return gaiAP;
    }

    public void setGaiAP(String gaiAP) {
        this.gaiAP = gaiAP;
    }

    public String getRrbrand() {
        return Rrbrand;
    }

    public void setRrbrand(String rrbrand) {
        Rrbrand = rrbrand;
    }

    public String getRrgonglv() {
        return Rrgonglv;
    }

    public void setRrgonglv(String rrgonglv) {
        Rrgonglv = rrgonglv;
    }

    public String getRwgonglv() {
        return Rwgonglv;
    }

    public void setRwgonglv(String rwgonglv) {
        Rwgonglv = rwgonglv;
    }

    public String getAjihuo() {
        return Ajihuo;
    }

    public void setAjihuo(String ajihuo) {
        Ajihuo = ajihuo;
    }

    public String getFacejihuo() {
        return Facejihuo;
    }

    public void setFacejihuo(String facejihuo) {
        Facejihuo = facejihuo;
    }

    public String getFaceappid() {
        return Faceappid;
    }

    public void setFaceappid(String faceappid) {
        Faceappid = faceappid;
    }

    public String getFacegroupid() {
        return Facegroupid;
    }

    public void setFacegroupid(String facegroupid) {
        Facegroupid = facegroupid;
    }

    public String getRjset() {
        return Rjset;
    }

    public void setRjset(String rjset) {
        Rjset = rjset;
    }

    public String getRhset() {
        return Rhset;
    }

    public void setRhset(String rhset) {
        Rhset = rhset;
    }

    public String getRfilterate() {
        return Rfilterate;
    }

    public void setRfilterate(String rfilterate) {
        Rfilterate = rfilterate;
    }

    /**
     * IP is both the field and the parameter name, so the setter below needs this.IP to write the
     * field.
     */
    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPassword() {
        return Password;
    }

    /**
     * A null or empty string is accepted and later returned unchanged by getPassword.
     */
    public void setPassword(String password) {
        Password = password;
    }
}
