package sytetec.applications.teddy.trafficlight.gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Swatch of a signal colour code, as the flash colour combos of the group panels show it: 5 is
 * yellow flash and 18 is red flash. A flashing colour is drawn half lit and half dark.
 */
public class DiagramColors {

    public static void paint(Graphics2D g2, double x, double y, int w, int h, int colorCode) {
        Color color;
        switch (colorCode) {
            case 5:  color = Color.yellow; break;
            case 18: color = Color.red; break;
            // Other codes show as a grey swatch.
            default: color = Color.lightGray; break;
        }

        Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
        g2.setColor(Color.darkGray);
        g2.fill(rect);

        // Lit upper-left triangle over the dark swatch
        Path2D lit = new Path2D.Double();
        lit.moveTo(x, y);
        lit.lineTo(x + w, y);
        lit.lineTo(x, y + h);
        lit.closePath();
        g2.setColor(color);
        g2.fill(lit);

        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.black);
        g2.draw(new Rectangle2D.Double(x, y, w - 1, h - 1));
    }
}
