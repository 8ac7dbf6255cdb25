/*
 * Runs maintenance jobs on traffic controllers and traffic counters over SSH: it reads process
 * status and logs, sends firmware and configuration files, switches the device mode and reboots.
 * Every public method opens its own session through open(), which throws if the connection fails,
 * and closes it with desconectar in a finally block. Because command() and reboot() open sessions
 * of their own, upgrade, upgradeToETD and downgradeToITC connect several times in a row. Small
 * files are written with scp through write(), while status data is read by running cat on the
 * shell and parsing the text.
 */
package sytetec.applications.teddy.communications.ssh;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.trafficcounter.types.ConfigurationTrafficCounter;
import sytetec.applications.teddy.trafficcounter.types.ConfigurationWriter;
import sytetec.applications.teddy.trafficcounter.types.StatusProcessETD;
import sytetec.applications.teddy.trafficlight.gui.listeners.ProgressListener;

import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.configuration.ITC_Alarm;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SSH jobs of controllers and counters. Each call logs in as root, runs its commands on the
 * device shell and moves files with scp, as PanelUpdateFirmware does when it restarts m-bridge.
 */
public class Configurador
{
	private static final String USER = "root";
	private static final String PASSWORD = "<SSH_PASSWORD>";
	/**
	 * Every folder ends in a slash, so paths are built by plain concatenation, as in FOLDER_M +
	 * "data/protocol".
	 */
	private static final String FOLDER_M = "/home/sytetec/M/";
	private static final String FOLDER_ETD = "/home/sytetec/ETD/";
	private static final String CONFIGURATION_ETD = FOLDER_ETD + "configuration.ini";

	// CONTROLLER

	/**
	 * Fills the ITC status of the controller with the m-bridge process status, its configuration
	 * text and its error, lamp, mains and temperature logs.
	 */
	public static void statusInformation(M_Controller m_controller, String address, int portSSH, ProgressListener listener) throws Exception
	{
		// If open throws, it does so before the try, so desconectar only runs for a session that
		// did connect.
		SecureChannel ssh = open(address, portSSH);
		try {
			// The controller's m-bridge process is read by the same routine as the counter, with
			// the controller's folder and configuration file; the lamps log is read separately
			// because readStatus does not read one.
			StatusProcessETD status = readStatus(ssh, "m-bridge", FOLDER_M, FOLDER_M + "data/configuration.txt", listener);
			List<ITC_Alarm> lamps = readAlarms(ssh, FOLDER_M + "log/lamps.log");
			// Each figure is copied field by field into itcStatus; when m-bridge has no PID, the
			// process fields keep the values of a new StatusProcessETD.
			m_controller.getDeviceStatus().itcStatus.versionNumber = status.versionNumber;
			m_controller.getDeviceStatus().itcStatus.versionDate = status.versionDate;
			m_controller.getDeviceStatus().itcStatus.threads = status.threads;
			m_controller.getDeviceStatus().itcStatus.executionTime = status.executionTime;
			m_controller.getDeviceStatus().itcStatus.cpuTime = status.cpuTime;
			m_controller.getDeviceStatus().itcStatus.vmPeak = status.vmPeak;
			m_controller.getDeviceStatus().itcStatus.vmSize = status.vmSize;
			m_controller.getDeviceStatus().itcStatus.vmLck = status.vmLck;
			m_controller.getDeviceStatus().itcStatus.vmHWM = status.vmHWM;
			m_controller.getDeviceStatus().itcStatus.vmRSS = status.vmRSS;
			m_controller.getDeviceStatus().itcStatus.vmData = status.vmData;
			m_controller.getDeviceStatus().itcStatus.vmStk = status.vmStk;
			m_controller.getDeviceStatus().itcStatus.vmExe = status.vmExe;
			m_controller.getDeviceStatus().itcStatus.vmLib = status.vmLib;
			m_controller.getDeviceStatus().itcStatus.vmPTE = status.vmPTE;
			m_controller.getDeviceStatus().itcStatus.configuration = status.configuration;
			m_controller.getDeviceStatus().itcStatus.lErrors = status.lErrors;
			m_controller.getDeviceStatus().itcStatus.lLogErrors = status.lLogErrors;
			m_controller.getDeviceStatus().itcStatus.lLogLamps = lamps;
			m_controller.getDeviceStatus().itcStatus.lLogMains = status.lLogMains;
			m_controller.getDeviceStatus().itcStatus.lLogTemperatures = status.lLogTemperatures;
			listener.progress("", 100f);
		} finally {
			ssh.desconectar();
		}
	}

