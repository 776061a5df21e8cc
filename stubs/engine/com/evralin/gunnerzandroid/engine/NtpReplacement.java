/*
 * Replacement for the NTP pool (pool.ntp.org, pointed here by stubs/hosts): an SNTP server on UDP
 * 127.0.0.1:123 that answers with this machine's clock.
 */
package com.evralin.gunnerzandroid.engine;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class NtpReplacement
{
	private static DatagramSocket sSocket;

	public static synchronized void start() throws Exception
	{
		if (sSocket != null)
		{
			return;
		}
		sSocket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
		Thread Server = new Thread(() ->
		{
			while (true)
			{
				try
				{
					DatagramPacket Request = new DatagramPacket(new byte[48], 48);
					sSocket.receive(Request);
					long ReceivedAt = System.currentTimeMillis();
					// Unlike a real stratum-1 server's reply, root delay, dispersion, reference
					// identifier and reference timestamp stay zero here.
					ByteBuffer Reply = ByteBuffer.allocate(48);
					Reply.put(0, (byte) 0x1c); // version 3, server mode
					Reply.put(1, (byte) 1); // stratum 1
					Reply.putLong(24, ByteBuffer.wrap(Request.getData()).getLong(40));
					Reply.putLong(32, ShadowSntpClient.toNtp(ReceivedAt));
					Reply.putLong(40, ShadowSntpClient.toNtp(System.currentTimeMillis()));
					sSocket.send(new DatagramPacket(Reply.array(), 48, Request.getSocketAddress()));
				}
				catch (Exception e)
				{
					System.err.println("NTP replacement: " + e);
				}
			}
		}, "ntp-replacement");
		Server.setDaemon(true);
		Server.start();
	}
}
