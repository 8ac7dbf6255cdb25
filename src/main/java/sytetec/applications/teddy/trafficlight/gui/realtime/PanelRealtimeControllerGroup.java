/*
 * Draws one signal group of a controller as a column, with the group number in a title row above
 * three stacked lamps for red, yellow and green. The panel only keeps references to the status and
 * realtime group objects it is given. Each Lamp reads those objects every time it is painted, so
 * what is shown follows their current values. Blinking is worked out inside paint from elapsed
 * time, so it only animates while something keeps repainting the lamps, as the groups panel's
 * timer does.
 */
package sytetec.applications.teddy.trafficlight.gui.realtime;

import art.library.gui.flat.FlatLabel;
import art.library.gui.flat.FlatPanel;
import art.library.gui.flat.FlatTableInput;
import art.library.model.devices.colors.controller.M.M_Controller;
import art.library.model.devices.colors.controller.M.realtime.M_ControllerRealtimeGroup;
import art.library.model.devices.colors.controller.M.status.M_ControllerStatusGroup;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;

public class PanelRealtimeControllerGroup extends FlatPanel {
    private M_Controller m_controller = null;
    private M_ControllerStatusGroup m_controllerStatusGroup = null;
    private M_ControllerRealtimeGroup m_controllerRealtimeGroup = null;

    private FlatTableInput table1 = null;

    /**
     * Constructor de la clase PanelRealtimeControllerGroup.
     * 
     * @param m_controller
     * @param m_controllerStatusGroup
     * @param m_controllerRealtimeGroup
     */
    public PanelRealtimeControllerGroup(M_Controller m_controller, M_ControllerStatusGroup m_controllerStatusGroup,
            M_ControllerRealtimeGroup m_controllerRealtimeGroup) {
        this.m_controller = m_controller;
        this.m_controllerStatusGroup = m_controllerStatusGroup;
        this.m_controllerRealtimeGroup = m_controllerRealtimeGroup;
        initialise();
    }

    private void initialise() {
        // Panel con las lamparas del grupo.
        FlatPanel panel1 = new FlatPanel();
        // Se realiza un layout con una columna.
        panel1.setLayout(new GridLayout(3, 1));

        // Creamos las lamparas: 0 rojo, 1 amarillo, 2 verde.
        panel1.add(new Lamp((byte) 0));
        panel1.add(new Lamp((byte) 1));
        panel1.add(new Lamp((byte) 2));

        // Panel con el numero del grupo.
        FlatPanel panel2 = new FlatPanel();
        // Creamos la tabla.
        table1 = new FlatTableInput(200);
        // Titulo de la tabla.
        table1.addTitle("" + m_controllerStatusGroup.number, 28);
        // Dibujamos la tabla.
        table1.revalidate();
        // Panel con la tabla del titulo.
        panel2.setLayout(new BorderLayout());
        panel2.add(table1.getScrollPane(), BorderLayout.CENTER);
        // Gives the number row in NORTH a fixed height of 30, and the lamps fill the rest.
        panel2.setPreferredSize(new Dimension(28, 30));

        // Dibujamos el panel principal.
        setLayout(new BorderLayout());
        add(panel1, BorderLayout.CENTER);
        add(panel2, BorderLayout.NORTH);
        setRaisedBorder(0, 0, 0, 1);
    }

    /**
     * A label that paints one lamp; the lampColor code passed to the constructor chooses which
     * output it shows.
     */
    public class Lamp extends FlatLabel {
        private byte lampColor = 0;
        /**
         * Time of the last lit frame of a blinking lamp. It starts at construction, so the first
         * flash comes only after one blink interval has passed.
         */
        private long lastPaint = System.currentTimeMillis();

        /**
         * Constructor de la clase Lamp.
         * 
         * @param lampColor
         */
        public Lamp(byte lampColor) {
            this.lampColor = lampColor;
        }

