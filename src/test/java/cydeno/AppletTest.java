package cydeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Starts the applet as examples/AppletHost.java hosts it and reads what the canvas shows on the
// screen.  Needs a display (xvfb-run).
class AppletTest {
  /**
   * Plain 24-bit colours; is() masks off the alpha byte of captured pixels before comparing.
   */
  static final int RED=0xff0000, GREEN=0x00ff00, BLUE=0x0000ff;
  JFrame frame;
  AppletInterface applet;
  WindowFrame ui;
  Robot robot;

  @BeforeEach
  void show() throws Exception {
    robot=new Robot();
    onEdt(() -> {
      frame=new JFrame();
      applet=new AppletInterface();
      frame.add(applet);
      applet.init();
      applet.start();
      frame.setSize(900,600);
      frame.setVisible(true);
    });
    // Read after invokeAndWait returns, so init() has already added the WindowFrame as component
    // 0.
    ui=(WindowFrame)applet.getContentPane().getComponent(0);
  }

  @AfterEach
  void close() throws Exception {
    onEdt(() -> {applet.stop(); applet.destroy(); frame.dispose();});
  }

  static void onEdt(Runnable r) throws Exception {SwingUtilities.invokeAndWait(r);}

  // Captures the canvas until ready holds, for at most 5 s; the timer redraws it every 500 ms.
  BufferedImage canvas(Predicate<BufferedImage> ready) {
    BufferedImage img=null;
    for (int i=0;i<50;i++) {
      // Lets pending repaints reach the screen before each capture.
      robot.waitForIdle();
      Point p=ui.dr.getLocationOnScreen();
      img=robot.createScreenCapture(new Rectangle(p.x,p.y,ui.dr.getWidth(),ui.dr.getHeight()));
      // If ready never holds, the last capture is returned so the assertions fail on it.
      if (ready.test(img)) break;
      robot.delay(100);
    }
    return img;
  }

  static boolean is(BufferedImage img,int x,int y,int rgb) {return (img.getRGB(x,y)&0xffffff)==rgb;}

  // Where drawCanvas puts the waveform of sinef Hz at pixel x2 of the time axis
  static int waveY(int x2,double sinef,double phase) {
    // 500 px of the time axis span 0.01 s, and the wave is centred on y 150 with 100 px amplitude;
    // x2 12 gives t 0.00024 s.
    double t=(0.01*x2/500);
    return 150+(int)(100*Math.sin(2*Math.PI*(t*sinef+phase)));
  }

  // How many sample dots of f Hz at fs Hz are drawn, at x = 50 + 500*t/0.01: each is read 2 px
  // right of its centre, beside its 3-px bar, and drawn over the waveform
  static int dots(BufferedImage img,double f,double fs) {
    int n=0;
    // Samples run from t=0 to (int)(fs*0.01): 2000 Hz gives 21 dots, 1000 Hz gives 11.
    for (int i=0;i<=(int)(fs*0.01);i++) {
      double t=i/fs;
      // Sample 1 of 100 Hz at 2000 Hz is read at x 52+25=77, y 150+30=180.
      if (is(img,52+(int)(t/0.01*500),150+(int)(100*Math.sin(2*Math.PI*t*f)),GREEN)) n++;
    }
    return n;
  }

  // The colour of the spectrum line at freq Hz, half-way up; 3000 Hz spans 500 px
  static boolean line(BufferedImage img,double freq,int rgb) {
    return is(img,50+(int)(freq/3000*500),360,rgb);
  }

  static int redInTimePlot(BufferedImage img) {
    int n=0;
    for (int x=50;x<=550;x++) for (int y=50;y<=250;y++) if (is(img,x,y,RED)) n++;
    return n;
  }

  @Test
  void startDrawsWaveSamplesAndSpectrum() {
    BufferedImage img=canvas(i -> dots(i,100,2000)==21);
    assertEquals(21,dots(img,100,2000));
    assertTrue(is(img,62,waveY(12,100,0),RED));
    // Mode lines sit at fs ∓ f, here 2000 ∓ 100.
    assertTrue(line(img,1900,BLUE) && line(img,2100,BLUE));
    assertTrue(line(img,2000,GREEN));
  }

