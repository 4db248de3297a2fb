package cydeno;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.BufferStrategy;

/** Drawing canvas used by renderer.
 */

// use the regular drawing region
class DrawRegion extends Canvas {
  WindowFrame ap;  // parent panel
  BufferStrategy strategy;

  public DrawRegion(WindowFrame ap) {
    this.ap = ap;
    // Initial size only; the BorderLayout center can resize it, and all drawing reads the current
    // size.
    setBounds(0,0,650,500);
  }

  @Override
public void update(Graphics g) {
    // Skips the default background clear, because drawCanvas() fills the whole canvas itself.
    paint(g);
  }

  // paint drawing region
  @Override
public void paint(Graphics g) {
    ap.drawCanvas();
  }

  // convert percent to x-pixel (%=0-100)
  public int pWidth(double per) {return (int)(per*getWidth()/100.0);}

  // convert percent to y-pixel (%=0-100)
  public int pHeight(double per) {return (int)(per*getHeight()/100.0);}

  // draw line using percent coordinates
  public void drawPLine(Graphics g, double x1,double y1,double x2,double y2) {
    g.drawLine(pWidth(x1), pHeight(y1), pWidth(x2), pHeight(y2));
  }
}