        /*
         * Metodo para dibujar la lampara.
         */
        @Override
        public void paint(Graphics g) {
            int status = -1;
            int damaged = -1;
            int blown = -1;
            Color color = Color.magenta;
            // Codes 0, 1 and 2 select the red, yellow and green output. Any other code leaves
            // status, damaged and blown at -1 and the color magenta, so the lamp is drawn steadily
            // lit in magenta.
            switch (this.lampColor) {
                case 0:
                    status = m_controllerRealtimeGroup.redOutputStatus;
                    damaged = m_controllerStatusGroup.redOutputDamaged;
                    blown = m_controllerStatusGroup.redOutputBlown;
                    color = Color.RED;
                    break;
                case 1:
                    status = m_controllerRealtimeGroup.yellowOutputStatus;
                    damaged = m_controllerStatusGroup.yellowOutputDamaged;
                    blown = m_controllerStatusGroup.yellowOutputBlown;
                    color = new Color(234, 222, 0);
                    break;
                case 2:
                    status = m_controllerRealtimeGroup.greenOutputStatus;
                    damaged = m_controllerStatusGroup.greenOutputDamaged;
                    blown = m_controllerStatusGroup.greenOutputBlown;
                    color = Color.GREEN;
                    break;
            }

            Graphics2D g2 = (Graphics2D) g;

            // Establecemos la calidad del dibujo.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DEFAULT);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                    RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);

            // Se limpia el fondo.
            g2.setColor(Color.white);
            g2.clearRect(0, 0, getWidth(), getHeight());

            // The circle is the largest that fits inside a 2-pixel margin, centered horizontally
            // and placed at the top. For example, a 40x30 lamp gives width 36, height 26, d 26, x
            // = 18 - 13 + 2 = 7 and y = 2.
            double width = getWidth() - 4;
            double height = getHeight() - 4;
            double d = Math.min(width, height);
            double x = width / 2 - d / 2 + 2;
            double y = 2;

            // En caso de que la lampara se encuentre quemada la opacidad se
            // reduce.
            switch (blown) {
                // Only the values 0 and 1 are handled; any other value keeps the composite the
                // Graphics already has.
                case 0:
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                    break;

                case 1:
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
                    break;
            }

            // El parpadeo es indicativo del estado del grupo: 0 apagado, 2
            // parpadeo rapido, 3 parpadeo lento.
            switch (status) {
                // Status 0 draws no fill and leaves just the outline. Any value other than 0, 2
                // and 3 falls through, and the lamp is lit steadily.
                case 0:
                    color = null;
                    break;

                case 2:
                    // The lamp is lit only on the first paint that comes at least 250 ms after the
                    // previous lit frame, and that paint restarts the interval. With repaints
                    // every 100 ms it is lit at 0, hidden at 100 and 200, and lit again at 300,
                    // one frame in three.
                    if (System.currentTimeMillis() - lastPaint < 250) {
                        color = null;
                    } else {
                        lastPaint = System.currentTimeMillis();
                    }
                    break;

                case 3:
                    // Same scheme with 750 ms: lit at 0, hidden from 100 to 700 and lit again at
                    // 800, one frame in eight at a 100 ms repaint rate. Extra paints that Swing
                    // requests also count as frames.
                    if (System.currentTimeMillis() - lastPaint < 750) {
                        color = null;
                    } else {
                        lastPaint = System.currentTimeMillis();
                    }
                    break;
            }

            // Una lampara defectuosa se dibuja opaca.
            switch (damaged) {
                // Checked after the blink logic, so a damaged lamp is always filled black at full
                // opacity, even when its output is off, in a hidden blink frame or blown.
                case 1:
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                    color = Color.BLACK;
                    break;
            }

            // Pintamos el color si es una luz encendida.
            if (color != null) {
                g2.setColor(color);
                g2.fill(new Ellipse2D.Double(x, y, d, d));
            }

            // The outline is drawn every time at full opacity, so an off or blown lamp still shows
            // its gray ring.
            g2.setStroke(new BasicStroke(1));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
            g2.setColor(Color.GRAY);
            g2.draw(new Ellipse2D.Double(x, y, d, d));
        }
    }
}
