// Stand-in for a traffic-light controller (a device, not rebuilt): the M protocol, the ITC text port and log lines on 127.0.0.1.
package standins.controller;

import sytetec.applications.teddy.configuration.Configuration;

import static sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolAnalyser.ACK;
import static sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolAnalyser.NACK;
import static sytetec.applications.teddy.trafficlight.controllers.protocol.M_ProtocolWriter.*;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Link;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.model.devices.colors.controller.M.tables.M_ControllerReader;
import art.library.utils.resources.Resources;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage: ControllerStandIn [-config FILE] [-crc] [-teddy TEDDY_JSON]. FILE (.teddy or .tbl) gives the
 * tables it starts with; "Send configuration" replaces them. With -crc it reads and writes a CRC byte
 * in each frame and refuses ITC logins, as a controller whose ITC port Teddy can't open. The ports
 * are those of Teddy's configuration (TEDDY_JSON, else the one Teddy ships).
 */
public class ControllerStandIn {
	public static final String ITC_PASSWORD = "PASSWORD_PLACEHOLDER";

	private final boolean crc;
	private Map<Integer, byte[]> tables = new TreeMap<>(); // (address << 8 | table) -> 80|table, body
	private Map<Integer, byte[]> recording = null;
	private M_ControllerConfiguration configuration = new M_ControllerConfiguration();
	private final ServerSocket[] servers = new ServerSocket[3];
	private volatile int colorsMode = 2; // 0 off, 1 flashing, 2 colours
	private volatile boolean lampsOn = true;

	public ControllerStandIn(File file, boolean crc) throws Exception {
		this.crc = crc;
		if (file != null)
			setTables(M_ControllerReader.load(file).getTblInformation(), tables);
		configuration = readConfiguration(tables);
	}