	/**
	 * Takes the SSH port from the shared configuration; the private two-argument overload does the
	 * work.
	 */
	public static void reboot(String address) throws Exception
	{
		reboot(address, Shared.configuration.portSSH);
	}

	/**
	 * Sends the m-bridge file of an ITC2 controller, with the protocol and, when given, the
	 * backplane. PanelUpdateFirmware restarts m-bridge afterwards.
	 */
	public static void upgrade(String address, String backplane, int portSSH, String protocol, MyFile myFile, ProgressListener listener) throws Exception
	{
		// The file data is read before any session is opened.
		byte[] data = myFile.getData();
		SecureChannel ssh = open(address, portSSH);
		try {
			// Protocol and backplane are written in the same session as the binary and before it;
			// backplane is trimmed and skipped when null or blank.
			write(ssh, FOLDER_M + "data/protocol", protocol);
			if (backplane!=null && backplane.trim().length() > 0)
				write(ssh, FOLDER_M + "data/backplane", backplane.trim());
			listener.progress(Shared.getMessage("Sending") + " " + myFile.name, 5f);
			// The binary goes to destination plus .new, with the listener moved from 5 to 95
			// percent during the transfer, so the running file is untouched until the rename.
			if (!ssh.scpEnviar(data, myFile.destination + ".new", listener, 5f, 95f))
				throw new Exception(Shared.getMessage("Error sending file") + " " + myFile.name);
		} finally {
			ssh.desconectar();
		}
		// The running program is replaced by a rename, which the system allows while it runs.
		command(address, portSSH, "chmod +x " + myFile.destination + ".new", "mv -f " + myFile.destination + ".new " + myFile.destination);
		listener.progress("", 100f);
	}

	/**
	 * Runs exactly the same steps as upgrade.
	 */
	public static void upgrade_ITC3(String address, String backplane, int portSSH, String protocol, MyFile myFile, ProgressListener listener) throws Exception
	{
		upgrade(address, backplane, portSSH, protocol, myFile, listener);
	}

	/**
	 * Turns an ITC2 controller into an M controller. The change applies at the next reboot.
	 */
	public static void upgradeToM(String address, String backplane, String protocol, String language, ProgressListener listener) throws Exception
	{
		// Writes M2 into the mode file; upgradeToM_ITC3 differs only in writing M3.
		convert(address, Shared.configuration.portSSH, "M2", backplane, protocol, language, listener);
	}

	public static void upgradeToM_ITC3(String address, String backplane, String protocol, String language, ProgressListener listener) throws Exception
	{
		convert(address, Shared.configuration.portSSH, "M3", backplane, protocol, language, listener);
	}

	/**
	 * Turns the controller back into an ITC controller and reboots it.
	 */
	public static void downgradeToITC(String address, int portSSH, ProgressListener listener) throws Exception
	{
		// Null protocol, language and backplane make convert write only the mode file; the reboot
		// then opens a new session after convert has closed its own.
		convert(address, portSSH, "ITC", null, null, null, listener);
		reboot(address, portSSH);
	}

	// TRAFFIC COUNTER

	public static StatusProcessETD getStatusETD(String address, int portSSH, ProgressListener listener) throws Exception
	{
		SecureChannel ssh = open(address, portSSH);
		try {
			// The counter's sytetec-etd process is read from the ETD folder by the same routine
			// used for controllers.
			StatusProcessETD status = readStatus(ssh, "sytetec-etd", FOLDER_ETD, CONFIGURATION_ETD, listener);
			listener.progress("", 100f);
			return status;
		} finally {
			ssh.desconectar();
		}
	}

