// Stand-in for the device's shell (BusyBox-like, prompt "~ # "): not the device, it carries out the commands that Teddy sends over SSH.
package standins.device;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The interactive shell (command null) echoes each line as a terminal does and answers with the
 * prompt; an exec request runs its one command. Programs are looked up in the folders of the
 * device firmware.
 */
public class DeviceShell implements Command, Runnable
{
	private static final String[] PATH = { "/home/sytetec/M/", "/home/sytetec/ETD/" };

	private final DeviceStandIn device;
	private final String command;
	private InputStream in = null;
	private OutputStream out = null;
	private ExitCallback exit = null;
	private ChannelSession channel = null;

	public DeviceShell(DeviceStandIn device, String command)
	{
		this.device = device;
		this.command = command;
	}

	public void setInputStream(InputStream in) { this.in = in; }
	public void setOutputStream(OutputStream out) { this.out = out; }
	/**
	 * Error output is dropped: messages that a real shell writes to stderr, such as those of cat,
	 * mv or wget, go to the output stream here.
	 */
	public void setErrorStream(OutputStream err) { }
	public void setExitCallback(ExitCallback exit) { this.exit = exit; }
	public void destroy(ChannelSession channel) { }

	public void start(ChannelSession channel, Environment environment) throws IOException
	{
		this.channel = channel;
		new Thread(this, "device-shell").start();
	}

	public void run()
	{
		try {
			if (command!=null) {
				execute(command);
			} else {
				print("\nBusyBox v1.31.1 built-in shell (ash)\nEnter 'help' for a list of built-in commands.\n\n");
				while (true) {
					out.write("~ # ".getBytes(StandardCharsets.UTF_8));
					out.flush();
					String line = readLine();
					if (line==null)
						break;
					print(line + "\n");
					if (line.trim().equals("exit") || !execute(line))
						break;
				}
			}
		} catch (Exception e) {
		}
		// The exit status is always 0, unlike a shell, which returns the status of its last
		// command, so a failed exec request still reports success.
		exit.onExit(0);
	}

	/**
	 * Returns false when the device goes down.
	 */
	private boolean execute(String line) throws Exception
	{
		List<String> words = split(line);
		boolean background = words.size() > 0 && words.get(words.size() - 1).equals("&");
		if (background)
			words.remove(words.size() - 1);
		if (words.isEmpty())
			return true;
		String name = words.get(0);
		List<String> args = words.subList(1, words.size());

		if (name.equals("cat")) {
			for (String file : args) {
				if (Files.isRegularFile(device.path(file)))
					print(device.read(file));
				else
					print("cat: can't open '" + file + "': No such file or directory\n");
			}
		} else if (name.equals("pidof")) {
			String pids = "";
			for (String program : args)
				for (Integer pid : device.pidof(program))
					pids += (pids.length() > 0 ? " " : "") + pid;
			if (pids.length() > 0)
				print(pids + "\n");
		} else if (name.equals("killall")) {
			for (String program : args)
				if (device.kill(program)==0)
					print("killall: " + program + ": no process killed\n");
		} else if (name.equals("chmod")) {
			// The first argument is skipped as the mode and each other file is only made
			// executable, unlike chmod, which applies the mode it is given.
			for (String file : args.subList(Math.min(1, args.size()), args.size()))
				if (!device.path(file).toFile().setExecutable(true))
					print("chmod: " + file + ": No such file or directory\n");
		} else if (name.equals("mv")) {
			List<String> files = new ArrayList<String>(args);
			files.remove("-f");
			if (files.size()!=2 || !Files.exists(device.path(files.get(0))))
				print("mv: can't rename '" + (files.isEmpty() ? "" : files.get(0)) + "': No such file or directory\n");
			else
				Files.move(device.path(files.get(0)), device.path(files.get(1)), StandardCopyOption.REPLACE_EXISTING);
		} else if (name.equals("wget")) {
			wget(args);
		} else if (name.equals("reboot")) {
			device.boot();
			print("The system is going down NOW!\n");
			channel.getSession().close(false);
			return false;
		} else {
			String program = find(name);
			if (program==null) {
				print("-sh: " + name + ": not found\n");
			} else {
				device.spawn(name.substring(name.lastIndexOf('/') + 1));
				if (!background && program.endsWith("/m-bridge"))
					mbridge(program, args);
			}
		}
		return true;
	}

	/**
	 * What m-bridge tells at its start: the options it takes, and whether the firmware changed
	 * since the device booted.
	 */
	private void mbridge(String program, List<String> args) throws IOException
	{
		String protocol = args.size() > 0 && args.get(0).startsWith("-") ? args.get(0).substring(1) : "";
		print("m-bridge: protocol " + protocol + ", log level " + option(args, "-log") + "\n");
		if (option(args, "-itc3version")!=null)
			print("m-bridge: ITC3 configuration version " + option(args, "-itc3version") + "\n");
		String configuration = option(args, "-config");
		if (configuration!=null)
			print("m-bridge: configuration " + configuration + (Files.exists(device.path(configuration)) ? " loaded" : " not found") + "\n");
		if (Files.getLastModifiedTime(device.path(program)).toMillis() > device.getBoot())
			print("m-bridge: new firmware installed. Reboot is required to apply changes\n");
		else
			print("m-bridge: running\n");
	}

	private void wget(List<String> args) throws IOException
	{
		String file = null;
		String url = null;
		for (int i = 0; i < args.size(); i++) {
			if (args.get(i).equals("-O") && i + 1 < args.size())
				file = args.get(++i);
			else
				url = args.get(i);
		}
		if (file==null || url==null) {
			print("wget: usage: wget -O FILE URL\n");
			return;
		}
		print("Connecting to " + url.replaceFirst("^[a-z]+://([^@/]*@)?", "").replaceFirst("/.*", "") + "\n");
		Path target = device.path(file);
		try (InputStream input = new URL(url).openStream()) {
			Files.createDirectories(target.getParent());
			Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
			print("saving to '" + file + "'\n'" + file + "' saved\n");
		} catch (Exception e) {
			print("wget: " + e + "\n");
		}
	}

	private String find(String name)
	{
		if (name.indexOf('/')>=0)
			return Files.isRegularFile(device.path(name)) ? name : null;
		for (String folder : PATH)
			if (Files.isRegularFile(device.path(folder + name)))
				return folder + name;
		return null;
	}

	private static String option(List<String> args, String name)
	{
		int index = args.indexOf(name);
		return index>=0 && index + 1 < args.size() ? args.get(index + 1) : null;
	}

	/**
	 * Words split on blanks, with '...' quoting and \ escaping as the shell does them.
	 */
	private static List<String> split(String line)
	{
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (!quoted && Character.isWhitespace(c)) {
				if (word!=null)
					words.add(word.toString());
				word = null;
				continue;
			}
			if (word==null)
				word = new StringBuilder();
			// Only single quotes are handled; double quotes stay in the word as plain characters,
			// unlike ash, which treats them as quoting too.
			if (c=='\'')
				quoted = !quoted;
			else if (c=='\\' && !quoted && i + 1 < line.length())
				word.append(line.charAt(++i));
			else
				word.append(c);
		}
		if (word!=null)
			words.add(word.toString());
		return words;
	}

	private String readLine() throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read())!='\n') {
			if (c<0)
				return null;
			if (c!='\r')
				line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A terminal ends lines with CR LF; an exec request gets the text as it is.
	 */
	private void print(String text) throws IOException
	{
		if (command==null)
			text = text.replace("\r\n", "\n").replace("\n", "\r\n");
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
