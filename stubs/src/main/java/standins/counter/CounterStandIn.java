// Stand-in for the traffic-counter device (DGT on 127.0.0.1:5000, logger lines on 127.0.0.1:5001): a plain program that lets Teddy's counter window run.
package standins.counter;

import static sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Alarms.STATE_ABNORMAL;
import static sytetec.applications.teddy.trafficcounter.controllers.types.DGT_Alarms.STATE_NORMAL;
import static sytetec.applications.teddy.trafficcounter.controllers.types.DGT_SensorDataPeriod.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Answers one DGT request per connection. Its counts are drawn, minute by minute, from its own
 * clock: the same minute of the same lane always gives the same vehicles, so periods read twice
 * agree. Lanes 1 to 3 are double loops (length and speed classes), lane 4 a single loop.
 */
public class CounterStandIn
{
	public static final int COMPANY								= 7;
	public static final int MODEL								= 1;
	public static final int VERSION								= 12;

	public static final int[] LANE_TYPE							= {TYPE_DOUBLE, TYPE_DOUBLE, TYPE_DOUBLE, TYPE_SINGLE};
	private static final double[] LANE_FACTOR					= {1.0, 0.8, 0.6, 0.5};
	/** Upper limits of the length classes in meters; one more class above the last. */
	private static final double[] LENGTH_LIMITS					= {5.0, 7.5, 12.0};
	/** Upper limits of the speed classes in km/h; one more class above the last. */
	private static final int[] SPEED_LIMITS						= {50, 80, 100, 120};
	private static final double LOOP_LENGTH						= 2.0;
	private static final long MINUTE							= 60000;

	private ServerSocket serverDGT								= null;
	private ServerSocket serverLogger							= null;
	private long offset											= -95000;
	private boolean clockSet									= false;
	private long resetTimestamp									= Long.MIN_VALUE;
	private List<PrintWriter> lwriter							= new ArrayList<PrintWriter>();
	private LinkedList<String> llastLine						= new LinkedList<String>();
	private Thread ticker										= null;
	private volatile boolean closed								= false;

	public static void main(String[] args) throws Exception
	{
		int portDGT												= args.length > 0 ? Integer.parseInt(args[0]) : 5000;
		int portLogger											= args.length > 1 ? Integer.parseInt(args[1]) : 5001;
		new CounterStandIn(portDGT, portLogger);
		System.out.println("Counter stand-in: DGT on 127.0.0.1:" + portDGT + ", logger on 127.0.0.1:" + portLogger);
	}

	/**
	 * Binds both ports on 127.0.0.1 (0 picks a free one) and starts serving. Its clock starts 95
	 * seconds behind this machine's and reports a clock alarm until command 3 sets it.
	 */
	public CounterStandIn(int portDGT, int portLogger) throws IOException
	{
		InetAddress local										= InetAddress.getByName("127.0.0.1");
		serverDGT												= new ServerSocket(portDGT, 50, local);
		serverLogger											= new ServerSocket(portLogger, 50, local);

		new Thread(() -> acceptDGT(), "counter-dgt").start();
		new Thread(() -> acceptLogger(), "counter-logger").start();
		ticker													= new Thread(() -> tick(), "counter-clock");
		ticker.start();
	}

	public int getPortDGT()
	{
		return serverDGT.getLocalPort();
	}

	public int getPortLogger()
	{
		return serverLogger.getLocalPort();
	}

	public void close()
	{
		closed													= true;
		try { serverDGT.close(); } catch (Exception e) {}
		try { serverLogger.close(); } catch (Exception e) {}
		ticker.interrupt();
		synchronized (lwriter)
		{
			for (PrintWriter writer : lwriter) writer.close();
			lwriter.clear();
		}
	}

	private synchronized long now()
	{
		return System.currentTimeMillis() + offset;
	}

	// ---------------------------------------------------------------------------------------------
	// DGT

	private void acceptDGT()
	{
		while (!closed)
		{
			try
			{
				Socket socket									= serverDGT.accept();
				new Thread(() -> serve(socket), "counter-request").start();
			}

			catch (IOException e)
			{}
		}
	}