	public static void main(String[] args) throws Exception {
		String file = null, teddy = null;
		boolean crc = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-config")) file = args[++i];
			else if (args[i].equals("-teddy")) teddy = args[++i];
			else if (args[i].equals("-crc")) crc = true;
		}
		Configuration configuration = (Configuration) (teddy != null
				? Serialization.deserialize(Configuration.class, new File(teddy))
				: Serialization.deserialize(Configuration.class, Resources.getResourceStream("data/sytetec.applications.teddy.json")));
		new ControllerStandIn(file == null ? null : new File(file), crc).start(configuration.portM, configuration.portITC, configuration.portLogger);
		System.out.println("Controller stand-in on 127.0.0.1: M " + configuration.portM + ", ITC " + configuration.portITC + ", logger " + configuration.portLogger + (crc ? ", CRC" : ""));
		Thread.currentThread().join(); // its server threads are daemons: serve until killed
	}

	public void start(int portM, int portITC, int portLogger) throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		servers[0] = new ServerSocket(portM, 50, local);
		servers[1] = new ServerSocket(portITC, 50, local);
		servers[2] = new ServerSocket(portLogger, 50, local);
		for (int i = 0; i < servers.length; i++) {
			final int kind = i;
			thread(() -> {
				while (!servers[kind].isClosed()) {
					Socket socket = servers[kind].accept();
					thread(() -> {
						try (Socket s = socket) {
							if (kind == 0) serveM(s);
							else if (kind == 1) serveITC(s);
							else serveLogger(s);
						}
					});
				}
			});
		}
	}

	public void stop() throws Exception {
		for (ServerSocket server : servers)
			if (server != null) server.close();
	}

	public synchronized M_ControllerConfiguration getConfiguration() {
		return configuration;
	}

	public String getState() {
		return (colorsMode == 0 ? "off" : colorsMode == 1 ? "flashing" : "colours") + ", lamps " + (lampsOn ? "on" : "off");
	}

	private interface Job { void run() throws Exception; }

	private static void thread(Job job) {
		Thread thread = new Thread(() -> { try { job.run(); } catch (Exception e) { } });
		thread.setDaemon(true);
		thread.start();
	}

	// Tables ///////////////////////////////////////////////////////////////////////////////////

	/** Splits units 02, 80|address, 80|table, body, 03 into the map. */
	private static void setTables(byte[] units, Map<Integer, byte[]> map) {
		for (int i = 0; i < units.length; i++) {
			if (units[i] != STX) continue;
			int end = i + 1;
			while (units[end] != ETX) end++;
			byte[] unit = new byte[end - i - 2];
			System.arraycopy(units, i + 2, unit, 0, unit.length);
			map.put(((units[i + 1] & 0x7f) << 8) | (units[i + 2] & 0x7f), unit);
			i = end;
		}
	}

	private static M_ControllerConfiguration readConfiguration(Map<Integer, byte[]> map) throws Exception {
		if (map.isEmpty()) return new M_ControllerConfiguration();
		ByteArrayOutputStream units = new ByteArrayOutputStream();
		for (Map.Entry<Integer, byte[]> entry : map.entrySet()) {
			units.write(STX);
			units.write(0x80 | (entry.getKey() >> 8));
			units.write(entry.getValue());
			units.write(ETX);
		}
		return new M_ControllerReader().load(units.toByteArray());
	}

	// M protocol ///////////////////////////////////////////////////////////////////////////////

	private void serveM(Socket socket) throws Exception {
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = is.read()) != -1) {
			if (b == STX) frame.reset();
			frame.write(b);
			if (b != ETX) continue;
			byte[] request = frame.toByteArray();
			if (request[0] != STX || request.length < 4) continue;
			// Data runs from the command byte to ETX, less the CRC byte when there is one
			byte[] data = new byte[request.length - 3 - (crc ? 1 : 0)];
			System.arraycopy(request, 2, data, 0, Math.max(0, data.length));
			byte[] reply = reply(request[1] & 0x7f, data);
			if (reply != null) {
				os.write(reply);
				os.flush();
			}
		}
	}

	private byte[] reply(int address, byte[] data) throws Exception {
		int command = data[0] & 0x7f;
		int table = data.length > 1 ? data[1] & 0x7f : 0;
		int now = (int) (System.currentTimeMillis() / 1000);
		switch (command) {
		case M_READ_TABLE_FULL:
			byte[] body = tables.get((address << 8) | table);
			if (body == null) body = new byte[] { (byte) (0x80 | table), EOB12 };
			return frame(address, command, body, crc);
		case M_WRITE_TABLE_FULL:
			if (recording == null) return new byte[] { NACK };
			byte[] unit = new byte[data.length - 1];
			System.arraycopy(data, 1, unit, 0, unit.length);
			recording.put((address << 8) | table, unit);
			return new byte[] { ACK };
		case M_START_RECORDING:
			recording = new TreeMap<>();
			return frame(0, M_START_RECORDING_RESPONSE, new byte[0], false);
		case M_END_RECORDING:
			if (recording != null) {
				synchronized (this) {
					configuration = readConfiguration(recording);
					tables = recording;
				}
				recording = null;
				System.out.println("Configuration recorded: " + tables.size() + " tables");
			}
			return frame(0, M_END_RECORDING_RESPONSE, new byte[19], false);
		}
		M_ControllerConfiguration configuration = getConfiguration();
		M_SubcontrollerConfiguration subcontroller = configuration.getSubcontroller(address);
		int groups = configuration.ltrafficGroup.size();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now * 1000L);
		switch (command) {
		case M_CURRENT_PLAN_QUERY:
		case M_CURRENT_SUBCONTROLLER_STATE_QUERY:
			if (subcontroller == null) return new byte[] { NACK };
			ALUVISA_Plan plan = subcontroller.listPlan.isEmpty() ? null : subcontroller.listPlan.get(0);
			if (command == M_CURRENT_SUBCONTROLLER_STATE_QUERY)
				return frame(address, command, new byte[] { (byte) colorsMode, 0, 0, 0 }, false);
			// The plan runs its phases in turn, each for its maximum time and then its transition
			List<Integer> phases = new ArrayList<>();
			for (int i = 0; plan != null && i < plan.lphase.size(); i++) {
				ALUVISA_Phase phase = plan.lphase.get(i);
				for (int t = 0; t < phase.maximumTime; t++) phases.add(phase.number);
				for (ALUVISA_Link link : plan.llink)
					if (link.sourcePhase == phase.number)
						for (ALUVISA_Phase transition : link.lTransition)
							for (int t = 0; t < transition.maximumTime; t++) phases.add(phase.number);
			}
			int cycle = phases.isEmpty() ? 60 : phases.size(), second = now % cycle;
			return frame(address, command, new byte[] { (byte) (plan == null ? 0 : plan.number),
					(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE), (byte) 0,
					(byte) (phases.isEmpty() ? 0 : phases.get(second)), (byte) (cycle >> 7), (byte) cycle, (byte) 0 }, false);
		case M_CURRENT_TIME_QUERY:
			return frame(0, command, new byte[] { (byte) calendar.get(Calendar.DAY_OF_WEEK), (byte) calendar.get(Calendar.HOUR_OF_DAY),
					(byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND), (byte) calendar.get(Calendar.DAY_OF_MONTH),
					(byte) (calendar.get(Calendar.MONTH) + 1), (byte) (calendar.get(Calendar.YEAR) - 2000) }, false);
		case M_CURRENT_PRESENCE_DETECTORS:
			// Detector d is occupied two seconds out of every 2 + d
			byte[] presence = new byte[3];
			for (int d = 1; d <= 21; d++)
				if (now % (2 + d) < 2) presence[(d - 1) / 7] |= 1 << ((d - 1) % 7);
			return frame(0, command, presence, false);
		case M_CURRENT_COUNTING_DETECTORS:
			byte[] counting = new byte[2 + 8 * configuration.llogicalDetector.size()];
			counting[0] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
			counting[1] = (byte) calendar.get(Calendar.MINUTE);
			for (int d = 0; d < configuration.llogicalDetector.size(); d++) {
				int count = (calendar.get(Calendar.MINUTE) + d) % 60, occupancy = (count * 3) % 100;
				for (int n = 0; n < 4; n++) {
					counting[2 + 8 * d + n] = (byte) ((count >> (12 - 4 * n)) & 0x0f);
					counting[6 + 8 * d + n] = (byte) ((occupancy >> (12 - 4 * n)) & 0x0f);
				}
			}
			return frame(0, command, counting, false);
		case M_ALARMS_QUERY:
			return frame(0, command, new byte[] { 0, (byte) (lampsOn ? 0 : 1), 0, 0 }, false);
		case M_BLOWN_LAMPS_ALARMS_QUERY:
		case M_DAMAGED_GROUP_ALARMS_QUERY:
		case M_INCOMPATIBILITY_ALARMS_QUERY:
			return frame(0, command, new byte[0], false);
		case M_CURRENT_STATUS_GROUPS_QUERY:
			byte[] status = new byte[groups];
			for (int g = 0; g < groups; g++) {
				// Odd groups go first in the minute, even ones second; yellow for 3 s before red
				int tick = now % 60, start = g % 2 == 0 ? 0 : 30;
				boolean green = tick >= start && tick < start + 27, yellow = tick >= start + 27 && tick < start + 30;
				if (!lampsOn || colorsMode == 0) status[g] = 0;
				else if (colorsMode == 1) status[g] = 3 << 2;
				else status[g] = (byte) (green ? 1 << 4 : yellow ? 1 << 2 : 1);
			}
			return frame(0, command, status, false);
		}
		return new byte[] { NACK };
	}

	/** 02, 80|address, 80|command, data (as 80|value, separators 0A/0C/0D raw), [CRC], 03. */
	private static byte[] frame(int address, int command, byte[] data, boolean crc) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STX);
		out.write(0x80 | address);
		out.write(0x80 | command);
		int sum = address ^ command;
		for (byte value : data) {
			int b = value == EOB12 || value == EOB14 || value == EOB15 ? value : 0x80 | (value & 0x7f);
			out.write(b);
			sum ^= (b - 0x80) & 0x7f;
		}
		if (crc) out.write(0x80 | sum);
		out.write(ETX);
		return out.toByteArray();
	}

	// ITC text port ////////////////////////////////////////////////////////////////////////////

	private void serveITC(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		boolean logged = false;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.replace("\u001b", "").trim();
			if (line.equals("noecho")) out.print("ITC controller\r\n");
			else if (line.equals("L2")) out.print("Password: ");
			else if (!logged) {
				logged = !crc && line.equals(ITC_PASSWORD);
				out.print(logged ? "Session opened\r\n" : "Access denied\r\n");
			}
			else if (line.equals("simul512"))
				out.print("simul512:" + colorsMode + " c0 f0 " + (lampsOn ? "on" : "off") + " \r\n");
			else if (line.equals("flashon") || line.equals("flashoff") || line.equals("off") || line.equals("on")) {
				if (line.startsWith("flash")) colorsMode = line.equals("flashon") ? 1 : 2;
				else lampsOn = line.equals("on");
				System.out.println("ITC " + line + ": " + getState());
				out.print(line + " ok: " + getState() + "\r\n");
			}
			out.flush();
		}
	}

	// Logger ///////////////////////////////////////////////////////////////////////////////////

	private void serveLogger(Socket socket) throws Exception {
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		while (!out.checkError()) {
			out.println(String.format("%tT controller: %s, %d tables", System.currentTimeMillis(), getState(), tables.size()));
			Thread.sleep(1000);
		}
	}
}
