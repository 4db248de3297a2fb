package cydeno;

import javax.swing.JApplet;

/** Wrapper that places the WindowFrame panel inside an applet.  The panel is
 * created, added and initialised from the applet's init() function.
 */

public class AppletInterface extends JApplet {
  /**
   * Created in init(), not in the constructor, and cleared in destroy().
   */
  private WindowFrame _ui;

  @Override
public void init() {
    _ui = new WindowFrame();
    add(_ui);
    // Runs after add() so the canvas is already in the applet when drawing and the timer start.
    _ui.init();
  }

  // This is called by the java runtime system just before discarding the
  // applet.
  @Override
public void destroy() {
    // stop() halts the timer and any drawing thread before the panel is dropped.
    if (_ui!=null) _ui.stop();
    _ui=null;
  }
}