	public static String getConfigurationETD(String address) throws Exception
	{
		SecureChannel ssh = open(address, Shared.configuration.portSSH);
		try {
			// An empty download counts as a failure; the bytes are decoded with the platform
			// default charset.
			byte[] data = ssh.scpRecibir(CONFIGURATION_ETD);
			if (data.length==0)
				throw new Exception("Error downloading configuration");
			return new String(data);
		} finally {
			ssh.desconectar();
		}
	}

	public static void setConfigurationETD(String address, ConfigurationTrafficCounter configuration, ProgressListener listener) throws Exception
	{
		SecureChannel ssh = open(address, Shared.configuration.portSSH);
		try {
			listener.progress(Shared.getMessage("Sending configuration"), 0f);
			// The whole configuration is serialised by ConfigurationWriter and replaces
			// configuration.ini, with transfer progress mapped onto 0 to 100 percent.
			if (!ssh.scpEnviar(new ConfigurationWriter(configuration).getString().getBytes(), CONFIGURATION_ETD, listener, 0f, 100f))
				throw new Exception("Error sending configuration");
			listener.progress(Shared.getMessage("Configuration sent correctly"), 100f);
		} finally {
			ssh.desconectar();
		}
	}

	public static void restarETD(String address) throws Exception
	{
		// Both commands run in one shell session: every process named sytetec-etd is killed, then
		// a new one starts in the background so the shell does not wait for it.
		command(address, Shared.configuration.portSSH, "killall sytetec-etd", "sytetec-etd &");
	}

	/**
	 * Puts the counter firmware on the FTP server, then has the device fetch it from there into
	 * the file that MyFile names. The change applies at the next reboot.
	 */
	public static void upgradeToETD(String language, String address, String backplane, String ftpServer, String ftpPort, String ftpUser, String ftpPassword, MyFile myFile, ProgressListener listener) throws Exception
	{
		// Credentials are URL-encoded so that characters such as @ or : cannot break the URL; for
		// example user a@b and password p:q become a%40b:p%3Aq@. With no user the URL has no
		// credentials part.
		String user = "";
		if (ftpUser!=null && ftpUser.length() > 0)
			user = URLEncoder.encode(ftpUser, "UTF-8") + ":" + URLEncoder.encode(ftpPassword==null ? "" : ftpPassword, "UTF-8") + "@";
		String url = "ftp://" + user + ftpServer + ":" + ftpPort + "/" + myFile.name;

		listener.progress(Shared.getMessage("Sending") + " " + myFile.name + " " + ftpServer, 5f);
		byte[] data = myFile.getData();
		// The ;type=i suffix asks the JDK FTP handler for a binary transfer; try-with-resources
		// closes the stream after the last block.
		try (OutputStream output = new URL(url + ";type=i").openConnection().getOutputStream()) {
			// Written in 64 KiB blocks so that progress can move from 5 toward 50 percent; for a
			// 131072-byte file it reports 5 after the first block and 27.5 after the second.
			for (int i = 0; i < data.length; i += 65536) {
				output.write(data, i, Math.min(65536, data.length - i));
				listener.progress("", 5f + 45f * i / data.length);
			}
		} catch (Exception e) {
			// Any failure of the FTP step is rethrown with the server name, and no SSH session has
			// been opened by then.
			throw new Exception(Shared.getMessage("Error sending file") + " " + ftpServer + ": " + e.getMessage());
		}

		SecureChannel ssh = open(address, Shared.configuration.portSSH);
		try {
			// Language and backplane go into the ETD data folder; unlike convert, no mode file is
			// written here.
			write(ssh, FOLDER_ETD + "data/language", language);
			if (backplane!=null && backplane.trim().length() > 0)
				write(ssh, FOLDER_ETD + "data/backplane", backplane.trim());
		} finally {
			ssh.desconectar();
		}
		listener.progress(Shared.getMessage("Downloading") + " " + myFile.name, 60f);
		// The device downloads the file itself into destination.new; output that contains wget: is
		// treated as an error and thrown with that output as the message.
		String result = command(address, Shared.configuration.portSSH, "wget -O " + myFile.destination + ".new " + url);
		if (result.indexOf("wget:")>=0)
			throw new Exception(result);
		// The new file is made executable and renamed over the old one in a single session, as in
		// upgrade.
		command(address, Shared.configuration.portSSH, "chmod +x " + myFile.destination + ".new", "mv -f " + myFile.destination + ".new " + myFile.destination);
		listener.progress("", 100f);
	}

