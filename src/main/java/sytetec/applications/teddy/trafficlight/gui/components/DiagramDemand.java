package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.configuration.M_Demand;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Masks of one demand, one row each, in which bit i marks logical detector i+1: the memorised
 * detectors, the memorised detectors by level, and a complement row (C) and a treatment row (M)
 * per mask, as the report lays them out.
 */
public class DiagramDemand extends FlatPanel {

    /**
     * Logical detectors a mask covers.
     */
    private static final int DETECTORS=21;

    private boolean editable=false;

    private M_Demand m_demand=null;
    private Color color=null;

    public DiagramDemand (M_Demand m_demand) {
        setDemand(m_demand);
    }

    //<editor-fold defaultstate="collapsed" desc="Settings Demand">
    public void setDemand (M_Demand m_demand) {
        this.m_demand=m_demand;

        // Everything is rebuilt, so a new mask count shows at once.
        removeAll();
        FlatTableInput table1=new FlatTableInput(250);
        color=table1.getLook().colorBackground;

        table1.addComponent(Shared.getMessage(""),new DiagramHeader());
        table1.addComponent(Shared.getMessage("Memorised detectors"), new DiagramMask(-1,m_demand.memoryActionMask),22);
        table1.addComponent(Shared.getMessage("Memorised detectors by level"), new DiagramMask(-2,m_demand.memoryTypeMask),22);
        for (int i=0;i<m_demand.C.size();i++) {
            table1.addComponent((i+1)+". "+Shared.getMessage("Complement"), new DiagramMask(2*i,m_demand.C.get(i)),22);
            table1.addComponent((i+1)+". "+Shared.getMessage("Treatment"), new DiagramMask(2*i+1,m_demand.M.get(i)),22);
        }

        FlatPanel panel1=new FlatPanel();
        panel1.setLayout(new BorderLayout());
        panel1.add(table1.getScrollPane(),BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel1, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void editable(boolean editable) {
        // Masks read this flag on every mouse event and paint.
        this.editable=editable;
        repaint();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Accept">
    /**
     * Writes one row back into the demand: -1 is the action mask, -2 the type mask, an even row 2i
     * is C[i] and an odd row 2i+1 is M[i].
     */
    private void accept (int row, int value) {
        if (row==-1) m_demand.memoryActionMask=value;
        else if (row==-2) m_demand.memoryTypeMask=value;
        else if (row%2==0) m_demand.C.set(row/2,value);
        else m_demand.M.set(row/2,value);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DiagramMask - Diagram Mask">
    private class DiagramMask extends FlatButton {

        private int row;
        private int value;
        private int currentCell=-1;
        private int lastCell=-1;

        public DiagramMask (int row, int value) {
            this.row=row;
            this.value=value;
            MouseAdapter mouse=new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent evt) {
                    lastCell=-1;
                    if (editable) selection(evt.getX());
                }

                @Override
                public void mouseDragged(MouseEvent evt) {
                    if (editable) selection(evt.getX());
                }

                @Override
                public void mouseMoved(MouseEvent evt) {
                    currentCell=(int) (evt.getX()/(((double) getWidth())/DETECTORS));
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent evt) {
                    currentCell=-1;
                    repaint();
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
        }

        @Override
        public void paint(Graphics g) {
            try {
                Graphics2D g2=(Graphics2D) g;
                int w=getWidth();int h=getHeight();
                g2.setBackground(Color.white);
                g2.clearRect(0,0, w, h);

                double dx=((double) w)/DETECTORS;
                g2.setColor(getLook().colorBackgroundRollover);
                for (int i=0;i<DETECTORS;i++)
                    if ((value&(1<<i))!=0) g2.fill(new Rectangle2D.Double(i*dx, 0, dx, h));

                // Líneas separadoras
                g2.setColor(color.darker());
                for (int i=1;i<DETECTORS;i++)
                    g2.draw(new Line2D.Double(i*dx, 0, i*dx, h));

                // Marco - Rectángulo marco
                if (editable && currentCell>=0) {
                    g2.setStroke(new BasicStroke(1));
                    g2.setColor(Color.black);
                    g2.draw(new Rectangle2D.Double(currentCell*dx, 0, dx-1, h-1));
                }
            } catch (Exception e) {
            }
        }

        // Selection: while dragging, a cell is toggled only once.
        private void selection (int x) {
            currentCell=(int) (x/(((double) getWidth())/DETECTORS));
            if (currentCell<0 || currentCell>=DETECTORS) return;
            if (currentCell!=lastCell) {
                value^=(1<<currentCell);
                accept(row,value);
            }
            lastCell=currentCell;
            repaint();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DiagramHeader - Diagram Header">
    private class DiagramHeader extends FlatButton {

        @Override
        public void paint(Graphics g) {
            try {
                Graphics2D g2=(Graphics2D) g;
                int w=getWidth(); int h=getHeight();
                g2.setBackground(color);
                g2.clearRect(0, 0, w, h);
                Font font=new FlatButton().getLook().font;
                g2.setColor(new FlatButton().getLook().colorForeground);
                FontMetrics metrics=g2.getFontMetrics(font);
                g2.setFont(font);
                double dx=((double) w)/DETECTORS;
                // Column i is logical detector i+1.
                for (int i=0;i<DETECTORS;i++) {
                    String text=""+(i+1);
                    double x=dx*i+(dx-metrics.stringWidth(text))/2;
                    double y=(h-metrics.getHeight())/2.0+metrics.getAscent();
                    g2.drawString(text,(float) x,(float) y);
                }
            } catch (Exception e) {
            }
        }
    }
    //</editor-fold>
}
