/*
 * Holds one protocol frame as unsigned int values and reads it forward with a single cursor. The
 * reads take little-endian values (readShort, readInt) or big-endian values (the High variants).
 * readFully and toString do not move the cursor, and reset returns it to the start.
 * M_ControllerRealtime builds each reply with setData, and the analyser then reads it.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import art.library.utils.common.ArrayUtils;

public class M_Message 
	{
	private int[] data;
	/**
	 * Index of the next element to read. It only grows, except through reset.
	 */
	private int   pointer = 0;

	//-----------------------------------------------------------------------------------------------------------
	public void setData(byte[] input)
		{
		data = new int[input.length];
		// Bytes are kept unsigned, so 0x80 to 0xFF are stored as 128 to 255.
		for(int i = 0;i < data.length;i++){data[i] = input[i] & 0xFF;}
		}

	//-----------------------------------------------------------------------------------------------------------
	public void setData(int[] input)
		{
		data = new int[input.length];
		// Copies values as they are, so a one-byte reply built from an int such as ACK keeps its
		// value.
		for(int i = 0;i < data.length;i++){data[i] = input[i];}
		}

	//-----------------------------------------------------------------------------------------------------------
	public void reset()
		{
		pointer = 0;
		}
	
	//-----------------------------------------------------------------------------------------------------------
	public int length()
		{
		return data.length;
		}

	//-----------------------------------------------------------------------------------------------------------
	public int readByte() throws Exception
		{
		return data[pointer++];
		}

	//-----------------------------------------------------------------------------------------------------------
	public int readShort() throws Exception
		{
		// Java evaluates operands left to right, so the first byte is the low byte: 0x34, 0x12
		// gives 0x1234.
		return readByte() + (readByte() << 8);
		}

	//-----------------------------------------------------------------------------------------------------------
	public int readShortHigh() throws Exception
		{
		// The first byte is the high byte: 0x12, 0x34 gives 0x1234.
		return (readByte() << 8) + readByte();
		}

	//-----------------------------------------------------------------------------------------------------------
	public int readInt() throws Exception
		{
		// Little-endian over four bytes; a top byte of 0x80 or more makes the int negative.
		return readByte() + (readByte() << 8) + (readByte() << 16) + (readByte() << 24);
		}

	//-----------------------------------------------------------------------------------------------------------
	public int readIntHigh() throws Exception
		{
		return (readByte() << 24) + (readByte() << 16) + (readByte() << 8) + readByte();
		}

	//-----------------------------------------------------------------------------------------------------------
	public int[] readFully() throws Exception
		{
		// Returns everything from the cursor to the end without moving the cursor.
		int[] resultado = new int[data.length - pointer];
		System.arraycopy(data, pointer, resultado, 0, resultado.length);
		return resultado;
		}
	//-----------------------------------------------------------------------------------------------------------
	public int[] readIntArray(int count) throws Exception
		{
		int[] resultado = new int[count];
		// Copies count values and moves the cursor past them; if count is more than what remains,
		// arraycopy throws.
		System.arraycopy(data, pointer, resultado, 0, resultado.length);
		pointer += count;
		return resultado;
		}
	//-----------------------------------------------------------------------------------------------------------
	public boolean eof()
		{
		// True once the cursor reaches the last element, not past it. With 5 elements, eof is true
		// when pointer is 4.
		return pointer >= data.length - 1;
		}

	//-----------------------------------------------------------------------------------------------------------
	public byte[] toByteArray()
		{
		return ArrayUtils.toByteArray(data);
		}
	
	//-----------------------------------------------------------------------------------------------------------
	public String toString()
		{
		String result = "";

		try
			{
			for(int i = 0;i < data.length;i++)
				{
				// Gives two hex digits and a space per value, so {2, 255} becomes "02 FF ".
				String svalue = String.format("%02X", (data[i]) & 0xFF);
				result += svalue + " ";
				}
			}
		catch(Exception e){}
		
		return result;
		}
	}
