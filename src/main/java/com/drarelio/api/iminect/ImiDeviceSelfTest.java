/*
 * Runs a timed self test of an ImiNect camera and reports the results to a callback. startSelfTest
 * tears down any existing session, initializes ImiNect, opens the device and records timings into
 * an ImiDeviceTestData. Open results, disconnects and timeouts are posted as messages to a handler
 * on its own HandlerThread, so the test's state changes on that thread. After the open, color and
 * a second stream are started, each with a CalculateFps reader thread, and each stream's TIME_UP
 * message records its fps and stops it. When the completed-stream mask equals the needed mask,
 * TEST_COMPLETE closes the device and hands the data to the callback.
 */
package com.drarelio.api.iminect;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.drarelio.api.iminect.ImiDevice.ImiFrame;
import com.drarelio.api.iminect.ImiDevice.ImiStreamType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Device self test: opens the device, starts its streams and measures start times and frame rates
 */
public class ImiDeviceSelfTest implements ImiDevice.OpenDeviceListener, ImiDevice.DeviceStateListener {
	/**
	 * Value returned by getDeviceType when the second stream to test is DEPTH alone; getDeviceType
	 * returns 0 when depth and IR are tested together as DEPTH_IR.
	 */
	private static final int IMI_DEVICE_TYPE_DEPTH	= 1;
	/**
	 * USB ids compared with UsbDevice.getVendorId and getProductId in getDeviceType; each decimal
	 * value equals the hex in its name, for example 0x2DBB is 11707.
	 */
	private static final int IMI_DEVICE_VID_0x2DBB	= 11707;
	private static final int IMI_DEVICE_PID_0x0004	= 4;
	private static final int IMI_DEVICE_PID_0x0300	= 768;
	private static final int IMI_DEVICE_PID_0x0303	= 771;
	/**
	 * Message codes carried in msg.what for mainHandler; TEST_START, TEST_ABORT and TEST_COMPLETE
	 * go to onSelfTest, and the other codes drive the test steps.
	 */
	private static final int TEST_START = 0;
	private static final int TEST_ABORT = 1;
	private static final int TEST_COMPLETE = 2;
	private static final int OPEN_DEVICE_SUCCEED = 3;
	private static final int OPEN_DEVICE_FALIED = 4;
	private static final int START_STREAM_TEST = 5;
	private static final int STOP_TEST = 6;
	private static final int DISCONNECT = 7;
	private static final int TIME_UP = 8;

	private final String SelfTestTAG = "selfTest";

	private static ImiDeviceSelfTest mInstance = null;
	private ImiDeviceTestData mTestData = null;
	private boolean bStarted = false;
	/**
	 * Volatile because stopSelfTest and exit poll it in a sleep loop on the caller's thread while
	 * the handler thread clears it.
	 */
	private volatile boolean bStarting = false;
	private boolean bClosing = false;
	private HandlerThread handlerThread = null;
	private ImiDeviceSelfTestCallback mCallback = null;
	private CalculateFps calculateFpsColor = null;
	private CalculateFps calculateFpsDepthIr = null;
	/**
	 * Both masks are ORs of ImiStreamType.toNative() bits: needTestStreamFlag holds the streams
	 * started by startTest, and testStreamFlagComplete holds those that upToTime has finished.
	 */
	private int needTestStreamFlag = 0;
	private int testStreamFlagComplete = 0;

	private MainMsgHandler mainHandler = null;
	/**
	 * Wall-clock start times, taken just before open or startStream, from which the cost times and
	 * first-frame times are computed.
	 */
	private long mOpenDeviceStartTime = 0;
	private long startColorStreamTime = 0;
	private long startDepthStreamTime = 0;
	private long startIrStreamTime = 0;
	/**
	 * Test duration in seconds as passed to startSelfTest; the code multiplies it by 1000 to get a
	 * measuring window in milliseconds.
	 */
	private long mUpTime = 0;

