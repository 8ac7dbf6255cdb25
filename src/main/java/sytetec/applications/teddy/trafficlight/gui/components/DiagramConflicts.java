package sytetec.applications.teddy.trafficlight.gui.components;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.model.devices.colors.controller.M.M_ControllerConfiguration;
import art.library.model.devices.colors.controller.M.configuration.M_TrafficGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

/**
 * Incompatibility matrix of the traffic groups: row and column i stand for the i-th group of the
 * configuration, a red cell marks two incompatible groups and the grey diagonal a group with
 * itself, as in the report. While editable, a click on a cell toggles the pair both ways.
 */
public class DiagramConflicts extends FlatPanel {

    private boolean editable=false;

    private M_ControllerConfiguration m_configuration=null;
    /**
     * Cell under the pointer, -1 when the pointer is outside the matrix.
     */
    private int currentRow=-1, currentColumn=-1;

    public DiagramConflicts (M_ControllerConfiguration m_configuration) {
        setConfiguration(m_configuration);

        MouseAdapter mouse=new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                movement(evt.getX(),evt.getY());
                if (editable) selection();
            }

            @Override
            public void mouseMoved(MouseEvent evt) {
                movement(evt.getX(),evt.getY());
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                currentRow=-1;currentColumn=-1;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setConfiguration (M_ControllerConfiguration m_configuration) {
        this.m_configuration=m_configuration;
        repaint();
    }

    public void editable(boolean editable) {
        this.editable=editable;
        repaint();
    }

    //<editor-fold defaultstate="collapsed" desc="Matrix">
    private List<M_TrafficGroup> groups () {
        return m_configuration.ltrafficGroup;
    }

    /**
     * Side of a square cell: the smaller side of the panel shared by the header and the groups,
     * kept between 14 and 32 px.
     */
    private double cell () {
        int n=groups().size()+1;
        return Math.max(14.0, Math.min(32.0, Math.min(getWidth(),getHeight())/(double) n));
    }

    private static boolean incompatible (M_TrafficGroup group1, M_TrafficGroup group2) {
        return group1.lincompatibility.contains(group2.number) || group2.lincompatibility.contains(group1.number);
    }

    /**
     * Toggles the pair under the pointer; the diagonal and the headers do nothing.
     */
    private void selection () {
        if (currentRow<0 || currentColumn<0 || currentRow==currentColumn) return;
        M_TrafficGroup group1=groups().get(currentRow);
        M_TrafficGroup group2=groups().get(currentColumn);
        if (incompatible(group1,group2)) {
            group1.lincompatibility.remove(Integer.valueOf(group2.number));
            group2.lincompatibility.remove(Integer.valueOf(group1.number));
        } else {
            group1.lincompatibility.add(group2.number);
            group2.lincompatibility.add(group1.number);
            Collections.sort(group1.lincompatibility);
            Collections.sort(group2.lincompatibility);
        }
        repaint();
    }

    private void movement (int x, int y) {
        try {
            double dx=cell();
            // Example: with 20 px cells, x=65 falls in column 3, which is the third group.
            currentColumn=(int) (x/dx)-1;
            currentRow=(int) (y/dx)-1;
            if (currentColumn>=groups().size()) currentColumn=-1;
            if (currentRow>=groups().size()) currentRow=-1;
            repaint();
        } catch (Exception e) {
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Paint">
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            Graphics2D g2=(Graphics2D) g;
            List<M_TrafficGroup> lgroup=groups();
            int n=lgroup.size();
            double dx=cell();
            FlatButton button=new FlatButton();
            Font font=button.getLook().font;

            for (int i=0;i<n;i++) {
                g2.setColor(button.getLook().colorForeground);
                drawCenteredString(g2,""+lgroup.get(i).number,new Rectangle2D.Double((i+1)*dx,0,dx,dx),font);
                drawCenteredString(g2,""+lgroup.get(i).number,new Rectangle2D.Double(0,(i+1)*dx,dx,dx),font);

                for (int j=0;j<n;j++) {
                    Rectangle2D rect=new Rectangle2D.Double((j+1)*dx,(i+1)*dx,dx,dx);
                    if (i==j) g2.setColor(Color.lightGray);
                    else if (incompatible(lgroup.get(i),lgroup.get(j))) g2.setColor(Color.red);
                    else g2.setColor(Color.white);
                    g2.fill(rect);
                    g2.setColor(Color.gray);
                    g2.draw(rect);
                }
            }

            // Marco - Rectángulo de la celda bajo el puntero
            if (editable && currentRow>=0 && currentColumn>=0) {
                g2.setStroke(new BasicStroke(2));
                g2.setColor(Color.black);
                g2.draw(new Rectangle2D.Double((currentColumn+1)*dx,(currentRow+1)*dx,dx,dx));
            }
        } catch (Exception e) {
        }
    }

    private void drawCenteredString(Graphics2D g2, String text, Rectangle2D rect, Font font) {
        FontMetrics metrics = g2.getFontMetrics(font);
        double x = rect.getX() + (rect.getWidth() - metrics.stringWidth(text)) / 2;
        double y = rect.getY() + ((rect.getHeight() - metrics.getHeight()) / 2) + metrics.getAscent();
        g2.setFont(font);
        g2.drawString(text, (float) x, (float) y);
    }
    //</editor-fold>
}
