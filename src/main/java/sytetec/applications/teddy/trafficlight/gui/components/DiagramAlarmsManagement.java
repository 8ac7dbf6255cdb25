/*
 * Shows an M_AlarmsManagement as a table of rows, one for each fixed alarm kind and one for each
 * programmed alarm, under a header naming five actions. Each row is a DiagramMask whose int value
 * is a bitmask: bit i marks the action in column i of commands. When editable, a click toggles the
 * bit under the pointer, and a drag toggles each new cell it enters. Every toggle calls accept(),
 * which writes all row values back into the model, finding each row by the same translated label
 * used when the table was built.
 */
package sytetec.applications.teddy.trafficlight.gui.components;

import sytetec.applications.teddy.Shared;

import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.configuration.M_AlarmsManagement;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class DiagramAlarmsManagement extends FlatPanel {

    /**
     * Read live by every DiagramMask for mouse handling and the hover frame, but copied to the
     * table only when setAlarms rebuilds it.
     */
    private boolean editable=false;
    
    /**
     * The model is modified in place by accept().
     */
    private M_AlarmsManagement m_alarms=null;
    private FlatTableInput table1=null;
    /**
     * The table's background colour, used to fill the header and, darkened, for the cell
     * separators.
     */
    private Color color=null;
    /**
     * Sets both the header labels and the number of cells per row, so five entries map to bits 0
     * to 4.
     */
    private String[] commands={
        Shared.getMessage("Fixed times"),Shared.getMessage("Dark"),Shared.getMessage("Flashing"),
        Shared.getMessage("Save"),Shared.getMessage("Transmit")};

    public DiagramAlarmsManagement (M_AlarmsManagement m_alarms) {
        setAlarms(m_alarms);
    }

    //<editor-fold defaultstate="collapsed" desc="Settings Alarms">
    public void setAlarms (M_AlarmsManagement m_alarms) {
        this.m_alarms=m_alarms;

        // Table
        removeAll();
        // Earlier contents were removed just above, so calling setAlarms again replaces the table
        // instead of adding a second one.
        table1=new FlatTableInput(250);
        color=table1.getLook().colorBackground;

        table1.addComponent(Shared.getMessage(""),new DiagramHeader());
        // Row labels also serve as lookup keys in accept(), so each label here must match the one
        // used there.
        table1.addComponent(Shared.getMessage("Damaged green group"), new DiagramMask(m_alarms.damagedGreenGroup),22);
        table1.addComponent(Shared.getMessage("Damaged yellow group"), new DiagramMask(m_alarms.damagedYellowGroup),22);
        table1.addComponent(Shared.getMessage("Damaged red group"), new DiagramMask(m_alarms.damagedRedGroup),22);

        table1.addComponent(Shared.getMessage("Blown green lamp"), new DiagramMask(m_alarms.blownGreenLamp),22);
        table1.addComponent(Shared.getMessage("Blown yellow lamp"), new DiagramMask(m_alarms.blownYellowLamp),22);
        table1.addComponent(Shared.getMessage("Blown red lamp"), new DiagramMask(m_alarms.blownRedLamp),22);

        table1.addComponent(Shared.getMessage("Temperature out of range"), new DiagramMask(m_alarms.temperature),22);
        table1.addComponent(Shared.getMessage("Voltage out of range"), new DiagramMask(m_alarms.voltage),22);

        table1.addComponent(Shared.getMessage("Local recording"), new DiagramMask(m_alarms.recording),22);

        // Programmed alarms are labelled from 1, for example "Programmed alarm 1" for index 0;
        // accept() rebuilds the same label with i+1.
        for (int i=0;i<m_alarms.programmed.length;i++)
            table1.addComponent(Shared.getMessage("Programmed alarm ")+(i+1), new DiagramMask(m_alarms.programmed[i]),22);

        table1.setEditable(editable);

        // Order
        FlatPanel panel1=new FlatPanel();
        // The table's scroll pane fills a 250x250 preferred panel.
        panel1.setPreferredSize(new Dimension(250,250));
        panel1.setLayout(new BorderLayout());
        panel1.add(table1.getScrollPane(),BorderLayout.CENTER);

        // Panel
        setLayout(new BorderLayout());
        add(panel1, BorderLayout.CENTER);
    }

    // Set the alarms to be editable
    public void editable(boolean editable) {
        this.editable=editable;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Accept">
    private void accept () {
        // Fields are assigned in order, so an exception (for example, a failed label lookup)
        // leaves the earlier fields updated and the later ones unchanged, with nothing reported.
        try {
            m_alarms.damagedGreenGroup=((DiagramMask) table1.getComponentValue(Shared.getMessage("Damaged green group"))).getValue();
            m_alarms.damagedYellowGroup=((DiagramMask) table1.getComponentValue(Shared.getMessage("Damaged yellow group"))).getValue();
            m_alarms.damagedRedGroup=((DiagramMask) table1.getComponentValue(Shared.getMessage("Damaged red group"))).getValue();
            m_alarms.blownGreenLamp=((DiagramMask) table1.getComponentValue(Shared.getMessage("Blown green lamp"))).getValue();
            m_alarms.blownYellowLamp=((DiagramMask) table1.getComponentValue(Shared.getMessage("Blown yellow lamp"))).getValue();
            m_alarms.blownRedLamp=((DiagramMask) table1.getComponentValue(Shared.getMessage("Blown red lamp"))).getValue();
            m_alarms.temperature=((DiagramMask) table1.getComponentValue(Shared.getMessage("Temperature out of range"))).getValue();
            m_alarms.voltage=((DiagramMask) table1.getComponentValue(Shared.getMessage("Voltage out of range"))).getValue();
            m_alarms.recording=((DiagramMask) table1.getComponentValue(Shared.getMessage("Local recording"))).getValue();

            for (int i=0;i<m_alarms.programmed.length;i++) {
                m_alarms.programmed[i]=((DiagramMask) table1.getComponentValue(Shared.getMessage("Programmed alarm ")+(i+1))).getValue();
            }
        }catch (Exception e){}
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DiagramMask - Diagram Mask">
    private class DiagramMask extends FlatButton {

        private int value;
        /**
         * -1 means the pointer is not over the row; paint() then places the hover frame at x=-dx,
         * outside the visible area.
         */
        private int currentCell=-1;

        public DiagramMask (int value) {
            this.value=value;
            addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent evt) {
                    // A press always toggles the cell under the pointer (state=false skips the
                    // repeat check).
                    if (editable) selection(evt.getX(),false);
                }

                @Override
                public void mouseExited(MouseEvent evt) {
                    // Clearing the hover cell and repainting hides the frame once the pointer
                    // leaves.
                    currentCell=-1;
                    repaint();
                }
            });

             addMouseMotionListener(new MouseAdapter() {

                 @Override
                 public void mouseDragged(MouseEvent evt) {
                     if (editable) selection(evt.getX(),true);
                 }

                 @Override
                 public void mouseMoved(MouseEvent evt) {
                     // Hovering only moves the frame and never changes the value.
                     movement(evt.getX(),evt.getY());
                 }
            });
        }

        public int getValue() {
            return value;
        }


        @Override
        public void paint(Graphics g) {
            try {
                Graphics2D g2=(Graphics2D) g;
                int w=getWidth();int h=getHeight();
                
                g2.setBackground(Color.white);
                g2.clearRect(0,0, w, h);

                // Example: a width of 250 gives 50 pixels per cell for five commands.
                double dx=((double) w)/commands.length;

                for (int i=0;i<commands.length;i++) {
                    g2.setColor(getLook().colorBackgroundRollover);
                    
                    // A set bit fills its column with the rollover colour; a clear bit stays
                    // white.
                    if ((value&(1<<i))>0) {
                        Rectangle2D rect=new Rectangle2D.Double(i*dx, 0, dx, h);
                        g2.fill(rect);
                    }
                }

                // Líneas separadoras
                g2.setColor(color.darker());
                // Draws one separator between each pair of neighbouring cells, four for five
                // cells.
                for (int i=1;i<commands.length;i++)
                    g2.draw(new Line2D.Double(i*dx, 0, i*dx, h));

                // Marco - Rectángulo marco
                if (editable) {
                    g2.setStroke(new BasicStroke(1));
                    g2.setColor(Color.black);
                    // The hover frame is one pixel smaller than the cell so its right and bottom
                    // edges stay inside the area being drawn.
                    Rectangle2D rect=new Rectangle2D.Double(currentCell*dx, 0, dx-1, h-1);
                    g2.draw(rect);
                }
            }catch (Exception e){

            }

        }

        // Selection
        private int lastCell=0;
        /**
         * Example: width 250, x=120 gives dx=50 and cell 2, which flips bit 1<<2=4; a drag toggles
         * only when the cell differs from lastCell, and x<0 or a cell of 5 or more changes
         * nothing.
         */
        private void selection (int x, boolean state) {
            double dx=((double) getWidth())/commands.length;
            currentCell= (int) (x/dx);
            // While dragging, a cell is toggled only once; a pointer outside the row toggles none
            if ((currentCell!=lastCell || !state) && x>=0 && currentCell<commands.length) {
                // Sets the bit when it is clear, otherwise XOR clears it, so this always inverts
                // the bit.
                if(((value)&(1<<currentCell))==0)  value|=(1<<currentCell);
                else                               value^=(1<<currentCell);
            }
            // Recorded even when nothing toggled, so a drag that leaves and re-enters the same
            // cell does not toggle it again.
            lastCell=currentCell;
            // Writes every row back into the model, not only this one.
            accept();
            repaint();
        }

        // Movement
        private void movement (int x, int y) {
            try {
                double dx=((double) getWidth())/commands.length;
                currentCell= (int) (x/dx);

                repaint();
            } catch (Exception e) {
                
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="DiagramHeader - Diagram Header">
    private class DiagramHeader extends FlatButton {
        public DiagramHeader () {
        }

        @Override
        public void paint(Graphics g) {
            try {
                Graphics2D g2=(Graphics2D) g;
                int w=getWidth(); int h=getHeight();
                // The header shares the table background so it blends in with the label column.
                g2.setBackground(color);
                g2.clearRect(0, 0, w, h);
                // Font and text colour come from a new FlatButton's look on each paint, so the
                // header matches the default button style.
                Font font=new FlatButton().getLook().font;
                g2.setColor(new FlatButton().getLook().colorForeground);
                double dx=((double) w)/commands.length;
                for (int i=0;i<commands.length;i++)
                    drawCenteredString(g2,commands[i], new Rectangle2D.Double(dx*i, 0, dx, h), font);
            } catch (Exception e) {
                
            }
        }
    }
    

    private void drawCenteredString(Graphics2D g2, String text, Rectangle2D rect, Font font) {
        FontMetrics metrics = g2.getFontMetrics(font);
        // Centres horizontally by measured width; for example, a 50-pixel cell with 30-pixel text
        // starts 10 pixels in.
        double x = rect.getX() + (rect.getWidth() - metrics.stringWidth(text)) / 2;
        // Centres the line box vertically, then adds the ascent because drawString positions text
        // at its baseline.
        double y = rect.getY() + ((rect.getHeight() - metrics.getHeight()) / 2) + metrics.getAscent();
        g2.setFont(font);
        g2.drawString(text, (float) x, (float) y);
    }
    //</editor-fold>
}
