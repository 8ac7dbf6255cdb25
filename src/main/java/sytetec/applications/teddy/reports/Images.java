/*
 * Renders traffic-light configuration diagrams into in-memory images for reports. Each public
 * method builds a diagram component from the controller and subcontroller configuration, plus a
 * phase list, conflictive transition or plan where the diagram needs one. It hands the component
 * to getWindow, paints the returned window into a new image and disposes the window. getWindow
 * owns the windowing side: it sizes the window to the image, shows it off-screen and waits on a
 * fresh Mutex until the window has been shown, so painting starts only after the component has
 * been laid out.
 */
package sytetec.applications.teddy.reports;

import sytetec.applications.teddy.trafficlight.gui.components.DiagramSYTETECPhases;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramIntegreens;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPhases;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramPlan;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramScheduleWeek;
import sytetec.applications.teddy.trafficlight.gui.components.DiagramSpecialDays;

import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.M_SubcontrollerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_ConflictiveTransition;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Phase;
import art.library.model.devices.colors.controller.M.configuration.ALUVISA_Plan;
import art.library.utils.synchro.Mutex;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JWindow;

public class Images
{
	public static BufferedImage getImagePhases(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, int width, int height) throws Exception
	{
		// The image is opaque RGB at exactly the requested size, and getWindow sizes the window to
		// match, so the diagram is laid out to fill the whole picture.
		BufferedImage	image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

		DiagramPhases diagram=new DiagramPhases(m_controller,m_subcontroller);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		// Painting happens only after getWindow returns, by which point the window has been shown
		// and its contents laid out at the image size.
		window.paint(image.createGraphics());

		// Disposing frees the window's native resources; the pixels already drawn into the image
		// stay.
		window.dispose();

		return image;
	}

	public static BufferedImage getImageScheduleWeek(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, int width, int height) throws Exception
	{
		BufferedImage	image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

		DiagramScheduleWeek panel=new DiagramScheduleWeek(m_controller, m_subcontroller);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),panel);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}

	public static BufferedImage getImageStartupPhases(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, List<ALUVISA_Phase> lphase, int width, int height) throws Exception
	{
		BufferedImage			image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		DiagramSYTETECPhases	diagram=new DiagramSYTETECPhases(m_controller,m_subcontroller,lphase);

		// Flags for showFields; the startup and conflictive-transition images pass the same array
		// except for the first flag.
		boolean []fields={false,true,false,false,true};

		diagram.showFields(fields);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}

	public static BufferedImage getImageConflictiveTransactions(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, ALUVISA_ConflictiveTransition conflictive, int width, int height) throws Exception
	{
		BufferedImage			image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		// Uses the same constructor as the startup image, but fed the transition's intergreen list
		// instead of a phase list.
		DiagramSYTETECPhases	diagram=new DiagramSYTETECPhases(m_controller,m_subcontroller, conflictive.lIntergreen);

		boolean []fields={true,true,false,false,true};

		diagram.showFields(fields);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}

	public static BufferedImage getImageIntergreens(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, int width, int height) throws Exception
	{
		BufferedImage	image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

		DiagramIntegreens diagram=new DiagramIntegreens(m_controller,m_subcontroller);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}

	public static BufferedImage getImagePlan(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, ALUVISA_Plan plan, int width, int height) throws Exception
	{
		BufferedImage	image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

		DiagramPlan diagram=new DiagramPlan(m_controller,m_subcontroller,plan,false);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}

	public static BufferedImage getImagePath(M_ControllerConfiguration m_controller, M_SubcontrollerConfiguration m_subcontroller, ALUVISA_Plan plan, int width, int height) throws Exception
	{
		BufferedImage			image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		// Only the first path's sequence is drawn, so the plan must have at least one path or
		// get(0) fails.
		DiagramSYTETECPhases	diagram=new DiagramSYTETECPhases(m_controller,m_subcontroller,plan, plan.getPaths().get(0).getPathSequence());

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}


	public static BufferedImage getSpecialDays(M_ControllerConfiguration m_controller, int width, int height) throws Exception
	{
		BufferedImage image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

		DiagramSpecialDays diagram=new DiagramSpecialDays(m_controller);

		JWindow window=getWindow(image.getWidth(),image.getHeight(),diagram);

		window.paint(image.createGraphics());

		window.dispose();

		return image;
	}

	/**
	 * Puts the component at the centre of a BorderLayout in an undecorated window, shows it
	 * off-screen and returns it once the shown event has been handled; the caller paints and
	 * disposes it. Each call creates its own Mutex, so concurrent calls share no lock state.
	 */
	private static JWindow getWindow(int width, int heigth, JComponent component) throws Exception
	{
		Mutex	mutex=new Mutex();

		final JWindow window=new JWindow();

		window.getContentPane().setLayout(new BorderLayout());

		window.getContentPane().add(component,BorderLayout.CENTER);

		window.setSize(width,heigth);

		// Far off-screen, so the window can be shown, realized and laid out without appearing
		// where a user would see it.
		window.setLocation(-10000,-10000);

		window.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				// Runs on the event thread when the window is shown; the two releases match the
				// two lockWrite calls made by the calling thread below.
				mutex.releaseWrite();
				mutex.releaseWrite();
			}
		});

		// Taken before setVisible, so the shown event cannot release before this first lock is
		// held.
		mutex.lockWrite();

		window.setVisible(true);

		// The second lock follows setVisible, and together with the releases in componentShown it
		// makes the return of the window wait on the shown event.
		mutex.lockWrite();

		return window;
	}
}
