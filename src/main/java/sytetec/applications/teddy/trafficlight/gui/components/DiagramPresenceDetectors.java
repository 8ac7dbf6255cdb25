package sytetec.applications.teddy.trafficlight.gui.components;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimePresenceDetector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

/**
 * Live strip of the presence detectors of the controller's realtime model: one cell per detector,
 * its number above and its state below (green with presence, white without, grey while unknown).
 * Nothing refreshes it from outside, so it repaints itself while it is shown.
 */
public class DiagramPresenceDetectors extends FlatPanel {

    private M_Controller m_controller=null;
    private Timer timer=null;

    public DiagramPresenceDetectors (M_Controller m_controller) {
        this.m_controller=m_controller;
        timer=new Timer(250, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            Graphics2D g2=(Graphics2D) g;
            // A copy, because the protocol thread may fill the list while it is painted.
            List<M_ControllerRealtimePresenceDetector> lpresence=new ArrayList<M_ControllerRealtimePresenceDetector>(m_controller.getDeviceRealtime().lpresence);
            int n=Math.max(lpresence.size(),21);
            double dx=((double) getWidth())/n;
            double h=getHeight()/2.0;
            FlatButton button=new FlatButton();
            Font font=button.getLook().font;
            FontMetrics metrics=g2.getFontMetrics(font);
            g2.setFont(font);

            for (int i=0;i<n;i++) {
                int number=i+1;
                int presence=-1;
                if (i<lpresence.size()) {
                    number=lpresence.get(i).number;
                    presence=lpresence.get(i).presence;
                }
                g2.setColor(button.getLook().colorForeground);
                String text=""+number;
                g2.drawString(text,(float) (i*dx+(dx-metrics.stringWidth(text))/2),(float) ((h-metrics.getHeight())/2+metrics.getAscent()));

                Rectangle2D rect=new Rectangle2D.Double(i*dx+1,h,dx-2,h-2);
                g2.setColor(presence==1 ? Color.green : presence==0 ? Color.white : Color.lightGray);
                g2.fill(rect);
                g2.setColor(Color.gray);
                g2.draw(rect);
            }
        } catch (Exception e) {
        }
    }
}
