/*
 * Maps the integer codes used for firmware upgrade progress to Java enums and forwards progress
 * reports to one static listener. Status values follow the upgrade phases in order: download,
 * copying the package to the device, package check, and final result. In error codes, negative
 * values mark conditions that stop the upgrade, 0 means processing started, and positive values
 * mark failures during the process. Each report is converted with fromNative before the listener
 * sees it.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public class ImiUpgrade {
	
	public static enum UpgradeStatus {
	    IMI_DOWNLOAD_START(0),            // 开始下载
	    IMI_DOWNLOADING(1),               // 正在下载
	    IMI_DOWNLOAD_SUCCESS(2),          // 下载成功
	    IMI_DOWNLOAD_FAILED(3),           // 下载失败

	    IMI_UPGRADE_START(4),             // 开始升级

	    IMI_UPLOADBLOCK_START(5),         // 开始拷贝升级包
	    IMI_UPLOADBLOCK_UPLOADING(6),     // 正在拷贝升级包
	    IMI_UPLOADBLOCK_SUCCESS(7),       // 拷贝升级包成功
	    IMI_UPLOADBLOCK_FAILED(8),        // 拷贝升级包失败

	    IMI_CHECK_START(9),               // 开始检测升级包
	    IMI_CHECK_CHECKING(10),           // 正在检测升级包
	    IMI_CHECK_SUCCESS(11),            // 检测升级包成功
	    IMI_CHECK_FAILED(12),             // 升级包失败
	    
	    IMI_UPGRADE_SUCCESS(13),          // 升级成功
	    IMI_UPGRADE_SUCCESS_NEED_REBOOT(14),// 升级成功，需重启
	    IMI_UPGRADE_FAILED(15);           // 升级失败
	    
		private final int mValue;
		private UpgradeStatus(int value) { mValue = value; }
		public int toNative() { return mValue; }
		/**
		 * Throws NoSuchElementException for any value outside 0 to 15.
		 */
		public static UpgradeStatus fromNative(int value) {
			for (UpgradeStatus type : UpgradeStatus.values()) {
				if (type.toNative() == value) {
					return type;
				}
			}
			throw new NoSuchElementException();
		}
	}
	
	/**
	 * -7 has no constant, so fromNative(-7) throws.
	 */
	public static enum UpgradeErrCode {
		IMI_UPGRADEERR_VERSION_NOT_CORRECT (-11), // 版本不正确
		IMI_UPGRADEERR_SN_NOT_CORRECT     (-10), // 序列号不正确
		IMI_UPGRADEERR_NOT_CONNECT_NET    (-9), // 未联网
		IMI_UPGRADEERR_NOT_SUPPORT        (-8),  // 设备不支持
		IMI_UPGRADEERR_NOT_FOUND          (-6),  // 无设备连接
		IMI_UPGRADEERR_NOT_OPEN           (-5),  // 设备未打开
		IMI_UPGRADEERR_CHECK_UPGRADEINFO_FAILED  (-4),  // 检测升级信息失败
		IMI_UPGRADEERR_NO_NEED_UPGRADE    (-3),  // 无需升级
		IMI_UPGRADEERR_DEVICE_UPGRADE_DISABLED  (-2),  // 设备升级被禁用
		IMI_UPGRADEERR_NOT_INIT           (-1),  // 未初始化

		IMI_UPGRADEERR_OK                  (0),  // 开始处理升级
		IMI_UPGRADEERR_DOWNLOAD_FAILED     (1),  // 下载升级包失败
		IMI_UPGRADEERR_PACKAGE_NOT_EXIST   (2),  // 升级包不存在
		IMI_UPGRADEERR_UPLOADBLOCK_FAILED  (3),  // 上传升级包到设备失败
		IMI_UPGRADEERR_CHECK_FAILED        (4) ,  // 设备检测升级包失败
		IMI_UPGRADEERR_DEVICE_DISCONNECT   (5)  ;  // 设备断开连接
		
		private final int mValue;
		private UpgradeErrCode(int value) { mValue = value; }
		public int toNative() { return mValue; }
		/**
		 * Throws NoSuchElementException for values with no constant, e.g. -7, -12 or 6.
		 */
		public static UpgradeErrCode fromNative(int value) {
			for (UpgradeErrCode type : UpgradeErrCode.values()) {
				if (type.toNative() == value) {
					return type;
				}
			}
			throw new NoSuchElementException();
		}
	}
	
	public interface UpgradeCheckedListener {
        abstract void onUpgradeStepPrompt(UpgradeStatus status, float step, UpgradeErrCode errCode, String msg);  
    }  
    
    /**
     * Only one listener is held; setting another replaces it, and null stops delivery.
     */
    private static UpgradeCheckedListener mUpgradeCheckedListener= null;
	public static void setUpgradeCheckedListener(UpgradeCheckedListener listener) {
		mUpgradeCheckedListener = listener;
	}
	
	// Called by native on upgrade prompt
    private static void onUpgradeStepPromptUser(int status, float step, int errCode, String msg){
    	// With no listener set, the report is dropped before either code is converted.
    	if (null != mUpgradeCheckedListener) {
    		// Both codes are converted before the listener runs, so an unknown status or error
    		// code throws NoSuchElementException out of this method and the listener is not
    		// called.
    		mUpgradeCheckedListener.onUpgradeStepPrompt(UpgradeStatus.fromNative(status), step, UpgradeErrCode.fromNative(errCode), msg);
    	}
    }
}
