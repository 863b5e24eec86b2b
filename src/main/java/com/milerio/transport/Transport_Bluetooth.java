/*
 * Carries bytes over a Bluetooth RFCOMM socket using the platform's default adapter. Connect drops
 * any earlier socket and opens a new one to the device whose address is given. It keeps the
 * socket's output and input streams, which Send, Receive and ResetInputStream then use, so Connect
 * has to succeed first. Most results are 0 for success and -2 for failure, while Receive returns a
 * byte count.
 */
package com.milerio.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class Transport_Bluetooth implements IComm {

    /**
     * The Serial Port Profile service UUID, used to reach the serial RFCOMM service on the remote
     * device.
     */
    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    private OutputStream os = null;
    private InputStream is = null;
    private BluetoothDevice _device = null;
    private BluetoothSocket _socket = null;
    private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();

    public int Connect(String conStr) {
        if (_bluetooth == null) {
            return -2;
        }
        if (!_bluetooth.enable()) {
            return -2;
        }

        // DisConnect
        DisConnect();

        // conStr must be a Bluetooth hardware address; getRemoteDevice throws
        // IllegalArgumentException for a malformed one.
        _device = _bluetooth.getRemoteDevice(conStr);
        // 用服务号得到socket
        try {
            _socket = _device.createRfcommSocketToServiceRecord(UUID
                    .fromString(MY_UUID));
        } catch (IOException e) {
            return -2;
        }
        if (_socket == null) {
            return 2;
        }
        try {
            // 连接socket
            _socket.connect();
        } catch (IOException e) {
            // A failed connect closes the new socket so its resources are released before
            // returning -2.
            try {
                _socket.close();
            } catch (IOException eee) {
            }
            return -2;
        }
        try {
            // 得到流
            os = _socket.getOutputStream();
            is = _socket.getInputStream();

        } catch (Exception e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                _socket.close();
            } catch (IOException e1) {
            }
            _socket = null;
            return -2;
        }
        return 0;
    }

    @Override

    public int Send(byte[] buffer, int offset, int m_count) {
        try {
            os.write(buffer, offset,m_count);
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    @Override

    public int Receive(byte[] bufferRead, int LenToRecv) {
        // Checks available() first, so the call returns 0 instead of blocking when nothing has
        // arrived. Otherwise it reads once into a temporary array of LenToRecv bytes and copies
        // whatever came.
        byte[] buffer = new byte[LenToRecv];
        int available = 0;
        try {
            available = is.available();
        } catch (IOException e) {
                return -2;
        }
        if (available == 0) {
            return 0;
        }
        int m_numRead = 0;
        try {
            m_numRead = is.read(buffer);
        } catch (IOException e) {
            return -2;
        }

        if (m_numRead > 0) {
            System.arraycopy(buffer, 0, bufferRead, 0, m_numRead);

        }
        return m_numRead;
    }

    @Override

    public int DisConnect() {
        // Closes the socket before the output stream. With no socket it does nothing and returns
        // 0.
        if (_socket == null)
            return 0;
        try {
            _socket.close();
        } catch (Exception e) {
            return -2;
        }
        try {
            os.close();
        } catch (Exception e) {

        }
        os = null;
        _socket = null;
        return 0;
    }

    @Override

    public void ResetInputStream() {
        if (is == null)
            return;
        try {
            // reset() throws when the stream has no mark, and that is ignored. The loop below then
            // drains what is available by receiving 255-byte blocks until Receive reports 0 or an
            // error.
            is.reset();
        } catch (IOException e) {

        }

        while (true) {
            byte[] bufferRead = new byte[255];
            int LenToRecv = bufferRead.length;
            int Recv = 0;
            Recv = Receive(bufferRead, LenToRecv);
            if (Recv <= 0)
                break;
        }
    }

}
