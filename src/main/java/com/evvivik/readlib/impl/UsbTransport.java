package com.evvivik.readlib.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evvivik.readlib.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UsbTransport implements Reader{
	private final static String TAG = UsbTransport.class.getSimpleName();

	private static final int USB_VENDOR_ID = 65534;
	private static final int USB_PRODUCTED_ID = 145;
	
	private String mUsbDes;
	private UsbEndpoint mInUsbEndpoint;  
	private UsbEndpoint mOutUsbEndpoint;   
	private UsbInterface mInterface;  
	private static Map<String, UsbDevice> mTheUsbList = new HashMap<String, UsbDevice>(); 
	
	private UsbDeviceConnection mDeviceConnection;
	
	private int mTimeout = 1000;
	
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private static Context mContext;
	private static UsbManager mUsbManager;
	

	public UsbTransport (Context context, String usbDes) {
		mUsbDes = usbDes;
		mContext = context;
	}

	/** open reader */
	@Override
	public int open() {
		
		if( mUsbDes == null || mUsbDes.equals("")) {
			return -3;
		}
		
		try {
			if (mDeviceConnection!= null) {
				closeUsbDevice();				
				Thread.sleep(100);
			}
			return openUsbDevice(mUsbDes);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	
	/** close reader */
	@Override
	public int close() {
		return closeUsbDevice();
	}    
    
    /** read data */
    @Override
	public int read(byte[] buffer, AtomicInteger pos, int maxreadsize) {
    	byte[] usbdata = receiveRaaw(mTimeout); 
    	if (usbdata == null) {
    		return 7;
    	}
    	// first byte of the report holds the payload length
    	int dataLen = usbdata[0] & 0xFF;
    	int start = pos.get();
    	if (dataLen > usbdata.length - 1 || start < 0 || start > buffer.length
    			|| dataLen > buffer.length - start) {
    		return -3;
    	}
    	System.arraycopy(usbdata, 1, buffer, start, dataLen);
    	pos.addAndGet(dataLen);
    	return 0;
	}
    
    /** write data */
    @Override
    public int write(byte[] buffer, int offset, int len){
    	if ((offset+len) > buffer.length) {
    		return -3;
    	}
    	if (mDeviceConnection == null) {
    		return -2;
    	}
    	
    	int nBufSize=48;
    	int nRemain = len;
    	int nOffSet = 0;
    	while (nRemain > 0) {
    		int nLenToSend=nRemain>nBufSize?nBufSize:nRemain;
    		byte[] add0=new byte[nBufSize+1];
    		add0[0]=(byte)nLenToSend;
    		System.arraycopy(buffer, offset+nOffSet, add0, 1, nLenToSend);
    		
    		int iWrittenCount = sendRaw(add0, mTimeout);
    		if (iWrittenCount <= 0) {
    			return -2;
    		}
    		nOffSet+=nLenToSend;
    		nRemain-=nLenToSend;
    	}
    	return 0;
    }
    
    /**
     *  connect usb reader
     */
    private int openUsbDevice(String usbdes) {
    	try {
    		// if no usb device connected
	    	if (mTheUsbList.size() <= 0) { 
	    		return -3; 
	    	}
	    	// get usb device
	    	if( usbdes == null || usbdes.equals("")) {
	    		return -3;
	    	}
	    	
	        UsbDevice theUsbDevice = mTheUsbList.get(usbdes);
	        
	    	if (theUsbDevice == null) {
	    		return -3; 
	    	}
	    	// if device not support
	    	if (theUsbDevice.getInterfaceCount() <= 0) { 
	    		return -2; 
	    	} 
	    	
	        for (int ik=0; ik<theUsbDevice.getInterfaceCount(); ik++) { 
	        	UsbInterface usbInterface =theUsbDevice.getInterface(ik); 
	        	if(!(usbInterface != null && usbInterface.getInterfaceClass() == 3 && usbInterface.getEndpointCount() == 2)) {
	        		continue;
	    		} 
	        	// if can't request device permission
	        	if(!mUsbManager.hasPermission(theUsbDevice)) {
	        		return -2; 
	    		} 
	
	        	// if open device failed
	        	UsbDeviceConnection usbConnection = mUsbManager.openDevice(theUsbDevice);
				if (usbConnection == null) {
					return -2; 
				}
	            // if can't claim device
	            if (usbConnection.claimInterface(usbInterface, true)) {  
	                mDeviceConnection = usbConnection;
	                mInterface = usbInterface;
	                for (int jk=0; jk<usbInterface.getEndpointCount(); jk++) { 
	                	UsbEndpoint usbEndpoint = usbInterface.getEndpoint(jk);
	    				if ((usbEndpoint.getAddress() & 0x80) > 0) {           
	    					mInUsbEndpoint = usbEndpoint; 
						} else {           
							mOutUsbEndpoint = usbEndpoint;
	    				} 
	                }
	                Log.d(TAG, "usb 打开成功");    
	                return 0;
	            } else {            // failed to open usb device
	            	usbConnection.close(); 
	            	mDeviceConnection = null; 
	            	mInterface = null;
	            	return -2; 
	            } 
	        }
	    	return -2;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return -1;
    	}
    }
    
    /**
     * close usb reader
     */
    private int closeUsbDevice(){
    	if(mDeviceConnection!= null) { 
    		mDeviceConnection.releaseInterface(mInterface);
        	mDeviceConnection.close();
        	mDeviceConnection = null; 
        	mOutUsbEndpoint = null;  
        	mInUsbEndpoint = null; 
        	mInterface = null; 
    	}
    	Log.d(TAG, "usb 关闭成功");  
    	return 0;
    }
    
    private int sendRaw(byte []outputStream,int timeout) {
    	int tryCnt = 3;
    	int sendLeave=outputStream.length; 
    	int sendOffset = 0; 
    	int ret = 0; 
    	while (sendLeave > 0 && tryCnt > 0) { 
    		ret = mDeviceConnection.bulkTransfer(mOutUsbEndpoint,outputStream, sendOffset, sendLeave, timeout); 
    		if (ret > 0) { 
    			sendLeave -= ret;
    			sendOffset += ret;
	    		Log.d(TAG, "usb 发送成功"); 
	    		
	    		//输出log
	    		Log.d(TAG, "usb send: "+ Utils.bytesToHexString(outputStream, sendOffset-ret, ret)); 
    		} else { 
    			tryCnt--;
	    		Log.d(TAG, "usb 发送失败，错误代码 = " + ret);
    			try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			if (tryCnt <= 0) {
	    			return -1 ;
    			}
    		}
    	}
    	return sendOffset;
    }

    /**
     * receive data from reader
     * 
     * @return byte[]: return data received. null if failed or timeout. 
     */
    private byte[] receiveRaaw(int timeout) {
    	byte[] outputRaw = new byte[mInUsbEndpoint.getMaxPacketSize()]; 
    	int sendLen = mDeviceConnection.bulkTransfer(mInUsbEndpoint, outputRaw, outputRaw.length, timeout); 
    	if (sendLen <= 0) {      
    		return null;  
    	}
		Log.d(TAG, "usb 接收成功"); 
		
		//输出log
		Log.d(TAG, "usb recv: "+ Utils.bytesToHexString(outputRaw, 0, sendLen)); 
        
    	return Arrays.copyOf(outputRaw, sendLen); 
    }
    
    /**
	 * search USB connected devices. Static function
	 * 
	 * @param context   Context: application content
	 * 
	 * @return  int: >=0 means succeed. like number, -1 means exception happens.
	 */
	public static int getSysUsbDeviceList(Context context) {
		try {
	    	mTheUsbList.clear(); 
	    	if (context == null) {
	        	return 0; 
	    	}
	    	
	        mContext = context;
	
	        if ((mUsbManager = (UsbManager)(context.getSystemService(Context.USB_SERVICE))) == null) {
	        	return 0; 
	        }
	        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
	        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
	
	        ArrayList<String>USBDeviceList = new ArrayList<String>();
	        while (deviceIterator.hasNext()) {
	            UsbDevice device = deviceIterator.next();
	            USBDeviceList.add(String.valueOf(device.getVendorId()));
	            USBDeviceList.add(String.valueOf(device.getProductId()));
	            if((device.getVendorId() ==USB_VENDOR_ID	) 
	            	&& (device.getProductId() ==USB_PRODUCTED_ID)) {
	            	mTheUsbList.put(device.getDeviceName(), device);
				}
	        } 

	        return mTheUsbList.size();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Request access to the device
	 *  
	 * @param usbdes String: USB device name, it can be obtained by
	 *  getUsbDescription() fuction. The value "" means default USB device.
	 * @return True means it can be requested to grant permissions, false means other errors
	 */
	public static boolean requestUsbPermission(String usbdes) {
		try {
			if (mTheUsbList.size() <= 0){
				return false;
			}

			UsbDevice usbDevice;

			if(usbdes.equals("")) {
				usbDevice = getMapItem(0);
			} else {
				usbDevice = mTheUsbList.get(usbdes);
			}

			if (usbDevice == null) {
				return false;
			}

			PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0,
					new Intent(ACTION_USB_PERMISSION), 0);
			mUsbManager.requestPermission(usbDevice, mPendingIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Check if you have USB access.
	 * This method needs to be used together with requestUsbPermission
	 *
	 * @param usbdes String: USB device name, it can be obtained by
	 *  getUsbDescription() fuction. The value "" means default USB device.
	 * @return True means has USB access, false means no permission
	 */
	public static boolean hasUsbPermission (String usbdes) {
		try {
			if (mTheUsbList.size() <= 0){
				return  false;
			}

			UsbDevice usbDevice;

			if(usbdes.equals("")) {
				usbDevice = getMapItem(0);
			} else {
				usbDevice = mTheUsbList.get(usbdes);
			}

			return usbDevice != null && mUsbManager.hasPermission(usbDevice);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}



	/**
	 * Get USB device detail by index
	 *  
	 * @param index dev index(first one is 0) 
	 * @return String USB device detail. return "" if no such device. 
	 */
	public static String getUsbDescription(int index) {

		if (index>=0&&index<mTheUsbList.size()) {
			return getMapItem(index).getDeviceName();
		} 
		else {
			return ""; 
		}
	}
	private static UsbDevice getMapItem(int idx) {
        if(idx > mTheUsbList.size())return null;
        int index = 0;
        for(Iterator iter = mTheUsbList.keySet().iterator(); iter.hasNext(); index++) {
            Object key = iter.next();
            if(index == idx)return mTheUsbList.get(key);
        } 
        return null;
    } 
}
