/*
 * Connects to a Bluetooth LE device over GATT and uses one characteristic of one service for both
 * sending and receiving. open starts an auto-connecting GATT link and busy-waits up to 7 seconds
 * until the callback has discovered services and requested notifications. The connection callbacks
 * set isChang, which gates read and write. Each notification is stored under readLock as one
 * pending packet, and read moves it into the caller's buffer; a notification arriving before read
 * replaces the earlier one. write copies the data and sends it on a background thread in chunks of
 * at most 20 bytes under writeLock, returning before the transmission completes.
 */
package com.evvivik.readlib.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @类名 BuleToothReader
 * @功能描述 蓝牙连接的阅读器 蓝牙连接状态异常时，会关闭连接
 */

public class BuleToothReader implements Reader {
    /**
     * readUuid, writeUuid and writeNotifyUuid hold the same value, so reads, writes and
     * notifications all use one characteristic of this service.
     */
    private static UUID serviceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static UUID readUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private static UUID writeUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private static UUID writeNotifyUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * This is set in onServicesDiscovered and cleared by open before each new connection.
     */
    private volatile boolean  isContest = false;
    /**
     * Set together with readData by onCharacteristicChanged. read takes a packet only when this is
     * true and readData is non-null, then clears both.
     */
    private volatile boolean neadRead = false;
    private volatile boolean neadDiscovered = false;
    /**
     * Latest notification value, guarded by readLock. It holds at most one packet.
     */
    private byte[] readData = null;
    private final Object readLock = new Object();
    private final Object writeLock = new Object();
    /**
     * True only between a successful connect callback and a disconnect, a failed status or close.
     * read and write return 4 while it is false.
     */
    private volatile boolean isChang = false;
    private BluetoothDevice bluetoothDevice ;
    private Context context;
    private BluetoothGatt mBluetoothGatt;
    public BuleToothReader(BluetoothDevice bluetoothDevice , Context context){
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
    }

    /**
     * @功能描述 打开蓝牙连接，并等待服务发现完成（最长7秒）
     * @返回值描述 0 成功，4 失败
     */

    @Override
    public int open() {
        if(mBluetoothGatt != null){
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        isContest = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With autoConnect true, the connection forms whenever the device becomes reachable.
            // On API 23 and above the LE transport is forced.
            mBluetoothGatt = bluetoothDevice.connectGatt(context, true, gattCallback,BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = bluetoothDevice.connectGatt(context, true, gattCallback);
        }
      // A null handle from connectGatt gives 4 without waiting.
      if(mBluetoothGatt == null){
          return 4;
      }else {
          return getcontext();
      }
    }

    /**
     * Spins without sleeping until onServicesDiscovered sets isContest, returning 0 at once or 4
     * after 7000 ms. The field is volatile, so the write from the callback thread is seen here.
     */
    private int getcontext(){
        long starTime = System.currentTimeMillis();
        while((System.currentTimeMillis()-starTime)<7000){
            if(isContest){
                return 0;
            }
        }
        return 4;
    }
    /**
     * @功能描述 关闭阅读器连接句柄
     * @返回值描述 0
     */

    @Override
    public int close() {
        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        // Clearing isChang makes read and write refuse with 4 immediately, even before any
        // disconnect callback arrives.
        isChang = false;
        return 0;
    }

    /**
     * @功能描述 读取蓝牙通知收到的数据
     * @返回值描述 0 成功，6 暂无数据，4 未连接
     */

    @Override
    public int read(final byte[] buffer, final AtomicInteger offset, final int maxReadSize) {
        if(!isChang){
            return 4;
        }
        // The check is made once, with no waiting: if no packet is pending, the result is 6. If
        // the packet does not fit after offset, arraycopy throws inside call, get reports an
        // ExecutionException, and read returns 1.
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call()   {
                int state = 6;
              synchronized (readLock) {
              while (true){
                  if(!neadRead){
                    break;
                  }
                  if(readData == null){
                      break;
                  }
                  state = 0;
                  System.arraycopy(readData,0,buffer,offset.get(),readData.length);
                  offset.addAndGet(readData.length);
                  // Both fields are cleared under the same lock as the callback, so each
                  // notification is delivered to at most one read.
                  readData = null;
                  neadRead = false;
                  break;
                }
              }
                return state;
            }
        };
        int state = 0;
        // The worker thread is joined through get, so read still returns synchronously.
        FutureTask<Integer> futureTask = new FutureTask<Integer>(callable);
        Thread thread = new Thread(futureTask);
        thread.start();
        try {
            state = futureTask.get();
        } catch (ExecutionException e) {
            state = 1;
            e.printStackTrace();
        } catch (InterruptedException e) {
            state = 8;
            e.printStackTrace();
        }
        return state;
    }

