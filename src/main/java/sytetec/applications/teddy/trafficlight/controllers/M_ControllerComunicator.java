/*
 * Exchanges a controller's configuration tables over a TCP socket, using a byte protocol built by
 * M_ProtocolConstructor and checked by M_ProtocolAnalyser. readAllTables reads the controller
 * tables and then the tables of each subcontroller found, joins their bytes and passes them to
 * M_ControllerReader. writeAllTables opens a recording session, writes each table and waits for
 * its ACK, then ends the recording. Every exchange goes through read, which sends a command (if
 * there is one) and receives one message. When Teddy.useCRC is false and no socket was given, each
 * full read or write uses its own connection. run is empty, so starting this thread does no work.
 */
package sytetec.applications.teddy.trafficlight.controllers;

import sytetec.applications.Teddy;
import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolAnalyser;
import sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolConstructor;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;
import art.library.model.devices.colors.controller.M.tables.M_ControllerWriter;
import art.library.model.devices.colors.controller.M.tables.M_TableWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class M_ControllerComunicator extends Thread {

	/**
	 * Version 3 adds tables 71 to 74 to both the full read and the full write.
	 */
	private int 								version = 2;
	private String 								ip = "";
	private int 								port = 0;

	private java.net.Socket						socket = null;
	private InputStream							is = null;
	private OutputStream						os = null;

	/**
	 * connect returns at once while this is true.
	 */
	private boolean								connected = false;
	// A socket handed to the constructor belongs to the caller: it is used as it is, never closed.
	private boolean								givenSocket = false;

	/**
	 * Only stores the address; the socket is opened later by connect.
	 */
	public M_ControllerComunicator(String ip, int port, int version) {
		this.ip = ip;
		this.port = port;
		this.version = version;
	}

	/**
	 * Wraps a socket that is already open. It is marked connected so that connect() never replaces
	 * it, and given so that no read or write closes it.
	 */
	public M_ControllerComunicator(java.net.Socket socket) {
		this.socket = socket;
		this.givenSocket = true;
		try {
			// Each step is guarded on its own, so a failed timeout setting still lets the streams
			// be taken. Reads wait 15 s, the same as in connect.
			this.socket.setSoTimeout(15000);
		} catch (Exception ex) {}
		try {
			is = socket.getInputStream();
		} catch (Exception ex) {}
		try {
			os = socket.getOutputStream();
		} catch (Exception ex) {}
		connected = true;
	}

	/**
	 * Empty: starting the thread does nothing, and callers use the table methods directly.
	 */
	public void run() {
		
	}

	/**
	 * Read all controller tables
	 * @return
	 * @throws Exception
	 */
	public M_ControllerConfiguration readAllTables() throws Exception {
		try {
			// Without useCRC, each full read or write opens a fresh connection, and the finally
			// block closes it. With useCRC, or a given socket, the current socket is reused.
			if (!Teddy.useCRC && !givenSocket) {
				disconnect(2);
				connect();
			}

			//
			// Read controller tables
			//
			List<Byte>						lTableData = new ArrayList<Byte>();

			// Tables 1–9 and 65–69 of controller 0 are read in this order, and their bytes are
			// appended in the same order. This is the byte stream that M_ControllerReader.load
			// receives. Any failure here ends the whole read.
			lTableData.addAll(readTable(0, 1));
			lTableData.addAll(readTable(0, 2));
			lTableData.addAll(readTable(0, 3));
			lTableData.addAll(readTable(0, 4));
			lTableData.addAll(readTable(0, 5));
			lTableData.addAll(readTable(0, 6));
			lTableData.addAll(readTable(0, 7));
			lTableData.addAll(readTable(0, 8));
			lTableData.addAll(readTable(0, 9));
			lTableData.addAll(readTable(0, 65));
			lTableData.addAll(readTable(0, 66));
			lTableData.addAll(readTable(0, 67));
			lTableData.addAll(readTable(0, 68));
			lTableData.addAll(readTable(0, 69));
			// A failure on any of tables 71–74 is skipped, and the read goes on without that
			// table's bytes.
			if (version == 3) {
				try {
					lTableData.addAll(readTable(0, 71));
				} catch (Exception ex) {}
				try {
					lTableData.addAll(readTable(0, 72));
				} catch (Exception ex) {}
				try {
					lTableData.addAll(readTable(0, 73));
				} catch (Exception ex) {}
				try {
					lTableData.addAll(readTable(0, 74));
				} catch (Exception ex) {}
			}

			//
			// Read subcontroller tables
			//
			int numberSubcontrollers = 0;
			// Table 15 is probed for subcontrollers 1 to 4; a reply longer than 5 bytes counts as
			// present. The loops below read subcontrollers 1 to numberSubcontrollers. For example,
			// if 1 and 2 reply, tables 16–28 are read for 1 and 2: all table 16 replies first,
			// then all table 17, and so on.
			for (int i = 0; i < 4; i++) {
				List<Byte> lbytes = readTable(i + 1, 15);
				if (lbytes.size() > 5) {
					lTableData.addAll(lbytes);
					numberSubcontrollers++;
				}
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 16));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 17));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 18));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 19));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 20));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 21));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 22));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 23));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 24));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 25));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 26));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 27));
			}
			for (int i = 0; i < numberSubcontrollers; i++) {
				lTableData.addAll(readTable(i + 1, 28));
			}
			// The first failing table 70 read stops the remaining table 70 reads, but the result
			// is still built.
			try {
				for (int i = 0; i < numberSubcontrollers; i++) {
					lTableData.addAll(readTable(i + 1, 70));
				}
			} catch (Exception ex) {}

			//
			// Load controller reader
			//
			byte []result = new byte[lTableData.size()];
			// Unboxes the collected bytes into the array that the reader expects.
			for (int i = 0; i < result.length; i++) {
				result[i] = lTableData.get(i).byteValue();
			}

			M_ControllerReader			m_controllerReader = new M_ControllerReader();
			return m_controllerReader.load(result);
	
		} catch (Exception ex) {
			// The error is printed and rethrown; the finally block still closes a per-call
			// connection.
			ex.printStackTrace();
			throw ex;
		} finally {
			if (!Teddy.useCRC && !givenSocket) {
				disconnect(3);
			}
		}
	}

	/**
	 * Read a controller table
	 * @param controller
	 * @param tableCode
	 * @return
	 * @throws Exception
	 */
	public List<Byte> readTable(int controller, int tableCode) throws Exception {
		// The request is sent once. Any later message that is not the reply for this controller
		// and table is dropped, and the next one is received. The loop is left only by returning
		// or by an exception from read, such as the timeout.
		byte []command = M_ProtocolConstructor.readTableMessage(controller, tableCode);
		M_Message response = read(command);
		boolean salir = false;
		while (!salir) {
			if (M_ProtocolAnalyser.isReadTableMessage(response, controller, tableCode)) {
				return M_ProtocolAnalyser.analyseReadTable(response, tableCode);
			} else {
				response = read(new byte[0]);
			}
		}
		throw new Exception("Error reading table " + controller + " - " + tableCode);
	}

	/**
	 * Write all controller tables
	 * @param controllerConfiguration
	 * @throws Exception
	 */
	public void writeAllTables(M_ControllerConfiguration controllerConfiguration) throws Exception {
		try {
			if (!Teddy.useCRC && !givenSocket) {
				disconnect(4);
				connect();
			}

			//
			// Transmitir las tablas de controlador
			//
			startRecordingTables(controllerConfiguration);
			writeTable(0, controllerConfiguration, null, 1);
			writeTable(0, controllerConfiguration, null, 2);
			writeTable(0, controllerConfiguration, null, 3);
			writeTable(0, controllerConfiguration, null, 4);
			writeTable(0, controllerConfiguration, null, 5);
			writeTable(0, controllerConfiguration, null, 6);
			writeTable(0, controllerConfiguration, null, 7);
			writeTable(0, controllerConfiguration, null, 8);
			writeTable(0, controllerConfiguration, null, 9);
			writeTable(0, controllerConfiguration, null, 65);
			writeTable(0, controllerConfiguration, null, 66);
			writeTable(0, controllerConfiguration, null, 67);
			writeTable(0, controllerConfiguration, null, 68);
			writeTable(0, controllerConfiguration, null, 69);
			if (version == 3) {
				writeTable(0, controllerConfiguration, null, 71);
				writeTable(0, controllerConfiguration, null, 72);
				writeTable(0, controllerConfiguration, null, 73);
				writeTable(0, controllerConfiguration, null, 74);
			}

			//
			// Enviamos las tablas de Subcontrollador
			//
			int number = 0;
			Iterator<M_SubcontrollerConfiguration>		iteratorSubcontroller = controllerConfiguration.lsubcontroller.iterator();
			while (iteratorSubcontroller.hasNext()) {
				M_SubcontrollerConfiguration subcontrollerConfiguration = iteratorSubcontroller.next();
				// For each subcontroller, table 70 is written between tables 18 and 19.
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 15);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 16);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 17);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 18);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 70);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 19);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 20);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 21);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 22);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 23);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 24);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 25);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 26);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 27);
				writeTable(subcontrollerConfiguration.number, controllerConfiguration, subcontrollerConfiguration, 28);

				// Holds the number of the last subcontroller in list order.
				number = subcontrollerConfiguration.number;
			}

			//
			// Enviar las tablas vacias
			//
			if (number > 0) {
				number++;
				for (int i = number; i <= 4; i++) {
					writeEmptyTable(i, 15);
					writeEmptyTable(i, 16);
					writeEmptyTable(i, 17);
					writeEmptyTable(i, 18);
					writeEmptyTable(i, 19);
					writeEmptyTable(i, 20);
					writeEmptyTable(i, 21);
					writeEmptyTable(i, 22);
					writeEmptyTable(i, 23);
					writeEmptyTable(i, 24);
					writeEmptyTable(i, 25);
					writeEmptyTable(i, 26);
					writeEmptyTable(i, 27);
					writeEmptyTable(i, 28);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// This runs even after a failure, before the socket is closed. An exception thrown
			// here replaces the original one, and the socket is closed all the same. Without a
			// socket (connecting failed) there is no recording to end.
			try {
				if (socket != null) endRecordingTables(controllerConfiguration);
			} finally {
				if (!Teddy.useCRC && !givenSocket) {
					disconnect(5);
				}
			}
		}
	}

	/**
	 * Write a controller table
	 * @param controller
	 * @param controllerConfiguration
	 * @param subcontrollerConfiguration
	 * @param tableCode
	 * @throws Exception
	 */
	public void writeTable(int controller, M_ControllerConfiguration controllerConfiguration,
						   M_SubcontrollerConfiguration subcontrollerConfiguration, 
						   int tableCode) throws Exception {
		List<Byte> lTableContent = null;

		// A null subcontroller selects the controller-level table builder; otherwise the table is
		// built for that subcontroller.
		if (subcontrollerConfiguration == null) {
			lTableContent = M_ControllerWriter.getTableController(controllerConfiguration, tableCode);
		} else {
			lTableContent = M_ControllerWriter.getTableSubcontroller(controllerConfiguration, subcontrollerConfiguration, tableCode);
		}

		// An empty table content sends nothing and waits for no reply.
		if (lTableContent.size() > 0) {
			byte []command = M_ProtocolConstructor.writeTableMessage(controller, lTableContent);
			M_Message response = read(command);
			boolean salir = false;
			// Waits for an ACK. A NAK throws an error naming the table code, and any other message
			// is skipped.
			while (!salir) {
				if (M_ProtocolAnalyser.isACKMessage(response)) {
					salir = true;
				} else {
					if (M_ProtocolAnalyser.isNACKMessage(response)) {
						throw new Exception(Shared.getMessage("Error sending table %1 (nack)").replaceAll("%1", "" + tableCode));
					} else {
						response = read(new byte[0]);
					}
				}
			}
		}
	}

	/**
	 * Write empty subcontroller table
	 * @param controller
	 * @param tableCode
	 * @throws Exception
	 */
	public void writeEmptyTable(int controller, int tableCode) throws Exception {
		// Builds a minimal frame of STX, controller, table code, EOB12 and ETX. It is wrapped by
		// writeTableMessage like a full table, and the same ACK/NAK wait follows.
		List<Byte>				lTableContent = new ArrayList<Byte>();
		M_TableWriter			writer = new M_TableWriter(); 

		writer.STX();
		writer.write(controller);
		writer.write(tableCode);
		writer.EOB12();
		writer.ETX();
		byte []content = writer.toByteArray();
		for (int i = 0; i < content.length; i++) {
			lTableContent.add(new Byte(content[i]));
		}

		byte []command = M_ProtocolConstructor.writeTableMessage(controller, lTableContent);
		M_Message response = read(command);
		boolean salir = false;
		while (!salir) {
			if (M_ProtocolAnalyser.isACKMessage(response)) {
				salir = true;
			} else {
				if (M_ProtocolAnalyser.isNACKMessage(response)) {
					throw new Exception(Shared.getMessage("Error sending table %1 (nack)").replaceAll("%1", "" + tableCode));
				} else {
					response = read(new byte[0]);
				}
			}
		}
	}

	private void startRecordingTables(M_ControllerConfiguration controllerConfiguration) throws Exception {
		// The request carries the configuration code and the controller number from the
		// configuration's propietary part.
		byte []command = M_ProtocolConstructor.startRecordingTablesMessage(0, controllerConfiguration.propietary.configurationCode, controllerConfiguration.propietary.controllerNumber);
		M_Message response = read(command);
		boolean salir = false;
		while (!salir) {
			if (M_ProtocolAnalyser.isStartRecordingResponse(response)) {
				salir = true;
			} else {
				if (M_ProtocolAnalyser.isNACKMessage(response)) {
					throw new Exception(Shared.getMessage("Error starting recording (nack)"));
				} else {
					response = read(new byte[0]);
				}
			}
		}
	}

	private void endRecordingTables(M_ControllerConfiguration controllerConfiguration) throws Exception {
		byte []command = M_ProtocolConstructor.endRecordingTablesMessage(0);
		// The end-of-recording reply may take longer than other replies, so the timeout is raised
		// to 60 s. The socket keeps this timeout afterwards.
		socket.setSoTimeout(60 * 1000);
		M_Message response = read(command);
		boolean salir = false;
		while (!salir) {
			if (M_ProtocolAnalyser.isEndRecordingResponse(response)) {
				// The reply is passed to analyseEndRecordingResponse before the loop ends; an
				// exception from it leaves this method.
				M_ProtocolAnalyser.analyseEndRecordingResponse(response);
				salir = true;
			} else {
				if (M_ProtocolAnalyser.isNACKMessage(response)) {
					throw new Exception(Shared.getMessage("End recording response is NACK"));
				} else {
					response = read(new byte[0]);
				}
			}
		}
	}

	private void connect() throws Exception {
		try {
			// Returns early if already connected, or if an existing socket reports that it is
			// connected.
			if (connected) return;
			if (socket != null) {
				if (socket.isConnected()) {
					return;
				}
			}
			
			// SOCKET
			socket = new java.net.Socket(ip, port);
			socket.setSoTimeout(15000);
			is = socket.getInputStream();
			os = socket.getOutputStream();
			connected = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Clears the fields and rethrows, so the caller sees the failure and no half-open
			// socket is kept.
			disconnect(1);
			throw ex;
		}
			
	}

	private void disconnect(int step) {
		// Each close is guarded on its own, so a null or failing stream does not stop the others
		// from closing.
		try { is.close(); } catch (Exception ex) {}
		try { os.close(); } catch (Exception ex) {}
		try { socket.close(); } catch (Exception ex) {}
		is = null;
		os = null;
		socket = null;
		connected = false;
	}

	private M_Message read(byte []command) throws Exception {
		try {
			// An empty command only receives, which the reply loops use to take the next message.
			if (command.length > 0) {
				send(command);
			}
			return receive();
		} catch (Exception ex) {
			throw ex;
		}
	}

	private void send(byte []command) throws Exception {
		// Writes through the socket's own output stream, not through the os field.
		socket.getOutputStream().write(command);
		socket.getOutputStream().flush();
	}

	private M_Message receive() throws Exception {
		boolean salir = false;
		int res = 0;
		byte []trama = null;
		int longitud = 0;
		
		try {
			// Zero bytes are skipped with 10 ms pauses. Each read blocks up to the socket timeout,
			// and a timeout exception passes up to the caller.
			while ((res = is.read()) == 0) {
				sleep(10);
			}

			// The byte range '0'..'?' covers 0x30 to 0x3F. A byte such as '5' is returned as a
			// one-value message, with no frame read.
			if (res != -1) {
				// Single-byte responses: ACK, NAK or a character in '0'..'?'
				if ((res == M_ProtocolAnalyser.ACK) ||
					(res == M_ProtocolAnalyser.NACK) ||
					(res >= '0') && (res <= '?')) {
					M_Message			message = new M_Message();
					message.setData(new int[]{res});
					return message;
				}
				int apuntador = 0;
				// Any other first byte starts a frame. The frame is read byte by byte up to and
				// including ETX, with room for at most 4096 bytes.
				trama = new byte[4096];
				trama[apuntador] = (byte) res;
				apuntador++;
				while (res != M_ProtocolAnalyser.ETX) {
					res = is.read();
					// If the stream ends inside a frame, res stays -1. The partial frame is then
					// dropped and reported as a timeout below.
					if (res == -1) {
						break;
					}
					if (apuntador >= trama.length) {
						// Nothing is stored past the buffer, and the error ends the exchange
						// instead.
						throw new Exception("Frame exceeds " + trama.length + " bytes");
					}
					trama[apuntador] = (byte) res;
					apuntador++;
				}
				longitud = apuntador;
			}
			
		} catch (Exception e) {
			throw e;
		}
		
		// Also covers a stream that ends before the first byte.
		if (res == -1) {
			throw new Exception(Shared.getMessage("Timeout Error"));
		}
		// Trims the buffer to the bytes read, with ETX kept as the last byte.
		byte []resultado = new byte[longitud];
		System.arraycopy(trama, 0, resultado, 0, longitud);
		M_Message			message = new M_Message();
		message.setData(resultado);
		return message;
	}

}
