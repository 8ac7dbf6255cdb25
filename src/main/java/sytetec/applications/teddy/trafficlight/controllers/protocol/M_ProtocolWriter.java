/*
 * Builds controller protocol frames in an in-memory buffer. Callers write the STX start byte, then
 * payload values, then an optional checksum, then ETX. Payload values written with write go out
 * with the high bit set, so they stay apart from the low control bytes. CRC reads back what has
 * been written so far, so it must come after the payload and before ETX.
 */
package sytetec.applications.teddy.trafficlight.controllers.protocol;

import java.io.ByteArrayOutputStream;

public class M_ProtocolWriter {
	
	public final static int STX = 0x02;
	public final static int ETX = 0x03;
	public final static int EOB12 = 0xa;
	public final static int EOB14 = 0xc;
	public final static int EOB15 = 0xd;
	
	public final static int M_READ_TABLE_FULL = 0x20;
	public final static int M_WRITE_TABLE_FULL = 0x60;
	
	public final static int M_START_RECORDING = 0x59;
	public final static int M_START_RECORDING_RESPONSE = 0x19;
	public final static int M_END_RECORDING = 0x5a;
	public final static int M_END_RECORDING_RESPONSE = 0x1a;
	
	public final static int M_CURRENT_PLAN_QUERY = 0x11;
	public final static int M_CURRENT_TIME_QUERY = 0x12;
	public final static int M_CURRENT_SUBCONTROLLER_STATE_QUERY = 0x14;
	
	public final static int M_CURRENT_PRESENCE_DETECTORS = 0x30;
	public final static int M_CURRENT_COUNTING_DETECTORS = 0x32;
	
	public final static int M_ALARMS_QUERY = 0x34;
	public final static int M_BLOWN_LAMPS_ALARMS_QUERY = 0x35;
	public final static int M_DAMAGED_GROUP_ALARMS_QUERY = 0x36;
	public final static int M_INCOMPATIBILITY_ALARMS_QUERY = 0x37;
	public final static int M_CURRENT_STATUS_GROUPS_QUERY = 0x39;
	
	private ByteArrayOutputStream bos;

	public M_ProtocolWriter(){
		bos = new ByteArrayOutputStream();
	}
	
	public void write(int n){
		// Keeps the low seven bits and sets the high bit: 0x20 becomes 0xA0, and 200 (0xC8) keeps
		// 0x48 and becomes 0xC8 again.
		n = (n & 0x7f) + 0x80;	
		bos.write(n);
	}
	
	public void writeEOB(int n){
		// Keeps only the low seven bits with the high bit clear, the same range as the control
		// bytes.
		n = (n & 0x7f);
		bos.write(n);
	}
	
	public void write(int[] n){
		for(int i=0; i<n.length; i++){
			write(n[i]);
		}
	}
	
	public void STX(){
		bos.write(STX);
	}
	
	public void ETX(){
		bos.write(ETX);
	}
	
	public void CRC(){
		byte[] message = toByteArray();
		byte crc = 0x00;
		// Starts at index 1 to skip STX, and subtracts 0x80 from each byte before the XOR. For
		// STX, 0x81, 0xA0 this gives 0x01 ^ 0x20 = 0x21, which is written as 0xA1.
		for(int i=1; i<message.length; i++){
			byte data = (byte)(message[i]-0x80);
			crc = (byte)(crc ^ data);
		}
		bos.write((crc & 0x7f) + 0x80);
	}
	
	public void EOB12(){
		bos.write(EOB12);
	}
	
	public void EOB14(){
		bos.write(EOB14);
	}
	
	public void EOB15(){
		bos.write(EOB15);
	}
	
	public byte[] toByteArray(){
		return bos.toByteArray();
	}
	
	public int[] toIntegerArray(){
		byte[] message = bos.toByteArray();
		int[] value = new int[message.length];
		for(int i = 0; i<message.length; i++){
			// The mask undoes sign extension, so 0xA0 reads as 160 rather than -96.
			value[i] = message[i] & 0xff;
		}
		return value;
	}
	
}