    /**
     * @功能描述 阅读器将数据写入，超过20字节时分包发送
     * @返回值描述 0 已开始发送，4 未连接
     */

    @Override
    public int write(final byte[] buffer,final int offset,final int len) {
       if(!isChang){
           return 4;
       }
        final byte[] data = new byte[len];
        // The copy is taken before the worker thread starts, so the caller may reuse buffer
        // once write returns.
        System.arraycopy(buffer,offset,data,0,len);
        new Thread(){
            @Override
            public void run() {
                super.run();
                synchronized (writeLock) {
                // Writes from concurrent calls are serialized by writeLock, so chunks of two
                // messages never interleave. The service and characteristic must exist, or this
                // thread throws and nothing is sent.
                BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
                BluetoothGattCharacteristic charaWrite = service.getCharacteristic(writeUuid);

                // For example, 45 bytes gives 45 % 20 = 5, so num = 3 and the chunks are 20, 20
                // and 5 bytes. 40 bytes gives num = 2 with two 20-byte chunks.
                if (data.length > 20) {
                    int num;
                    if ((data.length % 20) != 0) {
                        num = (data.length / 20) + 1;
                    } else {
                        num = (data.length / 20);
                    }
                    byte[] tempArr;
                    for (int i = 0; i < num; i++) {
                        if (i == num - 1) {
                            // The last chunk takes only the remaining bytes, data.length - i * 20.
                            tempArr = new byte[data.length - i * 20];
                            System.arraycopy(data, i * 20, tempArr, 0, data.length - i * 20);
                        } else {
                            tempArr = new byte[20];
                            System.arraycopy(data, i * 20, tempArr, 0, 20);
                        }

                        // The shared characteristic object is reset with each chunk before
                        // writing, because writeCharacteristic sends its current value.
                        charaWrite.setValue(tempArr);
                        boolean status = mBluetoothGatt.writeCharacteristic(charaWrite);
                        int i1 = 0;
                        // writeCharacteristic returns false while another GATT operation is
                        // pending. This retries until the write is accepted or the link is lost.
                        while (!status && isChang) {
                            status = mBluetoothGatt.writeCharacteristic(charaWrite);
                            i1++;
                        }
                        try {
                            // A 20 ms pause follows every accepted chunk before the next one.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Messages of 20 bytes or fewer are sent in a single write with the same retry
                    // and pause.
                    charaWrite.setValue(data);
                    boolean status = mBluetoothGatt.writeCharacteristic(charaWrite);
                    while (!status && isChang) {
                        status = mBluetoothGatt.writeCharacteristic(charaWrite);
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                }
            }
        }.start();
        // Returns 0 as soon as the thread starts; whether the send succeeded is not reported to
        // the caller.
        return 0;
    }
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A success status with the disconnected state clears isChang after a normal
            // disconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    isChang = true;
                    // Discovery completes asynchronously in onServicesDiscovered, which is what
                    // releases the wait in getcontext.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    isChang = false;
                }
            } else {
               // Any non-success status drops the link through the outer close, which disconnects
               // and closes mBluetoothGatt.
               isChang = false;
               close();
            }
        }
        //确定设备可用服务
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Assumes the service and the notify characteristic are present; a missing one throws
            // here, and isContest then stays false.
            BluetoothGattCharacteristic bluetoothGattCharacteristic = mBluetoothGatt.getService(serviceUuid).getCharacteristic(writeNotifyUuid);
            //首先通过gatt对象的setCharacteristicNotification（）来设置为true
            if (mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true)) {
                //遍历获取该特征下面的所有descriptor
                for (BluetoothGattDescriptor bluetoothGattDescriptor : bluetoothGattCharacteristic.getDescriptors()) {
                    //2、然后通过descriptor对象的setValue来设置  ENABLE_NOTIFICATION_VALUE
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    //3、再通过gatt对象的writeDescriptor来写入设置
                    mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                }
            }
            // Set even when setCharacteristicNotification returns false, so open can succeed
            // without notifications being enabled.
            isContest = true;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
        //收到的数据
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
           // A value arriving before read consumes the previous one overwrites it.
           synchronized (readLock) {
               neadRead = true;
               readData = characteristic.getValue();
           }
         }
    };

}