    /**
     * Result record passed to onSelfTestComplete; a value of -1 means the step was not measured,
     * and an fps of 0 means no frame was counted.
     */
    public static class ImiDeviceTestData {
    	public boolean bDisconnectedDuringTest 	= false;
    	public boolean bOpenSucceed 			= false;
        public long openDeviceCostTime		 	= -1;
    	public int openDeviceErrorCode		 	= -1;
    	public boolean bStartColorStreamSucceed = false;
    	public long startColorStreamCostTime 	= -1;
    	public int startColorStreamErrorCode	= -1;
    	public boolean bStartIrStreamSucceed	= false;
    	public long startIrStreamCostTime 		= -1;
    	public int startIrStreamErrorCode		= -1;
    	public boolean bStartDepthStreamSucceed	= false;
    	public long startDepthStreamCostTime	= -1;
    	public int startDepthStreamErrorCode	= -1;
        public long firstColorFrameTime			= -1;
        public long firstDepthFrameTime			= -1;
        public long firstIrFrameTime			= -1;
        public HashMap<String, UsbDevice> deviceList = null;
        public long colorFps					= 0;
        public long depthFps					= 0;
        public long irFps					    = 0;
    }

    /**
     * Each method is called from onSelfTest on the handler thread, never on the thread that called
     * startSelfTest.
     */
    public interface ImiDeviceSelfTestCallback {
        void onSelfTestStart();
        void onSelfTestComplete(ImiDeviceTestData testData);
        void onSelfTestAbort();
    }
		
	/**
	 * Reader thread that polls one stream and counts its frames; the count and the clock start at
	 * the first frame, and upToTime reads the result through getFps.
	 */
	public class CalculateFps extends Thread{
		private volatile boolean mShouldRun = false;
		private final long mCalcuTime;
		private final ImiDevice mDevice;
		private final ImiStreamType mStreamType;
		long startTime = 0;
		long endTime = 0;
		private int mCount = 0;

		public CalculateFps(ImiDevice device, ImiStreamType streamType, long calcuTime){
			this.mDevice = device;
			this.mStreamType = streamType;
			this.mCalcuTime = calcuTime;
		}

		/**
		 * Frames per second over the time from the first frame to now, rounded: 450 frames in 15.0
		 * s gives 30. With no frames, mCount is 0 and the result is 0.
		 */
		public int getFps(){
			int fps = 0;
			endTime = System.currentTimeMillis();
			float tmpTime = (float)((endTime - startTime) / 1000.0);
			if(tmpTime > 0){
				fps = Math.round((float)mCount / tmpTime);
			}
            return fps;
		}

		public boolean isRun(){
			return mShouldRun;
		}

		/**
		 * A second call does nothing, so the thread is never started twice.
		 */
		public void  onStart() {
			if (!mShouldRun) {
				mShouldRun = true;
				// TIME_UP is posted at the start too, so a stream that never delivers a frame
				// still ends its window (with fps 0). The first frame posts it again.
				mainHandler.sendMessageDelayed(mainHandler.obtainMessage(TIME_UP, mStreamType), mCalcuTime);
				start();				
			} else {
				return;
			}
		}

