// Stands in for the applet viewer, which JDK 17 no longer ships: it hosts cydeno.AppletInterface
// in a plain window.  Run after a build: java -cp target/classes examples/AppletHost.java
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import cydeno.AppletInterface;

public class AppletHost {
  public static void main(String[] args) {
    // Swing components are built, started and shown on the event dispatch thread.
    SwingUtilities.invokeLater(() -> {
      JFrame frame=new JFrame("Sampling a sine wave");
      AppletInterface applet=new AppletInterface();
      frame.add(applet);
      // A host keeps the applet hidden while init() builds it, then shows it.
      applet.init();
      applet.start();
      frame.setSize(900,600);
      // Closing is left to the listener, so stop() and destroy() run before the JVM exits.
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          applet.stop();
          applet.destroy();
          System.exit(0);
        }
      });
      frame.setVisible(true);
    });
  }
}
