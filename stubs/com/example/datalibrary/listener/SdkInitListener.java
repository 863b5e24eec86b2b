package com.example.datalibrary.listener;

/**
 * Stand-in for the face support module's init listener: licence result, then model result.
 */
public interface SdkInitListener {
    void initStart();

    void initLicenseSuccess();

    void initLicenseFail(int errorCode, String msg);

    void initModelSuccess();

    void initModelFail(int errorCode, String msg);
}
