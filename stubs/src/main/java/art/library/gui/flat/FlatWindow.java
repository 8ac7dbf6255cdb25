// Stand-in for the maker's art.library GUI (not served anywhere): written from its callers in Teddy.
package art.library.gui.flat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Window laid out as a header (window-menu button and menu bar), a tool bar that panels add their
 * buttons to, the content and a footer.
 */
public class FlatWindow extends javax.swing.JFrame
{
	private static final int TOOLBAR_HEIGHT = 36;

	private FlatButton buttonMenuWindow = new FlatButton();
	private FlatPopupMenu menuWindow = null;
	private JPanel header = new JPanel(new BorderLayout());
	private JPanel top = new JPanel(new BorderLayout());
	private JToolBar toolbar = null;
	private Component content = null;
	private JPanel footer = new JPanel(new BorderLayout());

	public FlatWindow()
	{
		buttonMenuWindow.getLook().border = false;
		buttonMenuWindow.revalidate();
		buttonMenuWindow.setPreferredSize(new Dimension(32, 28));
		buttonMenuWindow.setText("\u2261");
		buttonMenuWindow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (menuWindow != null) menuWindow.show(buttonMenuWindow, 0, buttonMenuWindow.getHeight());
			}
		});
		header.add(buttonMenuWindow, BorderLayout.WEST);
		top.add(header, BorderLayout.NORTH);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(footer, BorderLayout.SOUTH);
	}

	/**
	 * Icon of the window and of its window-menu button.
	 */
	public void setIcon(URL url)
	{
		ImageIcon icon = FlatLook.icon(url);
		if (icon == null) return;
		setIconImage(icon.getImage());
		buttonMenuWindow.setText(null);
		buttonMenuWindow.setIcon(icon);
	}

	public void setMenuWindow(FlatPopupMenu menu)
	{
		this.menuWindow = menu;
	}

	public void hideMenuWindow()
	{
		buttonMenuWindow.setVisible(false);
	}

	public void setMenuBar(FlatMenuBar bar)
	{
		header.add(bar, BorderLayout.CENTER);
		header.revalidate();
	}

	/**
	 * The tool bar that addButtonMenu fills; its components take the whole bar height and their own
	 * preferred width.
	 */
	public void setMenuButtons(JToolBar toolbar)
	{
		if (this.toolbar != null) top.remove(this.toolbar);
		this.toolbar = toolbar;
		toolbar.setFloatable(false);
		toolbar.setLayout(new ToolbarLayout());
		toolbar.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 1, 0, FlatPanel.LINE));
		top.add(toolbar, BorderLayout.CENTER);
		top.revalidate();
	}

	public void addButtonMenu(Component... components)
	{
		for (Component component : components) toolbar().add(component);
		refresh();
	}

	public void addButtonSeparator()
	{
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(new Dimension(9, 0));
		toolbar().add(separator);
		refresh();
	}

	public void addTransparentSeparator(int width)
	{
		toolbar().add(Box.createRigidArea(new Dimension(width, 0)));
		refresh();
	}

	public void removeComponentMenu(Component... components)
	{
		for (Component component : components) toolbar().remove(component);
		refresh();
	}

	public void setContent(Component content)
	{
		if (this.content != null) getContentPane().remove(this.content);
		this.content = content;
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().revalidate();
	}

	public void setFooter(Component component, Dimension size)
	{
		footer.removeAll();
		footer.add(component, BorderLayout.CENTER);
		footer.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, FlatPanel.LINE));
		footer.setPreferredSize(new Dimension(size.width, size.height));
		footer.revalidate();
	}

	private JToolBar toolbar()
	{
		if (toolbar == null) setMenuButtons(new JToolBar());
		return toolbar;
	}

	/**
	 * Panels add a separator on each selection but remove only their buttons, so runs of separators
	 * are folded into one.
	 */
	private void refresh()
	{
		Component[] components = toolbar.getComponents();
		for (int i = 1; i < components.length; i++)
		{
			if (components[i] instanceof JSeparator && components[i - 1] instanceof JSeparator) toolbar.remove(components[i]);
		}
		toolbar.revalidate();
		toolbar.repaint();
	}

	private static class ToolbarLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component component) { }

		public void removeLayoutComponent(Component component) { }

		private static int width(Component component)
		{
			int width = component.getPreferredSize().width;
			if (width <= 0 && component instanceof javax.swing.JComponent)
			{
				javax.swing.JComponent c = (javax.swing.JComponent) component;
				Dimension size = c.getUI() == null ? null : c.getUI().getPreferredSize(c);
				if (size != null) width = size.width;
			}
			return width;
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Insets insets = parent.getInsets();
			int width = 0;
			for (Component component : parent.getComponents()) if (component.isVisible()) width += width(component);
			return new Dimension(width + insets.left + insets.right, TOOLBAR_HEIGHT + insets.top + insets.bottom);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return new Dimension(0, preferredLayoutSize(parent).height);
		}

		public void layoutContainer(Container parent)
		{
			Insets insets = parent.getInsets();
			int x = insets.left;
			int height = parent.getHeight() - insets.top - insets.bottom;
			for (Component component : parent.getComponents())
			{
				if (!component.isVisible()) continue;
				int width = width(component);
				component.setBounds(x, insets.top, width, height);
				x += width;
			}
		}
	}
}