  @Test
  void checkboxesHideSamplesShowBarsAndHideWave() throws Exception {
    onEdt(() -> {ui.sampleCheck.setSelected(false); ui.barCheck.setSelected(true);});
    // Sample 5 lies 100 px below the axis and sample 15 100 px above: bars in both directions
    BufferedImage img=canvas(i -> dots(i,100,2000)==0 && is(i,175,200,GREEN) && is(i,425,100,GREEN));
    assertEquals(0,dots(img,100,2000));
    assertTrue(is(img,175,200,GREEN) && is(img,425,100,GREEN));
    assertTrue(redInTimePlot(img)>0);
    onEdt(() -> ui.waveCheck.setSelected(false));
    img=canvas(i -> redInTimePlot(i)==0);
    assertEquals(0,redInTimePlot(img));
  }

  @Test
  void modeSliderDrawsAliasThroughSameSamplesAndBlinksItsLine() throws Exception {
    onEdt(() -> ui.modeSlider.setValue(2));
    // Mode 2 is fs - f = 1900 Hz, shifted half a cycle
    BufferedImage img=canvas(i -> is(i,55,waveY(5,1900,.5),RED));
    assertTrue(is(img,55,waveY(5,1900,.5),RED));
    assertFalse(is(img,62,waveY(12,100,0),RED));
    // The alias passes through the same sample points, so all 21 dots stay.
    assertEquals(21,dots(img,100,2000));
    assertTrue(line(img,100,BLUE));
    // The mode-2 line turns red and blue in turn with the timer
    for (int rgb : new int[] {RED,BLUE,RED,BLUE})
      assertTrue(line(canvas(i -> line(i,1900,rgb)),1900,rgb));
  }

  @Test
  void frequencySliderMovesSamplesAndModeLines() throws Exception {
    onEdt(() -> ui.freqSlider.setValue(400));
    BufferedImage img=canvas(i -> dots(i,400,2000)==21);
    assertEquals(21,dots(img,400,2000));
    assertFalse(is(img,77,180,GREEN));  // where sample 1 of 100 Hz was
    assertTrue(line(img,1600,BLUE) && line(img,2400,BLUE));
    assertFalse(line(img,1900,BLUE) || line(img,2100,BLUE));
  }

  @Test
  void sampleRateSliderChangesSampleCountAndMovesFsLine() throws Exception {
    onEdt(() -> ui.srateSlider.setValue(1000));
    BufferedImage img=canvas(i -> dots(i,100,1000)==11);
    // 11 samples, 50 px apart: of the 21 places at 2000 Hz only the even ones hold a dot
    assertEquals(11,dots(img,100,1000));
    assertEquals(11,dots(img,100,2000));
    assertTrue(line(img,1000,GREEN) && line(img,2000,GREEN));
    assertTrue(line(img,900,BLUE) && line(img,1100,BLUE));
  }

  @Test
  void destroyStopsTimerAndRedraws() throws Exception {
    // 1200 ms covers at least two 500 ms ticks.
    robot.delay(1200);
    assertTrue(ui.count>0);
    onEdt(() -> applet.destroy());
    assertFalse(ui.timer.isRunning());
    int count=ui.count;
    // With the timer stopped the count must not move.
    robot.delay(1200);
    assertEquals(count,ui.count);
  }

  @Test
  void instructionsPaneShowsTheFile() throws Exception {
    String text="";
    // Polls for up to 5 s until the instructions text is in the pane.
    for (int i=0;i<50 && !text.contains("aliasing");i++) {
      robot.delay(100);
      text=ui.instrPane.getDocument().getText(0,ui.instrPane.getDocument().getLength());
    }
    assertTrue(text.contains("This is aliasing"));
    assertFalse(text.contains("Missing the instruction file"));
  }
}
