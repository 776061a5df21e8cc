/*
 * Stand-in for android.net.SntpClient.requestTime(String, int) as the Android releases of the code's
 * era had it (SDK 35's only logs and returns false): a real SNTP request to the host on UDP port 123.
 */
package com.evralin.gunnerzandroid.engine;

import android.net.SntpClient;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

@Implements(SntpClient.class)
public class ShadowSntpClient
{
	/** Seconds from 1900 (NTP's era) to 1970 (Java's). */
	static final long OFFSET_1900_TO_1970 = 2208988800L;
	private long mNtpTime;
	private long mNtpTimeReference;

	@Implementation
	public boolean requestTime(String host, int timeout)
	{
		try (DatagramSocket Socket = new DatagramSocket())
		{
			Socket.setSoTimeout(timeout);
			byte[] Packet = new byte[48];
			Packet[0] = 0x1b; // version 3, client mode
			long SentAt = System.currentTimeMillis();
			long SentRealtime = SystemClock.elapsedRealtime();
			ByteBuffer.wrap(Packet).putLong(40, toNtp(SentAt));
			Socket.send(new DatagramPacket(Packet, Packet.length, InetAddress.getByName(host), 123));
			DatagramPacket Answer = new DatagramPacket(new byte[48], 48);
			Socket.receive(Answer);
			long ReceivedRealtime = SentRealtime + (System.currentTimeMillis() - SentAt);
			ByteBuffer Reply = ByteBuffer.wrap(Answer.getData());
			if ((Reply.get(0) & 0x7) != 4 || Reply.get(1) == 0)
			{
				return false;
			}
			long Originate = fromNtp(Reply.getLong(24));
			long Received = fromNtp(Reply.getLong(32));
			long Transmit = fromNtp(Reply.getLong(40));
			long ResponseAt = SentAt + (ReceivedRealtime - SentRealtime);
			// clock offset = ((T2 - T1) + (T3 - T4)) / 2
			long Offset = ((Received - Originate) + (Transmit - ResponseAt)) / 2;
			mNtpTime = ResponseAt + Offset;
			mNtpTimeReference = ReceivedRealtime;
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	@Implementation
	public long getNtpTime()
	{
		return mNtpTime;
	}

	@Implementation
	public long getNtpTimeReference()
	{
		return mNtpTimeReference;
	}

	static long toNtp(long Millis)
	{
		long Seconds = Millis / 1000 + OFFSET_1900_TO_1970;
		return (Seconds << 32) | ((Millis % 1000) * 0x100000000L / 1000);
	}

	static long fromNtp(long Timestamp)
	{
		return ((Timestamp >>> 32) - OFFSET_1900_TO_1970) * 1000 + ((Timestamp & 0xffffffffL) * 1000 >>> 32);
	}
}