	/**
	 * Reads one frame (0x02, escaped bytes, 0x03), answers it and closes the connection.
	 */
	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			s.setSoTimeout(30000);
			InputStream input									= s.getInputStream();
			if (input.read() != 0x02) return;
			ByteArrayOutputStream bos							= new ByteArrayOutputStream();
			int b;
			while ((b = input.read()) != 0x03)
			{
				if (b == -1) return;
				bos.write(b);
			}
			byte[] raw											= bos.toByteArray();
			int[] request										= new int[raw.length];
			int length											= 0;
			for (int i = 0; i < raw.length; i++)
			{
				if (raw[i] == 0x10 && i + 1 < raw.length) request[length++] = (raw[++i] & 0xFF) - 0x80;
				else request[length++] = raw[i] & 0xFF;
			}
			int[] frame											= new int[length];
			System.arraycopy(request, 0, frame, 0, length);
			s.getOutputStream().write(answer(frame));
			s.getOutputStream().flush();
		}

		catch (IOException e)
		{}
	}

	/**
	 * frame: address, command, payload, two trailing bytes. Wrong length gives error 2, an
	 * impossible date or aggregation error 3, more than 255 periods error 4, any other command
	 * error 1.
	 */
	private synchronized byte[] answer(int[] frame)
	{
		if (frame.length < 4) return error(32, 2);
		int address												= frame[0];
		int command												= frame[1];
		int length												= frame.length - 4;
		Reply reply												= new Reply(address, command);
		log("DGT request " + command);
		switch (command)
		{
			case 3:
			{
				if (length != 7) return error(address, 2);
				long timestamp									= timestamp(frame, 2, true);
				if (timestamp < 0) return error(address, 3);
				offset											= timestamp - System.currentTimeMillis();
				clockSet										= true;
				log("Clock set to " + format(timestamp));
				return new byte[] {0x06};
			}

			case 4:
			{
				if (length != 0) return error(address, 2);
				resetTimestamp									= now();
				log("Counts reset");
				return new byte[] {0x06};
			}

			case 5:
			{
				if (length != 0) return error(address, 2);
				long end										= minute(now());
				reply.date(end - MINUTE, true);
				reply.writeShort(60);
				sensors(reply, end - MINUTE, end);
				return reply.toByteArray();
			}

			case 6:
			{
				if (length != 14) return error(address, 2);
				long start										= timestamp(frame, 2, false);
				long end										= timestamp(frame, 8, false);
				int aggregation									= frame[14] | (frame[15] << 8);
				if (start < 0 || end < start || aggregation <= 0 || aggregation % 60 != 0) return error(address, 3);
				long step										= aggregation * 1000L;
				long now										= now();
				List<Long> lperiod								= new ArrayList<Long>();
				for (long period = start; period < end && period < now && lperiod.size() <= 255; period += step) lperiod.add(period);
				if (lperiod.size() > 255) return error(address, 4);
				reply.write(lperiod.size());
				for (long period : lperiod)
				{
					reply.date(period, false);
					reply.writeShort(aggregation);
					if (period + step > now)
					{
						reply.write(AVAILABILITY_EN_CURSO); // in progress
					}

					else if (period + step <= resetTimestamp)
					{
						reply.write(AVAILABILITY_PERDIDO); // lost by a reset
					}

					else
					{
						reply.write(AVAILABILITY_DISPONIBLE);
						sensors(reply, period, period + step);
					}
				}
				return reply.toByteArray();
			}

			case 9:
			{
				if (length != 0) return error(address, 2);
				reply.write(clockSet ? STATE_NORMAL : STATE_ABNORMAL);
				reply.write(clockSet ? 0x00 : 0x40); // FR: real-time clock not set since start
				reply.write(LANE_TYPE.length);
				long end										= minute(now());
				for (int lane = 1; lane <= LANE_TYPE.length; lane++)
				{
					// A loop that saw no vehicle in the last 15 minutes is reported faulty.
					Count count									= count(lane, end - 15 * MINUTE, end, false);
					reply.write(lane);
					reply.write(count.intensity == 0 ? 1 : 0);
				}
				return reply.toByteArray();
			}

			case 10:
			{
				if (length != 0) return error(address, 2);
				reply.date(now(), true);
				return reply.toByteArray();
			}

			case 11:
			{
				if (length != 0) return error(address, 2);
				reply.write(COMPANY);
				reply.write(MODEL);
				reply.write(VERSION);
				return reply.toByteArray();
			}

			default:
				return error(address, 1);
		}
	}

	private byte[] error(int address, int code)
	{
		Reply reply												= new Reply(address, 0xF2);
		reply.write(code);
		return reply.toByteArray();
	}

	/**
	 * Sensor block of one period: relative error, two sensor types, double-loop records with
	 * length and speed classes, then single-loop records.
	 */
	private void sensors(Reply reply, long start, long end)
	{
		Count[] counts											= new Count[LANE_TYPE.length];
		int vehicles											= 0;
		int unclassified										= 0;
		for (int lane = 1; lane <= LANE_TYPE.length; lane++)
		{
			counts[lane - 1]									= count(lane, start, end, true);
			if (LANE_TYPE[lane - 1] == TYPE_DOUBLE)
			{
				vehicles										+= counts[lane - 1].intensity;
				unclassified									+= counts[lane - 1].unclassified;
			}
		}
		reply.write(vehicles == 0 ? 0 : Math.round(100f * unclassified / vehicles));
		reply.write(2);
		for (int type = TYPE_DOUBLE; type <= TYPE_SINGLE; type++)
		{
			reply.write(type);
			int number											= 0;
			for (int lane = 1; lane <= LANE_TYPE.length; lane++) if (LANE_TYPE[lane - 1] == type) number++;
			reply.write(number);
			for (int lane = 1; lane <= LANE_TYPE.length; lane++)
			{
				if (LANE_TYPE[lane - 1] != type) continue;
				Count count										= counts[lane - 1];
				int seconds										= (int)((end - start) / 1000);
				reply.write(lane);
				reply.writeShort(Math.min(count.intensity, 0xFFFF));
				int occupancy									= (int)Math.min(100, Math.round(100 * count.occupied / seconds));
				reply.write(occupancy);
				reply.write(occupancy > 40 || (count.intensity > 0 && count.speed() < 20) ? 1 : 0);
				if (type == TYPE_SINGLE) continue;
				reply.write(count.reverseDetection ? 1 : 0);
				reply.write(count.reverseDirection ? 1 : 0);
				reply.write((int)Math.min(255, Math.round(count.speed())));
				reply.write(count.intensity == 0 ? 0 : (int)Math.min(255, Math.round(count.length * 10 / count.intensity)));
				// Mean space between vehicles, in meters.
				reply.write(count.intensity == 0 ? 0 : (int)Math.min(255, Math.round(count.speed() / 3.6 * seconds / count.intensity)));
				reply.write(2);
				reply.write(CLASSIFICATION_LENGTH);
				reply.write(count.lengths.length);
				for (int value : count.lengths) reply.writeShort(Math.min(value, 0xFFFF));
				reply.write(CLASSIFICATION_SPEED);
				reply.write(count.speeds.length);
				for (int value : count.speeds) reply.writeShort(Math.min(value, 0xFFFF));
			}
		}
	}

	/**
	 * Vehicles of one lane in the whole minutes of [start, end); minutes begun before the last
	 * reset are left out when afterReset is set.
	 */
	private Count count(int lane, long start, long end, boolean afterReset)
	{
		Count count												= new Count();
		TimeZone zone											= TimeZone.getDefault();
		for (long minute = start - Math.floorMod(start, MINUTE); minute < end; minute += MINUTE)
		{
			if (minute < start || (afterReset && minute < resetTimestamp)) continue;
			double hour											= Math.floorMod(minute + zone.getOffset(minute), 86400000L) / 3600000.0;
			// Traffic per minute over the day: night floor, morning and evening peaks.
			double rate											= 2 + 10 * Math.exp(-(hour - 8) * (hour - 8) / 4) + 12 * Math.exp(-(hour - 18) * (hour - 18) / 6) + (hour >= 7 && hour < 21 ? 5 : 0);
			Random random										= new Random(lane * 1000003L + minute / MINUTE);
			int vehicles										= (int)Math.round(rate * LANE_FACTOR[lane - 1] * (0.6 + 0.8 * random.nextDouble()));
			for (int i = 0; i < vehicles; i++)
			{
				double type										= random.nextDouble();
				double length									= type < 0.80 ? 3.8 + 1.2 * random.nextDouble() : type < 0.92 ? 5.0 + 2.5 * random.nextDouble() : type < 0.97 ? 8.0 + 4.0 * random.nextDouble() : 12.0 + 6.0 * random.nextDouble();
				double speed									= Math.max(8, 100 - 3 * rate + 12 * random.nextGaussian() - (length > 7.5 ? 15 : 0));
				count.intensity++;
				count.length									+= length;
				count.speedSum									+= speed;
				count.occupied									+= (length + LOOP_LENGTH) / (speed / 3.6);
				if (random.nextDouble() < 0.97)
				{
					int j										= 0;
					while (j < LENGTH_LIMITS.length && length >= LENGTH_LIMITS[j]) j++;
					count.lengths[j]++;
				}
				else
				{
					count.unclassified++;
				}
				int j											= 0;
				while (j < SPEED_LIMITS.length && speed >= SPEED_LIMITS[j]) j++;
				count.speeds[j]++;
				if (random.nextDouble() < 0.002) count.reverseDirection = true;
				if (random.nextDouble() < 0.001) count.reverseDetection = true;
			}
		}
		return count;
	}

	/**
	 * dd MM yyyy(short) hh mm [ss] at frame[index]; -1 for an impossible date.
	 */
	private static long timestamp(int[] frame, int index, boolean seconds)
	{
		try
		{
			Calendar calendar									= Calendar.getInstance();
			calendar.setLenient(false);
			calendar.clear();
			calendar.set(frame[index + 2] | (frame[index + 3] << 8), frame[index + 1] - 1, frame[index], frame[index + 4], frame[index + 5], seconds ? frame[index + 6] : 0);
			return calendar.getTimeInMillis();
		}

		catch (Exception e)
		{
			return -1;
		}
	}

	private static long minute(long timestamp)
	{
		return timestamp - Math.floorMod(timestamp, MINUTE);
	}

	private static String format(long timestamp)
	{
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(timestamp);
	}

	// ---------------------------------------------------------------------------------------------
	// Logger

	private void acceptLogger()
	{
		while (!closed)
		{
			try
			{
				Socket socket									= serverLogger.accept();
				PrintWriter writer								= new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				synchronized (lwriter)
				{
					for (String line : llastLine) writer.println(line);
					lwriter.add(writer);
				}
			}

			catch (IOException e)
			{}
		}
	}

	/**
	 * Sends one line, stamped with the counter's clock, to every logger client and keeps the last
	 * 50 for clients that connect later.
	 */
	private void log(String text)
	{
		String line												= format(now()) + " " + text;
		synchronized (lwriter)
		{
			llastLine.add(line);
			if (llastLine.size() > 50) llastLine.removeFirst();
			for (PrintWriter writer : new ArrayList<PrintWriter>(lwriter))
			{
				writer.println(line);
				if (writer.checkError()) lwriter.remove(writer);
			}
		}
	}

	/**
	 * After each minute of the counter's clock, logs the counts of every lane for it.
	 */
	private void tick()
	{
		log("Counter started: " + LANE_TYPE.length + " lanes");
		while (!closed)
		{
			long end											= minute(now());
			synchronized (this)
			{
				for (int lane = 1; lane <= LANE_TYPE.length; lane++)
				{
					Count count									= count(lane, end - MINUTE, end, true);
					log("Lane " + lane + (LANE_TYPE[lane - 1] == TYPE_DOUBLE ? " (double loop)" : " (single loop)") + ": " + count.intensity + " vehicles, " + Math.round(count.speed()) + " km/h");
				}
			}
			try
			{
				Thread.sleep(MINUTE - Math.floorMod(now(), MINUTE) + 100);
			}

			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	// ---------------------------------------------------------------------------------------------

	private static class Count
	{
		private int intensity									= 0;
		private int unclassified								= 0;
		private double length									= 0;
		private double speedSum									= 0;
		private double occupied									= 0;
		private int[] lengths									= new int[LENGTH_LIMITS.length + 1];
		private int[] speeds									= new int[SPEED_LIMITS.length + 1];
		private boolean reverseDetection						= false;
		private boolean reverseDirection						= false;

		private double speed()
		{
			return intensity == 0 ? 0 : speedSum / intensity;
		}
	}

	/**
	 * Reply frame: 0x02, then address, operation and data escaped as the requests are (0x02,
	 * 0x03, 0x05, 0x06 and 0x10 go as 0x10 and the value plus 0x80), two zero bytes, 0x03.
	 */
	private static class Reply
	{
		private ByteArrayOutputStream bos						= new ByteArrayOutputStream();

		private Reply(int address, int operation)
		{
			bos.write(0x02);
			write(address);
			write(operation);
		}

		private void write(int value)
		{
			value												&= 0xFF;
			if (value == 0x02 || value == 0x03 || value == 0x05 || value == 0x06 || value == 0x10)
			{
				bos.write(0x10);
				bos.write(value + 0x80);
			}

			else
			{
				bos.write(value);
			}
		}

		private void writeShort(int value)
		{
			write(value);
			write(value >> 8);
		}

		private void date(long timestamp, boolean seconds)
		{
			Calendar calendar									= Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			write(calendar.get(Calendar.DATE));
			write(calendar.get(Calendar.MONTH) + 1);
			writeShort(calendar.get(Calendar.YEAR));
			write(calendar.get(Calendar.HOUR_OF_DAY));
			write(calendar.get(Calendar.MINUTE));
			if (seconds) write(calendar.get(Calendar.SECOND));
		}

		private byte[] toByteArray()
		{
			write(0);
			write(0);
			bos.write(0x03);
			return bos.toByteArray();
		}
	}
}
