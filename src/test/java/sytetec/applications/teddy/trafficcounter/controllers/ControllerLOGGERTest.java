package sytetec.applications.teddy.trafficcounter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import sytetec.applications.teddy.Shared;
import sytetec.applications.teddy.configuration.Configuration;
import sytetec.applications.teddy.types.Annotation;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ControllerLOGGERTest
{
	/**
	 * Closing the counter session (or the Logger on-line toggle) finishes the logger while its
	 * thread waits for a line: finish must return at once, not when the next line arrives.
	 */
	@Test
	void finishWhileWaitingForALine() throws Exception
	{
		Shared.configuration = new Configuration();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			ControllerLOGGER logger = new ControllerLOGGER("127.0.0.1", server.getLocalPort());
			Socket client = server.accept();
			new PrintWriter(client.getOutputStream(), true).println("counter started");
			logger.start();
			List<Annotation> lannotation = new ArrayList<Annotation>();
			for (int i = 0; i < 50 && lannotation.isEmpty(); i++)
			{
				Thread.sleep(100);
				lannotation = logger.getAnnotations(0);
			}
			assertEquals("counter started", lannotation.get(0).message);
			assertTimeoutPreemptively(Duration.ofSeconds(2), () -> logger.finish());
			client.close();
		}
	}
}
