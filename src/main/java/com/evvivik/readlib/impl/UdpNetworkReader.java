/*
 * Sends and receives raw UDP datagrams through a multicast group behind the same Reader interface
 * and its int status codes. open() resolves the group, binds a MulticastSocket to the port, joins
 * the group and sets a one-second receive timeout. read() then blocks in receive and appends each
 * datagram at pos. write() sends one datagram to the group and port on a separate thread and waits
 * with no time limit. The socket and group fields are shared by all four methods, so open() has to
 * succeed before reads and writes.
 */
package com.evvivik.readlib.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class UdpNetworkReader implements com.evvivik.readlib.impl.Reader {
	private InetAddress group = null;
	private MulticastSocket socket = null;
	private DatagramPacket outdatagramPacket = null;
	private DatagramPacket indatagramPacket = null;
	private String host = "224.0.0.50"; // multicast group
	private int port = 9999;

	public UdpNetworkReader() {
	}

	public UdpNetworkReader(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	public int open() {
		// A reopen, e.g. by a read thread after a read error, closes the previous socket first.
		close();
		try {
			group = InetAddress.getByName(host);
			socket = new MulticastSocket(port);
			// In java.net, true turns off loopback of this socket's own multicast sends.
			socket.setLoopbackMode(true);
			socket.joinGroup(group);
			// A receive that gets nothing within 1000 ms throws, and read() maps that to 4.
			socket.setSoTimeout(1000);
		} catch (Exception e) {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			return 4;
		}
		return 0;
	}

	@Override
	public int close() {
		if (this.socket != null) {
			try {
				this.socket.leaveGroup(group);
			} catch (Exception e) {
				return 4;
			} finally {
				// The socket is closed and cleared even when leaveGroup fails, in which case the
				// return value is 4.
				this.socket.close();
				this.socket = null;
			}
		}
		return 0;
	}

	@Override
	public int read(byte[] buffer, AtomicInteger pos, int maxreadsize) {
		int ret;

		try {
			// A datagram longer than 1204 bytes is cut to this size by receive.
			byte[] reRouteByte = new byte[1204];
			indatagramPacket = new DatagramPacket(reRouteByte, reRouteByte.length);
			socket.receive(indatagramPacket);
			if (indatagramPacket.getLength() > 0) {
				System.arraycopy(indatagramPacket.getData(), 0, buffer, pos.get(), indatagramPacket.getLength());
				pos.addAndGet(indatagramPacket.getLength());
				ret = 0;
			} else {
				ret = 4;
			}
		} catch (Exception e) {
			// A SocketException, for example on a closed socket, gives 6. A receive timeout or a
			// missing socket falls to 4.
			if (e instanceof SocketException) {
				ret = 6;
			} else {
				ret = 4;
			}
		}

		return ret;
	}

	@Override
	public int write(byte[] buffer, int offset, int len) {
		if (group == null)
			return 4;
		if (socket == null)
			return 4;

		Callable<Integer> callable = new Callable<Integer>() {
			@Override
			public Integer call() {
				try {
					// For example, with offset 2 and len 5, bytes 2 to 6 of buffer go as one
					// datagram to the group on the configured port.
					outdatagramPacket = new DatagramPacket(buffer, offset, len, group, port);
					socket.send(outdatagramPacket);
				} catch (Exception e) {
					return 4;
				}
				return 0;
			}
		};

		// 开始发送命令
		FutureTask<Integer> ft = new FutureTask<Integer>(callable);
		Thread thread = new Thread(ft);
		thread.start();

		int ret;
		try {
			// 得到发送结果
			ret = ft.get();
		} catch (ExecutionException e) {
			e.printStackTrace();
			ret = 1;
		} catch (InterruptedException e) {
			e.printStackTrace();
			ret = 8;
		}

		return ret;
	}
}
