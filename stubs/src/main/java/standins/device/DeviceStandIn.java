// Stand-in for the device (traffic controller or counter) over SSH, and for the FTP host of the counter firmware: not the device, a plain program that lets Teddy's SSH jobs run.
package standins.device;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The device's file system is a folder of its own (home/sytetec/M, home/sytetec/ETD, proc). Its
 * processes are entries under proc, kept as Linux keeps them: comm, status, stat and uptime.
 * Usage: DeviceStandIn [ssh port] [folder] [ftp port] [ftp user] [ftp password] [ftp folder]
 */
public class DeviceStandIn
{
	static final String USER = "root";
	static final String PASSWORD = "<SSH_PASSWORD>";

	final Path root;
	private final int sshPort;
	private final int ftpPort;
	private final String ftpUser;
	private final String ftpPassword;
	private final Path ftpFolder;
	private SshServer ssh = null;
	private FtpServer ftp = null;
	private ScheduledExecutorService clock = null;
	private long boot = 0;
	private int nextPid = 100;
	private final Map<Integer, String> processes = new TreeMap<Integer, String>();
	private final Map<Integer, Long> started = new TreeMap<Integer, Long>();

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10022;
		Path folder = Paths.get(args.length > 1 ? args[1] : "device");
		int ftpPort = args.length > 2 ? Integer.parseInt(args[2]) : 10021;
		String user = args.length > 3 ? args[3] : "sytetec";
		String password = args.length > 4 ? args[4] : "sytetec";
		Path ftpFolder = Paths.get(args.length > 5 ? args[5] : folder + "-ftp");
		DeviceStandIn device = new DeviceStandIn(folder, port, ftpPort, user, password, ftpFolder);
		device.start();
		System.out.println("Device SSH on 127.0.0.1:" + device.getPort() + " (folder " + folder.toAbsolutePath() + "), FTP on 127.0.0.1:" + device.getFtpPort() + " (user " + user + ", folder " + ftpFolder.toAbsolutePath() + ")");
	}

	public DeviceStandIn(Path root, int sshPort, int ftpPort, String ftpUser, String ftpPassword, Path ftpFolder)
	{
		this.root = root.toAbsolutePath().normalize();
		this.sshPort = sshPort;
		this.ftpPort = ftpPort;
		this.ftpUser = ftpUser;
		this.ftpPassword = ftpPassword;
		this.ftpFolder = ftpFolder.toAbsolutePath();
	}

	public void start() throws Exception
	{
		if (!Files.exists(path("/home/sytetec")))
			install();
		boot();
		clock = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "device-clock"); t.setDaemon(true); return t; });
		clock.scheduleAtFixedRate(() -> { try { refresh(); } catch (IOException e) { } }, 1, 1, TimeUnit.SECONDS);

		ssh = SshServer.setUpDefaultServer();
		ssh.setHost("127.0.0.1");
		ssh.setPort(sshPort);
		// The host key stays in the folder, as a device keeps it, so Teddy knows the device again after a restart.
		Files.createDirectories(path("/etc/ssh"));
		ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(path("/etc/ssh/ssh_host_key")));
		ssh.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		ssh.setFileSystemFactory(new VirtualFileSystemFactory(root));
		ssh.setShellFactory(channel -> new DeviceShell(this, null));
		ssh.setCommandFactory(new ScpCommandFactory.Builder().withDelegate((channel, command) -> new DeviceShell(this, command)).build());
		ssh.start();

		Files.createDirectories(ftpFolder);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(ftpUser);
		user.setPassword(ftpPassword);
		user.setHomeDirectory(ftpFolder.toString());
		user.setAuthorities(List.of(new WritePermission()));
		org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
	}

	public void stop() throws Exception
	{
		try { ftp.stop(); } catch (Exception e) { }
		try { ssh.stop(true); } catch (Exception e) { }
		try { clock.shutdownNow(); } catch (Exception e) { }
	}

	public int getPort()
	{
		return ssh.getPort();
	}

	public int getFtpPort()
	{
		return ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	/**
	 * The local file behind a path of the device.
	 */
	public Path path(String devicePath)
	{
		Path result = root.resolve(devicePath.replaceFirst("^/+", "")).normalize();
		return result.startsWith(root) ? result : root;
	}

	synchronized long getBoot()
	{
		return boot;
	}

	/**
	 * Ends every process and starts those of the installed firmware: m-bridge in M mode, itc in
	 * ITC mode, and the counter program when it is there.
	 */
	synchronized void boot() throws IOException
	{
		processes.clear();
		started.clear();
		if (Files.exists(path("/proc")))
			try (Stream<Path> files = Files.walk(path("/proc"))) {
				for (Path file : files.sorted(Comparator.reverseOrder()).toArray(Path[]::new))
					Files.delete(file);
			}
		boot = System.currentTimeMillis();
		spawn("respawn");
		if (read("/home/sytetec/mode").trim().startsWith("M")) {
			spawn("mem-register-bridge");
			spawn("m-bridge");
		} else
			spawn("itc");
		if (Files.exists(path("/home/sytetec/ETD/sytetec-etd")))
			spawn("sytetec-etd");
	}

	synchronized int spawn(String name) throws IOException
	{
		int pid = nextPid++;
		processes.put(pid, name);
		started.put(pid, System.currentTimeMillis());
		Path executable = path((name.equals("sytetec-etd") ? "/home/sytetec/ETD/" : "/home/sytetec/M/") + name);
		long exe = Files.exists(executable) ? Files.size(executable) / 1024 + 1 : 64;
		write("/proc/" + pid + "/comm", name + "\n");
		// Every process gets the same fixed memory figures, state sleeping and parent pid 1. Only
		// VmExe follows the file under home/sytetec, as its size in kB plus one, or 64 when the
		// file is missing. Linux instead reports each process's own state, parent and memory use.
		write("/proc/" + pid + "/status", "Name:\t" + name + "\nState:\tS (sleeping)\nPid:\t" + pid + "\nPPid:\t1\n"
				+ "VmPeak:\t    8412 kB\nVmSize:\t    8276 kB\nVmLck:\t       0 kB\nVmHWM:\t    3012 kB\nVmRSS:\t    2980 kB\n"
				+ "VmData:\t    1236 kB\nVmStk:\t     132 kB\nVmExe:\t" + String.format("%8d", exe) + " kB\nVmLib:\t    3120 kB\nVmPTE:\t      28 kB\n"
				+ "Threads:\t" + (name.equals("respawn") ? 1 : 4) + "\n");
		refresh();
		return pid;
	}

	synchronized int kill(String name) throws IOException
	{
		int killed = 0;
		for (Integer pid : pidof(name)) {
			processes.remove(pid);
			started.remove(pid);
			for (String file : new String[] { "comm", "status", "stat" })
				Files.deleteIfExists(path("/proc/" + pid + "/" + file));
			Files.deleteIfExists(path("/proc/" + pid));
			killed++;
		}
		return killed;
	}

	public synchronized List<Integer> pidof(String name)
	{
		List<Integer> result = new ArrayList<Integer>();
		for (Map.Entry<Integer, String> process : processes.entrySet())
			if (process.getValue().equals(name))
				result.add(process.getKey());
		return result;
	}

	/**
	 * Clock ticks are 1/100 s; each process is taken to use 2% of the processor.
	 */
	synchronized void refresh() throws IOException
	{
		long now = System.currentTimeMillis();
		// The second uptime field is elapsed milliseconds divided by 1100, not measured idle time
		// as on Linux. Eleven seconds after boot this writes "11.00 10.00". The comma is replaced
		// so the text reads the same under locales that print a decimal comma.
		write("/proc/uptime", String.format("%.2f %.2f\n", (now - boot) / 1000.0, (now - boot) / 1100.0).replace(',', '.'));
		for (Integer pid : processes.keySet()) {
			long ticks = (now - started.get(pid)) / 10;
			// User and system time are fixed shares of the ticks since the process started, not
			// CPU time actually used as Linux counts it. After 60 s there are 6000 ticks, giving
			// utime 100 and stime 20. Start time is in ticks since boot, as on Linux.
			write("/proc/" + pid + "/stat", pid + " (" + processes.get(pid) + ") S 1 " + pid + " " + pid + " 0 -1 4194560 0 0 0 0 "
					+ (ticks / 60) + " " + (ticks / 300) + " 0 0 20 0 4 0 " + ((started.get(pid) - boot) / 10) + " 8470528 745\n");
		}
	}

	String read(String devicePath) throws IOException
	{
		Path file = path(devicePath);
		return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
	}

	void write(String devicePath, String text) throws IOException
	{
		Path file = path(devicePath);
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The files of a device as it leaves the factory: M firmware on an ITC2 controller and the
	 * counter program with a configuration of two lanes.
	 */
	private void install() throws IOException
	{
		write("/home/sytetec/mode", "M2\n");
		write("/home/sytetec/M/m-bridge", "m-bridge\n");
		write("/home/sytetec/M/mem-register-bridge", "mem-register-bridge\n");
		write("/home/sytetec/M/version", "2.4.1 12/03/2024\n");
		write("/home/sytetec/M/data/configuration.dat", "");
		write("/home/sytetec/M/data/protocol", "Rmy\n");
		write("/home/sytetec/M/data/configuration.txt", "[ CONTROLLER ]\nnumber = 1\nsubcontrollers = 1\nprotocol = Rmy\nlog = 255\n");
		write("/home/sytetec/M/log/errors", "02/01/2024 08:15:00;2;E12;Lamp fault group 3\n");
		write("/home/sytetec/M/log/errors.log", "01/01/2024 10:00:00;1;E01;Door open\n02/01/2024 08:15:00;2;E12;Lamp fault group 3\n");
		write("/home/sytetec/M/log/lamps.log", "02/01/2024 08:15:00;2;L03;Red lamp blown group 3\n");
		write("/home/sytetec/M/log/mains.log", "03/01/2024 04:20:00;1;;Mains 198 V\n");
		write("/home/sytetec/M/log/temperatures.log", "04/01/2024 14:30:00;1;;Temperature 61 C\n");
		write("/home/sytetec/ETD/sytetec-etd", "sytetec-etd\n");
		write("/home/sytetec/ETD/version", "1.3.0 05/02/2024\n");
		write("/home/sytetec/ETD/data/language", "English\n");
		write("/home/sytetec/ETD/configuration.ini", "[ WATCHDOG ]\nperiod = 900\n\n[ LISTENER-TCP-DGT ]\nport = 5000\ntimeout = 2500\nconnections = 50\n\n"
				+ "[ ETD ]\nnumber = 32\nperiod = 60\nntp_active = 1\nhistorical_days = 15\nvehicles_buffer_length = 512\n\n"
				+ "[ ETD-SPEEDS ]\nlimit = 50\nlimit = 90\nlimit = 255\n\n[ ETD-LENGTHS ]\nlimit = 50\nlimit = 120\nlimit = 255\n\n"
				+ "[ ETD-LANE ]\nnumber = 1\nactive = 1\nloop_detector_input1 = 1\nloop_detector_input2 = 2\nloop_distance = 40\nminutes_off_error = 720\n\n"
				+ "[ ETD-LANE ]\nnumber = 2\nactive = 1\nloop_detector_input1 = 3\nloop_detector_input2 = 4\nloop_distance = 40\nminutes_off_error = 720\n\n");
		write("/home/sytetec/ETD/log/errors", "");
		write("/home/sytetec/ETD/log/errors.log", "05/02/2024 09:00:00;1;A02;Loop 3 failure\n");
		write("/home/sytetec/ETD/log/mains.log", "06/02/2024 02:00:00;1;;Power restored\n");
		write("/home/sytetec/ETD/log/temperatures.log", "06/02/2024 15:00:00;1;;Temperature 48 C\n");
	}
}