		/**
		 * Clears the run flag, then joins, so the caller blocks until the loop in run sees the
		 * flag and returns; this keeps readNextFrame from running after the stream is stopped.
		 */
		public void onStop() {
			if (mShouldRun) {
				mShouldRun = false;
				try {
					join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		public void run() {
			super.run();
			while(mShouldRun) {
				// A null frame means none was ready within the call's limit, so the loop sleeps 20
				// ms before polling again; it exits only when onStop clears mShouldRun.
				ImiFrame imiFrame = mDevice.readNextFrame(mStreamType, 25);
				if (null == imiFrame) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					mCount++;
					if (mCount == 1) {
						startTime = System.currentTimeMillis();
						// The measuring window and TIME_UP are timed from the first frame, not
						// from startStream. So a slow first frame delays the result without
						// lowering the fps. The TIME_UP posted at the start is replaced.
						mainHandler.removeMessages(TIME_UP, mStreamType);
						mainHandler.sendMessageDelayed(mainHandler.obtainMessage(TIME_UP, mStreamType), mCalcuTime);

						if (mStreamType == ImiStreamType.COLOR) {
							mTestData.firstColorFrameTime = System.currentTimeMillis() - startColorStreamTime;
						} else if (mStreamType == ImiStreamType.DEPTH_IR) {
							// One DEPTH_IR frame sets both first-frame times, since depth and IR
							// share one start time in startStreamTest.
							mTestData.firstDepthFrameTime = mTestData.firstIrFrameTime = System.currentTimeMillis() - startDepthStreamTime;
						} else if (mStreamType == ImiStreamType.DEPTH) {
							mTestData.firstDepthFrameTime = System.currentTimeMillis() - startDepthStreamTime;
						} else if (mStreamType == ImiStreamType.IR) {
							mTestData.firstIrFrameTime = System.currentTimeMillis() - startIrStreamTime;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs every step of the test on handlerThread's looper, so the methods it calls run one after
	 * another and never overlap.
	 */
	class MainMsgHandler extends Handler {
		private final ImiDeviceSelfTest imiDeviceSelfTest;
		public MainMsgHandler(Looper looper, WeakReference<ImiDeviceSelfTest> mImiDeviceSelfTest) {
			super(looper);
			imiDeviceSelfTest = mImiDeviceSelfTest.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (imiDeviceSelfTest != null) {
				switch(msg.what) {
				case TEST_START:
				case TEST_ABORT:
				case TEST_COMPLETE:
					imiDeviceSelfTest.onSelfTest(msg.what);
					break;
				case OPEN_DEVICE_SUCCEED:
					imiDeviceSelfTest.startTest();
					break;
				case OPEN_DEVICE_FALIED:
					imiDeviceSelfTest.openDevicefailed((String)msg.obj);
					break;
				case START_STREAM_TEST:
					// Uses half the test duration as the window: mUpTime 10 gives 10 * 1000 / 2 =
					// 5000 ms.
					imiDeviceSelfTest.startStreamTest((ImiStreamType)msg.obj, mUpTime * 1000 / 2);
					break;
				case STOP_TEST:
					imiDeviceSelfTest.stopTest();
					break;
				case DISCONNECT:
					imiDeviceSelfTest.disconnect();
					break;
				case TIME_UP:
					imiDeviceSelfTest.upToTime((ImiStreamType)msg.obj);
					break;
				}
			}
		}		
	}

	/**
	 * Open results that arrive after a disconnect are dropped, so a late result cannot start
	 * streams on a test that is already being reported as complete.
	 */
	@Override
	public void onOpenDeviceSuccess() {
		if(!mTestData.bDisconnectedDuringTest)
			mainHandler.sendEmptyMessage(OPEN_DEVICE_SUCCEED);
	}

	@Override
	public void onOpenDeviceFailed(String error) {
		if(!mTestData.bDisconnectedDuringTest)
			mainHandler.sendMessage(mainHandler.obtainMessage(OPEN_DEVICE_FALIED, error));
	}

	@Override
	public void onDeviceStateChanged(String uri, ImiDeviceState state) {
		// Only the first disconnect is posted; the flag set here also blocks later open results.
		if(state == ImiDeviceState.IMI_DEVICE_STATE_DISCONNECT && !mTestData.bDisconnectedDuringTest) {
			mTestData.bDisconnectedDuringTest = true;
			mainHandler.sendEmptyMessage(DISCONNECT);
		}
	}
	
	/**
	 * Lazily creates the single instance; its constructor starts the handler thread.
	 */
	public static ImiDeviceSelfTest getInstance() {
		if(mInstance == null) {
			mInstance = new ImiDeviceSelfTest();
		}
		return mInstance;
	}

	/**
	 * Runs exit on the caller's thread and drops the instance, so the next getInstance builds a
	 * new instance with a new handler thread.
	 */
	public static void destroy() {
		if(mInstance != null) 
			mInstance.exit();
		mInstance = null;
	}

	/**
	 * The thread is started before getLooper, because the looper exists only once the thread runs.
	 */
	private ImiDeviceSelfTest() {
		handlerThread = new HandlerThread("handlerThread");
		handlerThread.setPriority(HandlerThread.MAX_PRIORITY);
		handlerThread.start();
		mainHandler = new MainMsgHandler(handlerThread.getLooper(), new WeakReference<ImiDeviceSelfTest>(this));
	}

	/**
	 * Start single device self test
	 * @param time test duration in seconds, at least 3
	 * @param startcallback
	 * @return int
	 */
	public int startSelfTest(long time, ImiDeviceSelfTestCallback startcallback) {
		// Checks run in this order, and each failure returns a native error code without changing
		// any state; only a passing call sets bStarting.
		if(time < 3) {
			ImiLog.d(SelfTestTAG, "time can not be less than 3");
			return ImiErrorCode.IMI_INVALID_PARAM.toNative();
		}

		if (startcallback == null) {
			ImiLog.d(SelfTestTAG, "callback can not be null");
			return ImiErrorCode.IMI_INVALID_PARAM.toNative();
		}

		if (bClosing == true) {
			ImiLog.d(SelfTestTAG, "self test is closing!");
			return ImiErrorCode.IMI_INVALID_OPERATION.toNative();
		}

		if (bStarting == true) {
			ImiLog.d(SelfTestTAG, "self test is starting!");
			return ImiErrorCode.IMI_INVALID_OPERATION.toNative();
		}	

		if (bStarted == true) {
			ImiLog.d(SelfTestTAG, "self test is started!");
			return ImiErrorCode.IMI_INVALID_OPERATION.toNative();
		}

		// bStarting stays true until startTest, openDevicefailed, disconnect or a failed
		// initialize clears it; stopSelfTest and exit wait on it.
		bStarting = true;
		mCallback = startcallback;
		mUpTime = time;
		mTestData = new ImiDeviceTestData();
        Application app = getApplicationByReflection();
        final UsbManager manager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Snapshot of the attached USB devices, used later by getDeviceType to pick the second
        // stream.
        mTestData.deviceList = manager.getDeviceList();

		// Closes and destroys any earlier session, so the open time below covers a fresh
		// initialize and open.
		if(ImiNect.isInitialized()) {
			ImiDevice.getInstance().close();
			ImiDevice.destroy();
			ImiNect.destroy();
		}
		
		// Queued before initialize runs, so onSelfTestStart is delivered on the handler thread
		// ahead of any result message.
		mainHandler.sendEmptyMessage(TEST_START);
        int ret = ImiNect.initialize();
		if(ret == 0){
            ImiDevice mDevice = ImiDevice.getInstance();
			mOpenDeviceStartTime = System.currentTimeMillis();
			// The open finishes through onOpenDeviceSuccess or onOpenDeviceFailed, which post
			// messages to the handler; the state listener added next reports disconnects.
			mDevice.open(getApplicationByReflection(), 0, this);
			mDevice.addDeviceStateListener(this);
		} else {
			bStarting = false;
		}
		// 0 means the test is under way and results will come through the callback; any other
		// value is the result of ImiNect.initialize.
		return ret;
	}

	/**
	 * Stop self test, recommend to call this interface before exit
	 */
	public void stopSelfTest() {
		// Blocks the calling thread, polling every 200 ms until the start phase ends, then posts
		// STOP_TEST so the teardown runs on the handler thread.
		if (bClosing == true) {
			ImiLog.d(SelfTestTAG, "self test is closing!");
			return;
		}

		if (bStarting == true) {
			ImiLog.d(SelfTestTAG, "self test is starting wait for a while!");
		}
		while(bStarting == true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		bClosing = true;
		mainHandler.sendEmptyMessage(STOP_TEST);		
	}

	/**
	 * Removes pending TIME_UP messages before stopping the readers, so upToTime cannot run against
	 * readers that have already been torn down. The readers are joined before the device is
	 * closed.
	 */
	private void stopTest() {
		if(mainHandler != null && mainHandler.hasMessages(TIME_UP))
			mainHandler.removeMessages(TIME_UP);

		if(calculateFpsColor != null) {
			this.calculateFpsColor.onStop();
			this.calculateFpsColor = null;
		}

		if(calculateFpsDepthIr != null) {
			this.calculateFpsDepthIr.onStop();
			this.calculateFpsDepthIr = null;
		}

		// Clears both masks so the next test starts from empty ones.
		needTestStreamFlag = 0;
		testStreamFlagComplete = 0;
		
        if(ImiNect.isInitialized()) {
            ImiDevice mDevice = ImiDevice.getInstance();
            mDevice.close();
            ImiDevice.destroy();
            ImiNect.destroy();
        }
		bStarted = false;
		bClosing = false;
		// A stopped test is reported through onSelfTestAbort, not onSelfTestComplete.
		mainHandler.sendEmptyMessage(TEST_ABORT);
	}

	/**
	 * Teardown for destroy, run on the caller's thread after any start phase ends: it quits the
	 * handler looper, stops the readers, drops the data and callback, and closes the device.
	 */
	private void exit() {
		if (bStarting == true) {
			ImiLog.d(SelfTestTAG, "self test is starting wait for a while!");
		}
		while(bStarting == true) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		bStarted = false;
		
		if(mainHandler != null && mainHandler.hasMessages(TIME_UP)) {
			mainHandler.removeMessages(TIME_UP);
			mainHandler = null;
		}

		if(handlerThread != null && handlerThread.isAlive()) {
			handlerThread.quit();
			handlerThread = null;
		}

		if (calculateFpsColor != null) {
			this.calculateFpsColor.onStop();
			this.calculateFpsColor = null;
		}

		if (calculateFpsDepthIr != null) {
			this.calculateFpsDepthIr.onStop();
			this.calculateFpsDepthIr = null;
		}
	
		mTestData = null;
		mCallback = null;
		needTestStreamFlag = 0;
		testStreamFlagComplete = 0;

		if(ImiNect.isInitialized()) {
            ImiDevice mDevice = ImiDevice.getInstance();
            mDevice.close();
            ImiDevice.destroy();
            ImiNect.destroy();
		}
	}

	/**
	 * Sends nothing if no callback is set. For TEST_COMPLETE, the device is closed and the masks
	 * are reset before the data is handed over.
	 */
	private void onSelfTest(int msg) {
		if (mCallback != null) {
			switch(msg) {
			case TEST_START:
				 mCallback.onSelfTestStart();
				break;
			case TEST_ABORT:
				 mCallback.onSelfTestAbort();
				break;
			case TEST_COMPLETE:
				if(ImiNect.isInitialized()) {
                    ImiDevice mDevice = ImiDevice.getInstance();
                    mDevice.close();
					ImiDevice.destroy();
					ImiNect.destroy();
				}
				bStarted = false;	
				needTestStreamFlag = 0;
				testStreamFlagComplete = 0;
				 mCallback.onSelfTestComplete(mTestData);
				break;
			}
		}
	}
	
	public boolean started() {
		return this.bStarted;
	}
	
	/**
	 * Runs on the handler thread after the open. Color is always tested, and the second stream
	 * depends on getDeviceType. A stream that fails to start posts TIME_UP, but that message
	 * cannot run until this method returns, by which point both mask bits and bStarted are set.
	 */
	private void startTest() {
		mTestData.openDeviceCostTime = System.currentTimeMillis() - mOpenDeviceStartTime;
		mTestData.bOpenSucceed = true;
		mTestData.openDeviceErrorCode = 0;
		ImiDevice mDevice = ImiDevice.getInstance();
		needTestStreamFlag |= ImiStreamType.COLOR.toNative();
		startStreamTest(ImiStreamType.COLOR, mUpTime * 1000);
		int deviceType = getDeviceType(mTestData.deviceList, mDevice);
		if(deviceType == 0) {
			needTestStreamFlag |= ImiStreamType.DEPTH_IR.toNative();			
			startStreamTest(ImiStreamType.DEPTH_IR, mUpTime * 1000);
		} else if(deviceType == IMI_DEVICE_TYPE_DEPTH) {
			// IR is not tested on these devices, mark its results with 999
			mTestData.startIrStreamErrorCode = 999;
			mTestData.firstIrFrameTime = 999;
			mTestData.irFps = 999;
			needTestStreamFlag |= ImiStreamType.DEPTH.toNative();
			startStreamTest(ImiStreamType.DEPTH, mUpTime * 1000);
		}
		// bStarted is set last; upToTime posts TEST_COMPLETE only while it is true.
		bStarting = false;
		bStarted = true;
	}
	
	/**
	 * Re-applies the stream's current frame mode, times startStream and records its success, cost
	 * and error code. On success, a reader starts with a window of times ms. On failure, TIME_UP
	 * is posted at once, so the stream still counts as finished and its fps stays 0.
	 */
	private void startStreamTest(ImiStreamType stype, long times) {
        ImiDevice mDevice = ImiDevice.getInstance();
		ImiFrameMode curMode = mDevice.getCurrentFrameMode(stype);
		mDevice.setFrameMode(stype, curMode);
		if (stype == ImiStreamType.COLOR) {
			startColorStreamTime = System.currentTimeMillis();
			int result = mDevice.startStream(stype.toNative());
			mTestData.bStartColorStreamSucceed = result == 0 ? true : false;
			mTestData.startColorStreamCostTime = System.currentTimeMillis() - startColorStreamTime;
			mTestData.startColorStreamErrorCode = result;
			if(result == 0) {
				calculateFpsColor = new CalculateFps(mDevice, ImiStreamType.COLOR, times);
				calculateFpsColor.onStart();
			} else {
				mainHandler.sendMessage(mainHandler.obtainMessage(TIME_UP, stype));
			}	
		} else if (stype == ImiStreamType.DEPTH) {
			startDepthStreamTime = System.currentTimeMillis();
			int result = mDevice.startStream(stype.toNative());
			mTestData.bStartDepthStreamSucceed = result == 0 ? true : false;
			mTestData.startDepthStreamCostTime = System.currentTimeMillis() - startDepthStreamTime;
			mTestData.startDepthStreamErrorCode = result;
			if(result == 0) {
				calculateFpsDepthIr = new CalculateFps(mDevice, ImiStreamType.DEPTH, times);
				calculateFpsDepthIr.onStart();
			} else {
				mainHandler.sendMessage(mainHandler.obtainMessage(TIME_UP, stype));
			}
		} else if (stype == ImiStreamType.IR) {
			startIrStreamTime = System.currentTimeMillis();
			int result = mDevice.startStream(stype.toNative());
			mTestData.bStartIrStreamSucceed = result == 0 ? true : false;
			mTestData.startIrStreamCostTime = System.currentTimeMillis() - startIrStreamTime;
			mTestData.startIrStreamErrorCode = result;
			if(result == 0) {
				calculateFpsDepthIr = new CalculateFps(mDevice, ImiStreamType.IR, times);
				calculateFpsDepthIr.onStart();
			} else {
				mainHandler.sendMessage(mainHandler.obtainMessage(TIME_UP, stype));
			}
		} else if (stype == ImiStreamType.DEPTH_IR) {
			// A single startStream call covers both depth and IR, so they share one start time,
			// one cost and one error code.
			startIrStreamTime = startDepthStreamTime = System.currentTimeMillis();
			int dResult = mDevice.startStream(stype.toNative());
			mTestData.bStartDepthStreamSucceed = dResult == 0 ? true : false;
			mTestData.bStartIrStreamSucceed = dResult == 0 ? true : false;
			mTestData.startIrStreamCostTime = mTestData.startDepthStreamCostTime = System.currentTimeMillis() - startIrStreamTime;
			mTestData.startDepthStreamErrorCode = dResult;
			mTestData.startIrStreamErrorCode = dResult;
			if(dResult == 0) {
				calculateFpsDepthIr = new CalculateFps(mDevice, ImiStreamType.DEPTH_IR, times);
				calculateFpsDepthIr.onStart();
			} else {
				mainHandler.sendMessage(mainHandler.obtainMessage(TIME_UP, stype));
			}
		}
	}

	/**
	 * Gets the current Application through ActivityThread.currentApplication by reflection;
	 * returns null if any step throws.
	 */
	private static Application getApplicationByReflection() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Application) currentApplication.invoke(null, (Object[]) null);
        } catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }

	/**
	 * Acts only during the start phase. It records the parsed error and posts TEST_COMPLETE,
	 * leaving bOpenSucceed false and the stream fields at their defaults.
	 */
	private void openDevicefailed(String error) {
		if (bStarting == true) {
			bStarting = false;
			mTestData.openDeviceErrorCode = getErrorCode(error);
			mainHandler.sendEmptyMessage(TEST_COMPLETE);
		}
	}

	/**
	 * Stops the timers and readers and reports TEST_COMPLETE. The data already measured is kept,
	 * and bDisconnectedDuringTest is true.
	 */
	private void disconnect() {
		if (bStarted == true || bStarting == true) {

			if(mainHandler != null && mainHandler.hasMessages(TIME_UP))
				mainHandler.removeMessages(TIME_UP);

			if(calculateFpsColor != null)
				this.calculateFpsColor.onStop();

			if(calculateFpsDepthIr != null)
				this.calculateFpsDepthIr.onStop();

			needTestStreamFlag = 0;
			testStreamFlagComplete = 0;

			bStarting = false;
			bStarted = false;
			mainHandler.sendEmptyMessage(TEST_COMPLETE);
		}
	}

	/**
	 * Removes every non-digit and negates what is left: "open failed 12" gives -12, and "err 1
	 * code 2" gives -12 because the digits are joined. A null string gives -1.
	 */
	private int getErrorCode(String error) {
		int ret = -1;
		if (error != null) {
			String regEx = "[^0-9]";
			Pattern p = Pattern .compile (regEx);
			ret = - Integer.parseInt(p.matcher(error).replaceAll("").trim());
		}
		return ret;
	}

	/**
	 * Scans every attached USB device, and a later match overwrites an earlier one. Product 0x0300
	 * gives 0 only when the device serial contains "A200CPLV3". If no device matches, the result
	 * is 0, which selects DEPTH_IR.
	 */
	private int getDeviceType(HashMap<String, UsbDevice> deviceList, ImiDevice mDevice) {
		int deviceFlag = 0;
        for (UsbDevice usbDevice : deviceList.values()) {
            int vendoreId = usbDevice.getVendorId();
            int productId = usbDevice.getProductId();
			if ((vendoreId == IMI_DEVICE_VID_0x2DBB ) && (productId == IMI_DEVICE_PID_0x0004 )) {
		         deviceFlag = IMI_DEVICE_TYPE_DEPTH;
            } else if ((vendoreId == IMI_DEVICE_VID_0x2DBB ) && (productId == IMI_DEVICE_PID_0x0300 )) {
            	String serialNumber = mDevice.getAttribute().getSerialNumber();
		        if(serialNumber.contains("A200CPLV3")) {
		            deviceFlag = 0;
		        } else {
		            deviceFlag = IMI_DEVICE_TYPE_DEPTH;
		        }
            } else if ((vendoreId == IMI_DEVICE_VID_0x2DBB ) && (productId == IMI_DEVICE_PID_0x0303 )) {
		         deviceFlag = IMI_DEVICE_TYPE_DEPTH;
            }
        }

        return deviceFlag;
	}

	/**
	 * Ends one stream's window: it records the fps, joins the reader, stops the stream and sets
	 * the stream's bit. For example, with COLOR and DEPTH_IR needed, the first TIME_UP sets one
	 * bit and the second makes the masks equal.
	 */
	private void upToTime(ImiStreamType stype) {
		if(stype == ImiStreamType.COLOR) {
			if(calculateFpsColor != null) {
				mTestData.colorFps = calculateFpsColor.getFps(); 
				calculateFpsColor.onStop();
			}
		} else if(stype == ImiStreamType.DEPTH) {
			if(calculateFpsDepthIr != null){
				mTestData.depthFps = calculateFpsDepthIr.getFps();
				calculateFpsDepthIr.onStop();

			}
		} else if(stype == ImiStreamType.IR) {
			if(calculateFpsDepthIr != null) {
				mTestData.irFps = calculateFpsDepthIr.getFps();
				calculateFpsDepthIr.onStop();

			}
		} else if(stype == ImiStreamType.DEPTH_IR) {
			if(calculateFpsDepthIr != null) {
				mTestData.depthFps = mTestData.irFps = calculateFpsDepthIr.getFps();
				calculateFpsDepthIr.onStop();

			}
		}
		
		ImiDevice.getInstance().stopStream(stype.toNative());

		testStreamFlagComplete |= stype.toNative();

		// Requires an exact match, so the test completes only after every stream started by
		// startTest has been finished here; any leftover TIME_UP messages are then removed.
		if(testStreamFlagComplete == needTestStreamFlag) {
			mainHandler.removeMessages(TIME_UP);
			if(bStarted)
				mainHandler.sendEmptyMessage(TEST_COMPLETE);
		}
	}
}