	// PRIVATE

	private static SecureChannel open(String address, int portSSH) throws Exception
	{
		// A session that did not connect becomes an exception, so callers only ever receive a
		// connected channel.
		SecureChannel ssh = new SecureChannel(USER, PASSWORD, address, portSSH);
		if (!ssh.isConnected())
			throw new Exception("Connection error");
		return ssh;
	}

	private static void reboot(String address, int portSSH) throws Exception
	{
		SecureChannel ssh = open(address, portSSH);
		try {
			ssh.shellCommand("reboot" + "\n");
			// The echoed command shows that the device has taken it before the session closes.
			String line = "";
			// Reads until a line contains reboot or the output ends with null, so the loop stops
			// even if the session drops first.
			while (line!=null && line.indexOf("reboot")<0)
				line = ssh.shellReadLine();
		} finally {
			ssh.desconectar();
		}
	}

	/**
	 * Runs the commands one after another on the shell and returns the output of the last one.
	 */
	private static String command(String address, int portSSH, String... commands) throws Exception
	{
		// All commands share one session and run in order; each output replaces the previous one,
		// and with no commands the result is the empty string.
		SecureChannel ssh = open(address, portSSH);
		try {
			String result = "";
			for (String command : commands)
				result = ssh.shell(command + "\n");
			return result;
		} finally {
			ssh.desconectar();
		}
	}

	private static void write(SecureChannel ssh, String file, String value) throws Exception
	{
		// Each value is sent as a one-line file ending in a newline; for example M2 is sent as
		// "M2\n".
		if (!ssh.scpEnviar((value + "\n").getBytes(), file))
			throw new Exception(Shared.getMessage("Error sending file") + " " + file);
	}

	private static void convert(String address, int portSSH, String mode, String backplane, String protocol, String language, ProgressListener listener) throws Exception
	{
		SecureChannel ssh = open(address, portSSH);
		try {
			listener.progress(Shared.getMessage("Sending configuration"), 10f);
			// The mode file lies outside both FOLDER_M and FOLDER_ETD; protocol and language are
			// written whenever they are non-null, but backplane must also be non-blank.
			write(ssh, "/home/sytetec/mode", mode);
			if (protocol!=null)
				write(ssh, FOLDER_M + "data/protocol", protocol);
			if (language!=null)
				write(ssh, FOLDER_M + "data/language", language);
			if (backplane!=null && backplane.trim().length() > 0)
				write(ssh, FOLDER_M + "data/backplane", backplane.trim());
			listener.progress("", 100f);
		} finally {
			ssh.desconectar();
		}
	}

