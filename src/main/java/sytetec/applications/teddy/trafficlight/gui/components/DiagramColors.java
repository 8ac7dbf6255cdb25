package sytetec.applications.teddy.trafficlight.gui.components;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Swatch of a signal colour code (0..23, as the reports name them; 5 is yellow flash and 18 red
 * flash). Each code gives the colour of the upper and lower half, upper case steady and lower case
 * flashing (drawn in bands), and the background.
 */
public class DiagramColors {

    static final String[] COLORS = {"LLw","GGw","YYw","RRw","ggw","yyw","Gyw","Grw","RYw","Gyw","gyw","Ryw","WWw","WWw","WWw","WWw","WWw","ggw","rrw","rry","ryw","ggy","Gry","GYw"};

    public static void paint(Graphics2D g2, double x, double y, int w, int h, int colorCode) {
        String code = (colorCode >= 0 && colorCode < COLORS.length) ? COLORS[colorCode] : "MMw";
        for (int half = 0; half < 2; half++) {
            Rectangle2D rect = new Rectangle2D.Double(x, y + half * h / 2.0, w, h / 2.0);
            g2.setColor(toColor(code.charAt(2)));
            g2.fill(rect);
            g2.setColor(toColor(code.charAt(half)));
            if (Character.isUpperCase(code.charAt(half))) g2.fill(rect);
            else for (double band = x; band < x + w; band += 6) g2.fill(new Rectangle2D.Double(band, rect.getY(), Math.min(3, x + w - band), rect.getHeight()));
        }
    }

    private static Color toColor(char letter) {
        switch (Character.toLowerCase(letter)) {
            case 'l': return Color.lightGray;
            case 'g': return Color.green;
            case 'y': return Color.yellow;
            case 'r': return Color.red;
            case 'w': return Color.white;
            default: return Color.magenta;
        }
    }
}
