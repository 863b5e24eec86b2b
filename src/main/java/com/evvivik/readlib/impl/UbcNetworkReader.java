package com.evvivik.readlib.impl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class UbcNetworkReader implements com.evvivik.readlib.impl.Reader {

	private DatagramSocket socket;
	private DatagramPacket outdatagramPacket = null;
	private DatagramPacket indatagramPacket = null;
	private String host = "255.255.255.255";
	private int port = 6010;
	private DatagramSocket receSocket;

	
	@Override
	public int open() {
		try {
			socket = new DatagramSocket(port);
			socket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
			return 4;
		}
		return 0;
	}

	@Override
	public int close() {
		if (this.socket != null) {
			try {
				this.socket.close();
			} catch (Exception e) {
				return 4;
			}
			this.socket = null;
		}
		return 0;
	}

	@Override
	public int read(byte[] buffer, AtomicInteger pos, int maxreadsize) {
		int ret;

		try {
			byte[] reRouteByte = new byte[1204];
			indatagramPacket = new DatagramPacket(reRouteByte, reRouteByte.length);
			socket.receive(indatagramPacket);
			if (indatagramPacket.getLength() > 0) {
				InetAddress address = indatagramPacket.getAddress();
				if (address.equals(getHostIP())) {
					ret = 6;
				} else {
					System.arraycopy(indatagramPacket.getData(), 0, buffer, pos.get(), indatagramPacket.getLength());
					pos.addAndGet(indatagramPacket.getLength());
					ret = 0;
				}
			} else {
				ret = 4;
			}
		} catch (Exception e) {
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
		Callable<Integer> callable = new Callable<Integer>() {
			@Override
			public Integer call() {
				try {
					outdatagramPacket = new DatagramPacket(buffer, offset, len, InetAddress.getByName(host), port);
					socket.send(outdatagramPacket);

				} catch (Exception e) {
					return 4;
				}
				return 0;
			}
		};

		FutureTask<Integer> ft = new FutureTask<Integer>(callable);
		Thread thread = new Thread(ft);
		thread.start();

		int ret;
		try {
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

	public InetAddress getHostIP() {

		InetAddress result = null;
		try {
			for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements();) {
				NetworkInterface ni = nis.nextElement();
				for (Enumeration<InetAddress> ias = ni.getInetAddresses(); ias.hasMoreElements();) {
					InetAddress ia = ias.nextElement();
					if (ia instanceof Inet6Address) {
						continue;// skip ipv6
					}
					String ip = ia.getHostAddress();
					// 过滤掉127.0.0.1
					if (!"127.0.0.1".equals(ip)) {
						result = ia;
						break;
					}
				}
			}
		} catch (SocketException e) {
		}
		return result;
	}
}