	/**
	 * The status of a process as Linux gives it in /proc: memory figures in kB and threads from
	 * status, execution and CPU time from stat and uptime (clock ticks of 1/100 s).
	 */
	private static StatusProcessETD readStatus(SecureChannel ssh, String process, String folder, String configuration, ProgressListener listener) throws Exception
	{
		StatusProcessETD status = new StatusProcessETD();
		// The first word of the version file is the number and the rest is the date; output of
		// only one word leaves the date empty.
		String[] version = ssh.shell("cat " + folder + "version" + "\n").split("\\s+", 2);
		status.versionNumber = version[0];
		status.versionDate = version.length > 1 ? version[1] : "";
		listener.progress("", 10f);

		// When pidof prints no PID, pids[0] is empty and every process figure is skipped; when
		// there are several PIDs, only the first is read.
		String[] pids = ssh.shell("pidof " + process + "\n").split("\\s+");
		if (pids[0].length() > 0) {
			Map<String, String> values = new HashMap<String, String>();
			// Each status line is split at its first colon and the kB unit is removed, so "VmRSS:
			// 1234 kB" is stored as 1234; a missing key reaches number() as null and gives 0.
			for (String line : ssh.shell("cat /proc/" + pids[0] + "/status" + "\n").split("\\r?\\n")) {
				String[] pair = line.split(":\\s*", 2);
				if (pair.length==2)
					values.put(pair[0].trim(), pair[1].replace("kB", "").trim());
			}
			status.threads = number(values.get("Threads"));
			status.vmPeak = number(values.get("VmPeak"));
			status.vmSize = number(values.get("VmSize"));
			status.vmLck = number(values.get("VmLck"));
			status.vmHWM = number(values.get("VmHWM"));
			status.vmRSS = number(values.get("VmRSS"));
			status.vmData = number(values.get("VmData"));
			status.vmStk = number(values.get("VmStk"));
			status.vmExe = number(values.get("VmExe"));
			status.vmLib = number(values.get("VmLib"));
			status.vmPTE = number(values.get("VmPTE"));
			listener.progress("", 30f);

			String stat = ssh.shell("cat /proc/" + pids[0] + "/stat" + "\n");
			// Fields are taken after the last closing parenthesis of the command name, so spaces
			// in the name cannot shift them; fields[0] is the state, which makes fields[11] and
			// fields[12] utime and stime and fields[19] starttime.
			String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split("\\s+");
			double uptime = Double.parseDouble(ssh.shell("cat /proc/uptime" + "\n").split("\\s+")[0]);
			// Start time counts ticks since boot, so uptime minus start seconds is the running
			// time; for example uptime 5000.5 and start 120000 ticks give 3800 s, shown as
			// 01:03:20.
			status.executionTime = duration((long) (uptime - Long.parseLong(fields[19]) / 100.0));
			// utime plus stime in ticks, with integer division, so fractions of a second are
			// dropped.
			status.cpuTime = duration((Long.parseLong(fields[11]) + Long.parseLong(fields[12])) / 100);
		}
		listener.progress("", 50f);

		// The configuration is kept as raw shell output.
		status.configuration = ssh.shell("cat " + configuration + "\n");
		// Every log uses the same line format, and lines that do not parse, such as an error
		// message from cat, are left out.
		status.lErrors = readAlarms(ssh, folder + "log/errors");
		status.lLogErrors = readAlarms(ssh, folder + "log/errors.log");
		listener.progress("", 70f);
		status.lLogMains = readAlarms(ssh, folder + "log/mains.log");
		status.lLogTemperatures = readAlarms(ssh, folder + "log/temperatures.log");
		listener.progress("", 90f);
		return status;
	}

	/**
	 * One alarm a line: "dd/MM/yyyy HH:mm:ss;severity;code;description". Lines in any other form
	 * are left out.
	 */
	private static List<ITC_Alarm> readAlarms(SecureChannel ssh, String file) throws Exception
	{
		List<ITC_Alarm> result = new ArrayList<ITC_Alarm>();
		// SimpleDateFormat is not thread-safe, so each call uses a local instance; dates are
		// parsed in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		for (String line : ssh.shell("cat " + file + "\n").split("\\r?\\n")) {
			// The limit of 4 keeps any semicolon inside the description; a line with fewer fields,
			// or with an unparsable date, throws and is skipped by the empty catch.
			String[] fields = line.split(";", 4);
			try {
				ITC_Alarm alarm = new ITC_Alarm();
				alarm.timestamp = format.parse(fields[0]).getTime();
				// An unparsable severity becomes 0 instead of dropping the alarm.
				alarm.severity = number(fields[1]);
				alarm.code = fields[2].trim();
				alarm.description = fields[3].trim();
				result.add(alarm);
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Returns 0 for null, blank or non-integer text, so missing keys and bad fields never raise an
	 * error.
	 */
	private static int number(String value)
	{
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * For example 90061 s gives 25 % 24 = 1 hour, 1 minute and 1 second, then the day prefix, so
	 * the result is 1-01:01:01.
	 */
	private static String duration(long seconds)
	{
		String result = String.format("%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
		if (seconds >= 86400)
			result = (seconds / 86400) + "-" + result;
		return result;
	}
}
