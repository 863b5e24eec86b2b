/*
 * Converts a number to and from the variable-length byte form in m_value, where m_len counts the
 * bytes in use. ParseDWordEBV fills an instance from a BufferPack one byte at a time, stopping at
 * the first byte without a continuation bit.
 */
package com.milerio.utility;

import com.milerio.transport.BufferPack;

// Extensible bit vector: 7 value bits per byte, high bit set while more bytes follow.
public class TypeEBV
{
	public byte[] m_value = new byte[9];
	public long m_len = 0;
	
	public void  FromDWord(long dw)
	{
		m_len = 1;
		m_value[0] = ((byte)(dw & 0x7F));

		// For 300 (0x12C), byte 0 becomes 0x2C|0x80 = 0xAC and byte 1 becomes 0x02, so m_len is 2.
		if (dw > 0x7F)
		{
			m_value[0] |= ((byte)(0x80));

			m_len = 2;
			dw >>= 7;
			m_value[1] = ((byte)(dw & 0x7F));
			if (dw > 0x7F)
			{
				m_value[1] |= ((byte)(0x80));

				m_len = 3;
				dw >>= 7;
				m_value[2] = ((byte)(dw & 0x7F));
				if (dw > 0x7F)
				{
					m_value[2] |= ((byte)(0x80));

					m_len = 4;
					dw >>= 7;
					m_value[3] = ((byte)(dw & 0x7F));
					if (dw > 0x7F)
					{
						m_value[3] |= ((byte)(0x80));

						m_len = 5;
						dw >>= 7;
						// The fifth byte keeps only 4 bits, so only the low 32 bits (4×7 + 4)
						// survive, and higher bits of dw are dropped.
						m_value[4] = ((byte)(dw & 0xF));
					}
				}
			}
		}
	}

	public long  ToDWord()
	{
		long dw = m_value[0] & 0x7F;
		if ((m_value[0] & 0x80) == 0)
		{
			return dw;
		}

		// Each group is masked after the shift so that a sign-extended negative byte cannot set
		// bits outside its 7-bit slot.
		dw |= ((((long)m_value[1]) & 0x7F) << 7) & 0x03F80;
		if ((m_value[1] & 0x80) == 0)
		{
			return dw;
		}

		dw |= ((((long)m_value[2]) & 0x7F) << 14) & 0x01FC000;
		if ((m_value[2] & 0x80) == 0)
		{
			return dw;
		}

		dw |= ((((long)m_value[3]) & 0x7F) << 21) & 0xFE00000;
		if ((m_value[3] & 0x80) == 0)
		{
			return dw;
		}

		// The fifth byte contributes only its low four bits, and its high bit is not checked.
		dw |= ((((long)m_value[4]) & 0x0F) << 28) & 0xF0000000;
		return dw;
	}


	public static boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv)
	{
		byte val;
		// Returns false if the buffer runs out before the last byte, leaving ebv with the bytes
		// read so far and m_len counting them. At most five bytes are read.
		if (pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[0] = val;
		ebv.m_len = 1;
		if ((val & 0x80) == 0)
			return true;

		if (pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[1] = val;
		ebv.m_len = 2;
		if ((val & 0x80) == 0)
			return true;

		if (pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[2] = val;
		ebv.m_len = 3;
		if ((val & 0x80) == 0)
			return true;

		if (pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[3] = val;
		ebv.m_len = 4;
		if ((val & 0x80) == 0)
			return true;

		if (pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[4] = val;
		ebv.m_len = 5;
		return true;
	}
}
