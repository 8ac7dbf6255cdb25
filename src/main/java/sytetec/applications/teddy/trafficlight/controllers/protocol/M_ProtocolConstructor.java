package sytetec.applications.teddy.trafficlight.controllers.protocol;

import sytetec.applications.Teddy;

import java.util.List;

public class M_ProtocolConstructor {
	
	public M_ProtocolConstructor(){
		
	}
	
	/**
	 * Generate a byte array for the read-full-table message
	 * @param controllerCode Controller code
	 * @param tableCode Table code
	 * @return byte[] Message
	 */
	public static byte[] readTableMessage(int controllerCode, int tableCode){
		// Every message here is framed the same way: STX, the address byte, the command, any
		// arguments, a CRC only when Teddy.useCRC is set, then ETX. The flag is read on every
		// call.
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_READ_TABLE_FULL);
		writer.write(tableCode);
		// CRC must come after the payload and before ETX, because it checksums whatever the writer
		// already holds.
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for the write-full-table message
	 * @param controllerCode Controller code
	 * @param lTableContent List&lt;Byte&gt; Table
	 * @return byte[] Message
	 */
	public static byte[] writeTableMessage(int controllerCode, List<Byte> lTableContent){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		// Only element 1 is written before the command byte, as the address. Element 0 is never
		// written, and a list with fewer than two elements throws IndexOutOfBoundsException here.
		int i = 1;
		for(i=1; i<2; i++){
			writer.write(lTableContent.get(i));
		}
		writer.write(M_ProtocolWriter.M_WRITE_TABLE_FULL);
		// The body runs from index 2 up to size-2, so the last element is not written. For
		// example, a 10-element list sends indexes 2 through 8.
		for(; i<lTableContent.size() - 1; i++){
			int value = lTableContent.get(i);
			// Byte elements lie in -128..127, so only negative ones take this branch, and write()
			// keeps their high bit: (byte)0x85 goes out as 0x85. Non-negative values go through
			// writeEOB with bit 7 clear, so 0x0a stays 0x0a.
			if(value>=128 | value < 0){
				writer.write(value);
			}else{
				writer.writeEOB(value);
			}
		}
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for starting recording tables
	 * @param controllerCode Controller code
	 * @param communicationsPassword String Password for recording
	 * @param controllerNumber String Controller number
	 * @return byte[] Message
	 */
	public static byte[] startRecordingTablesMessage(int controllerCode, String communicationsPassword, String controllerNumber){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_START_RECORDING);
		// The password is left-padded with '0' to 12 characters, so "1234" becomes "000000001234".
		// A longer one is sent whole, not cut. Each char keeps only its low 7 bits plus bit 7, so
		// '1' (0x31) goes out as 0xB1.
		if(communicationsPassword.length()<12){
			for(int i=0; i<12-communicationsPassword.length(); i++){
				writer.write('0');
			}
		}
		for(int i=0; i<communicationsPassword.length(); i++){
			writer.write(communicationsPassword.charAt(i));
		}
		// The controller number is left-padded with '0' to 6 characters, so "7" becomes "000007".
		// A longer one is sent whole.
		if(controllerNumber.length()<6){
			for(int i=0; i<6-controllerNumber.length(); i++){
				writer.write('0');
			}
		}
		for(int i=0; i<controllerNumber.length(); i++){
			writer.write(controllerNumber.charAt(i));
		}
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for ending recording tables
	 * @return byte[] Message
	 */
	public static byte[] endRecordingTablesMessage(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_END_RECORDING);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the current plan
	 * @param subcontrollerCode Subcontroller code
	 * @return byte[] Message
	 */
	public static byte[] getCurrentPlan(int subcontrollerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		// Here the subcontroller code is the address byte, as in getCurrentState.
		writer.write(subcontrollerCode);
		writer.write(M_ProtocolWriter.M_CURRENT_PLAN_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the current alarms
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getAlarms(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_ALARMS_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the blown lamps alarms
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getBlownLampsAlarms(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_BLOWN_LAMPS_ALARMS_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the damaged group alarms
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getDamagedGroupAlarms(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_DAMAGED_GROUP_ALARMS_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the incompatibility alarms
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getIncompatibilityAlarms(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_INCOMPATIBILITY_ALARMS_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the current time
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getCurrentTime(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_CURRENT_TIME_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}

	/**
	 * Generate a byte array for querying the current state of the groups
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getCurrentStatusGroups(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_CURRENT_STATUS_GROUPS_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the current subcontroller state
	 * @return byte[] Message
	 */
	public static byte[] getCurrentState(int subcontrollerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(subcontrollerCode);
		writer.write(M_ProtocolWriter.M_CURRENT_SUBCONTROLLER_STATE_QUERY);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the current presence detectors
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getCurrentPresenceDetectors(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_CURRENT_PRESENCE_DETECTORS);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	/**
	 * Generate a byte array for querying the current counting detectors
	 * @param controllerCode Controller code
	 * @return byte[] Message
	 */
	public static byte[] getCurrentCountingDetectors(int controllerCode){
		M_ProtocolWriter writer = new M_ProtocolWriter();
		writer.STX();
		writer.write(controllerCode);
		writer.write(M_ProtocolWriter.M_CURRENT_COUNTING_DETECTORS);
		if(Teddy.useCRC){
			writer.CRC();
		}
		writer.ETX();
		
		return writer.toByteArray();
	}
	
	
}
