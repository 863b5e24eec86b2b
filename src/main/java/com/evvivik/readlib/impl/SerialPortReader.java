/*
 * Puts an Android serial port behind the Reader interface, and every outcome is reported as an int
 * status code: 0 ok, 1 worker failure, 3 security error, 4 I/O error or no port, 7 timeout, 8
 * interrupted or other error. open() builds the port, and read() and write() each run the blocking
 * stream call on a fresh thread through a FutureTask, waiting at most timeout milliseconds for it.
 * A one-permit semaphore makes read() and close() exclude each other. The volatile isClose flag
 * lets a worker that is still running see that a close has begun.
 */
package com.evvivik.readlib.impl;

import android.serialport.SerialPort;
import android.util.Log;

import com.evvivik.readlib.util.ReadResult;
import com.evvivik.readlib.util.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialPortReader implements Reader{
	private static final String TAG = SerialPortReader.class.getSimpleName();
	private SerialPort serialPort = null;
	private volatile boolean isClose = true;
	byte[] SerialPortBuffer = new byte[8192];
	int readLen = 0;
	private Semaphore semaphore = null;
    /**
     * Wait limit in milliseconds for each read or write worker; when it runs out, the call returns
     * 7.
     */
    private static final int timeout = 50;
    /**
     * When true, every received and sent chunk is logged as hex.
     */
    private static boolean ENABLE_OUTPUT_LOG = false;

	private String devicePath;
	private int buadrate;
	private int parity;

	public SerialPortReader(String devicePath, int baudrate, int parity) {
		this.devicePath = devicePath;
		this.buadrate = baudrate;
		this.parity = parity;
		semaphore = new Semaphore(1);
	}

	/** open reader */
	@Override
	public int open() {
		try {
			if(serialPort != null) {
				// Reopening first releases the streams and the port that are still held.
				int ret = close();
				if (ret != 0) {
					return ret;
				}
			}
			serialPort = SerialPort.newBuilder(devicePath, buadrate, parity).build();
			isClose = false;
			return 0;
        } 
		catch (SecurityException e) {
			serialPort = null;
			e.printStackTrace();
			return 3;
		}
		catch (IOException e) {
			serialPort = null;
			e.printStackTrace();
			return 4;
		}
        catch (Exception e) {
        	serialPort = null;
			e.printStackTrace();
			return 1;
		}
	}
	
	/** close reader */
	@Override
	public int close() {
		// Set before waiting for the permit, so a read that holds it can see the close when its
		// blocking read returns.
		isClose = true;
		try {
			// Waits until any read() in progress has released the permit before the streams are
			// torn down.
			semaphore.acquire();
			if(serialPort != null) {
				FileInputStream inputStream = serialPort.getInputStream();
				if(inputStream != null) {
					try {
						inputStream.close();
						serialPort.close();
						serialPort = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        } 
        catch (Exception e) {
			// Failures while closing are swallowed, and the caller still gets 0.
			return 0;
		}
		finally {
			semaphore.release();
		}
		return 0;
	}    
    
    /** read data */
    @Override
	public int read(byte[] buffer, AtomicInteger pos, int maxreadsize) {
    	// With no open port, this returns 4 at once and does not take the permit.
    	if (serialPort == null) {
    		return 4;
        }
    	int ret;
    	boolean acquired = false;
        try {
        	semaphore.acquire();
        	acquired = true;
        
        	Callable<ReadResult> callable=new Callable<ReadResult>() {
				@Override
				public ReadResult call() {
					// 返回结果包含三种参数: 状态码:result 读取到的数据:buffer 数据长度:datalen
					ReadResult readResult = new ReadResult();
					try {
						FileInputStream inputStream = serialPort.getInputStream();
						// The count asked for is the smallest of the bytes available, maxreadsize
						// and the room left after pos; for example, 20 available, maxreadsize 64,
						// a 100-byte buffer and pos 90 ask for 10. When nothing is available, the
						// count is 0, which ends with status 0 and no data length set.
						int datalen = inputStream.read(readResult.getData(), 0, Math.min(inputStream.available(), Math.min(maxreadsize, buffer.length - pos.get())));
						// A close that starts during the read turns the result into an empty
						// success.
						if (isClose) {
							readResult.setRet(0);
							readResult.setRealData(0);
							return readResult;
						}
						if (datalen > 0) { 
							readResult.setRealData(datalen);
                            // 读取数据成功 返回状态码:0
                            if (ENABLE_OUTPUT_LOG)
                                Log.d(TAG, "<<====================<< 串口接收数据长度 = "+ readResult.getRealData()
                                        + ", 串口数据 = " + Utils.bytesToHexString(readResult.getData(), 0, readResult.getRealData()));
                        } else if (-1 == datalen) {
							// 读取异常，返回状态码:4
                            readResult.setRet(4);
							Log.d(TAG, "串口接收数据异常 = 4");
							return readResult;
						}
					} catch (IOException e) {
						// 读取异常，返回状态码:4
						e.printStackTrace();
						readResult.setRet(4);
						Log.d(TAG, "串口接收数据异常 = 4" + e.getMessage()); 
						return readResult;
					}
					readResult.setRet(0);
					return readResult;
				}
			};
			
			//开始读取数据
			FutureTask<ReadResult> ft=new FutureTask<>(callable);
            // The read runs on its own thread so that ft.get can put the timeout around a blocking
            // stream call.
            Thread thread=new Thread(ft);
			thread.start();
			
			//设置读写超时时间
			ReadResult result = ft.get(timeout, TimeUnit.MILLISECONDS);
			ret = result.getRet();  
			//当接收成功时，将数据拷贝到buffer中，返回状态码
			if (ret == 0) {
				// Only on success are the bytes copied to buffer at pos, and pos moves forward by
				// the same count.
				System.arraycopy(result.getData(), 0, buffer, pos.get(), result.getRealData());
				pos.addAndGet(result.getRealData());
			}
		} catch (ExecutionException e) {
			 e.printStackTrace();
			 ret = 1; 
			 Log.d(TAG, "串口未知错误 =================================="); 
		} catch (InterruptedException e) {
			e.printStackTrace();
			ret = 8;
		}catch (TimeoutException e) {
			e.printStackTrace();
			ret = 7;
			Log.d(TAG, "串口接收超时 ================================== 7"); 
		} catch (Exception e) {
			e.printStackTrace();
			ret = 8;
		}
		finally {
			// The permit is released only if it was acquired, so an interrupt during acquire()
			// does not give back a permit it never held.
			if (acquired) {
				semaphore.release();
			}
		}
		
		return ret;
	}
    
    /** write data */
    @Override
    public int write(byte[] buffer, int offset, int len){
        if (serialPort == null) {
        	return 4;
        }
        int ret;
        
        Callable<Integer> callable=new Callable<Integer>() {
			@Override
			public Integer call() {
				try {
					OutputStream outputStream = serialPort.getOutputStream();
					outputStream.write(buffer, offset, len);
                    if (ENABLE_OUTPUT_LOG)
                        Log.d(TAG, ">>====================>> 串口发送数据长度 = "+ len
                                + ", 串口数据 = " + Utils.bytesToHexString(buffer, offset, len));
                    // After a close has started, the written bytes are not flushed, and success is
                    // still reported.
                    if(isClose) return 0;
					outputStream.flush();
				}
				catch(IOException e) {
					e.printStackTrace();
					return 4;
				}
				return 0;
			}  
		};
		
		//开始发送命令
		FutureTask<Integer> ft=new FutureTask<Integer>(callable);
        Thread thread=new Thread(ft);
        thread.start();
		
		try {
			//得到发送结果
			ret = ft.get(timeout, TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			 e.printStackTrace();
			 ret = 1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			ret = 8;
		}catch (TimeoutException e) {
			e.printStackTrace();
			ret = 7;
		}
		return ret;
    }
}
