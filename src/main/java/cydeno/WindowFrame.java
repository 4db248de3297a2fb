/*
 * Draws an animated lesson on sampling a sine wave. The top plot shows the sample points, optional
 * bars and a reconstructed curve for the chosen mode. The bottom axis marks multiples of the
 * sample rate and the numbered alias frequencies. init builds the layout and starts a Swing timer.
 * Each tick calls updateCanvas, which bumps count and redraws straight into the canvas's double
 * buffer. Control changes reset count and schedule a repaint, which comes back to drawCanvas
 * through DrawRegion.paint. stop must be called to end the timer or the thread.
 */
package cydeno;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Contains all of the WindowFrame and Swing application code in one place
 * using factory methods.
 */

class WindowFrame extends JPanel implements ActionListener, Runnable,
                                            ChangeListener {

  //threading variables
  private volatile Thread runThread=null;
  /**
   * Stays set until run() leaves its loop; stop() polls it to wait for the thread to finish.
   */
  private volatile Thread currentThread=null;
  Timer timer;
  /**
   * Updates per second; the timer delay is 1000/threadRate ms, so 2 gives 500 ms.
   */
  int threadRate=2;  // updates/s

  DrawRegion dr;
  Random random;
  Color bkColor=Color.WHITE;
  Color fgColor=Color.BLACK;
  Color mapColor=Color.BLUE;
  JCheckBox sampleCheck,waveCheck,barCheck;
  JSlider freqSlider,srateSlider,modeSlider;
  JEditorPane instrPane;
  /**
   * Counts updates since the last control change; its parity turns the mode highlight on and off.
   */
  int count=0;

  MediaTracker mediaTracker;

  public void init() {

    random = new Random();

    setLayout(new BorderLayout());

    // Add drawing region
    add(dr=new DrawRegion(this),BorderLayout.CENTER);
    dr.setBackground(bkColor);
    dr.setForeground(fgColor);

    Border gap = BorderFactory.createEmptyBorder(0,10,10,10);
    Border blackline = BorderFactory.createLineBorder(Color.black);
    BorderFactory.createTitledBorder(blackline,"");

    // Add controls to bottom of the window
    JPanel southbox=new JPanel();
    add(southbox,BorderLayout.SOUTH);
    southbox.setLayout(new BoxLayout(southbox,BoxLayout.Y_AXIS));
    southbox.setBorder(gap);
    // Title
    southbox.add(new JLabel("UCB Physics and Music: Sampling a sine wave (QZ 4/21/06,1/28/12)"));

    // options on east side
    JPanel eastbox=new JPanel();
    add(eastbox,BorderLayout.EAST);
    eastbox.setLayout(new BoxLayout(eastbox,BoxLayout.Y_AXIS));
    eastbox.setBorder(gap);
    
    eastbox.add(sampleCheck=new JCheckBox("Show samples",true));
    sampleCheck.addChangeListener(this);
    eastbox.add(barCheck=new JCheckBox("Show bars",false));
    barCheck.addChangeListener(this);
    eastbox.add(waveCheck=new JCheckBox("Show waveform",true));
    waveCheck.addChangeListener(this);

    JPanel hpanel;
    
    // mode slider
    eastbox.add(hpanel=new JPanel());
    hpanel.setLayout(new BoxLayout(hpanel,BoxLayout.PAGE_AXIS));
    hpanel.setBorder(BorderFactory.createTitledBorder(blackline,"Mode"));
    hpanel.add(modeSlider=new JSlider(SwingConstants.HORIZONTAL,1,5,1));
    modeSlider.setMajorTickSpacing(1);
    modeSlider.setMinorTickSpacing(1);
    modeSlider.setPaintTicks(true);
    modeSlider.setPaintLabels(true);
    modeSlider.addChangeListener(this);
    
    // frequency slider
    eastbox.add(hpanel=new JPanel());
    hpanel.setLayout(new BoxLayout(hpanel,BoxLayout.PAGE_AXIS));
    hpanel.setBorder(BorderFactory.createTitledBorder(blackline,"Frequency (Hz) of 1st mode"));
    hpanel.add(freqSlider=new JSlider(SwingConstants.HORIZONTAL,0,2000,100));
    freqSlider.setMajorTickSpacing(500);
    freqSlider.setMinorTickSpacing(100);
    freqSlider.setPaintTicks(true);
    freqSlider.setPaintLabels(true);
    freqSlider.addChangeListener(this);
    
    // sample rate slider
    eastbox.add(hpanel=new JPanel());
    hpanel.setLayout(new BoxLayout(hpanel,BoxLayout.PAGE_AXIS));
    hpanel.setBorder(BorderFactory.createTitledBorder(blackline,"Sample rate, fs (Hz)"));
    hpanel.add(srateSlider=new JSlider(SwingConstants.HORIZONTAL,0,2000,2000));
    srateSlider.setMajorTickSpacing(500);
    srateSlider.setMinorTickSpacing(100);
    srateSlider.setPaintTicks(true);
    srateSlider.setPaintLabels(true);
    srateSlider.addChangeListener(this);

    // Instructions pane, loaded from external html file
    eastbox.add(hpanel=new JPanel());
    hpanel.setLayout(new BoxLayout(hpanel,BoxLayout.PAGE_AXIS));
    // The instruction page is looked up next to this class; an IOException while reading it falls
    // back to a one-line message.
    URL url=getClass().getResource("Instr.html");
    hpanel.setBorder(BorderFactory.createTitledBorder(blackline,"Instructions"));
    try {
      instrPane = new JEditorPane(url);
    } catch (IOException ex) {
      instrPane=new JEditorPane("text","Missing the instruction file");
    }
    JScrollPane sp=new JScrollPane(instrPane);
    // A tiny preferred size keeps the page's own size from setting the east panel's size; the pane
    // scrolls instead.
    sp.setPreferredSize(new Dimension(10,10));
    hpanel.add(sp);

    // Begin timer updates
      start(1);

    setVisible(true);
  }


    // Load an image.
    public Image imageLoad(String name) {
	// imageWait uses this tracker too, so it needs at least one earlier imageLoad call.
	if (mediaTracker==null) // first access
		mediaTracker=new MediaTracker(this);
	URL url = getClass().getResource(name);
	Image im;
	if(url!=null) {
		im=Toolkit.getDefaultToolkit().getImage(url);
		// Every image shares ID 0, so imageWait waits for all of them together.
		mediaTracker.addImage(im,0);
	} else {
		System.out.println("*** Unable to find image: "+name);
		im=null;
	}
	return im;
    }

    // Wait for images to be loaded
    public boolean imageWait() {
	// Returns false once loading is done, true if the wait was interrupted.
	try {mediaTracker.waitForID(0); return false;}
	catch(InterruptedException e)
	{System.out.println(e); return true;}
    }

  public void updateCanvas(int tt) {
    count++;
    // The thread path must not draw off the event thread, so it only schedules a repaint; the
    // timer path is already on the event thread and draws directly.
    if (tt==0) dr.repaint();  // schedule a repaint
    else drawCanvas();
  }

  // Redraw the canvas.  Called from paint() and from updateCanvas, which is
  // driven by the timer or the thread
  public void drawCanvas() {
    
    // Before layout the canvas has zero size, and no buffer strategy can be made.
    if (!(dr.getWidth()>0 && dr.getHeight()>0))
      return;  // window not yet defined

    if (dr.strategy==null) {
      // Two buffers are made once, on first use; drawing goes to the back buffer until show()
      // flips it.
      dr.createBufferStrategy(2);
      dr.strategy=dr.getBufferStrategy();
    }
    Graphics g = dr.strategy.getDrawGraphics();

    int width = dr.getWidth();
    int height= dr.getHeight();
    g.setColor(bkColor);
    g.fillRect(0,0,width,height);

    g.setColor(dr.getForeground());
    FontMetrics fm=g.getFontMetrics();
    int descent=fm.getMaxDescent();
    int ascent=fm.getMaxAscent();

    double freq=freqSlider.getValue();
    double srate=srateSlider.getValue();
    int mode=modeSlider.getValue();

    // Fixed pixel layout; the 0.01 s window spans 500 px, so one pixel is 20 microseconds.
    Rectangle sineRegion=new Rectangle(50,50,500,200);
    double timerange=0.01;
    // y0 is the centre line and amp is 100 px; positive sine values plot downward because screen y
    // grows downward.
    int y0=sineRegion.y+sineRegion.height/2;
    int amp=sineRegion.height/2;
    // Draw axes for waveform

    g.setColor(fgColor);
    drawArrow(sineRegion.x,sineRegion.y,0,sineRegion.x,sineRegion.y+sineRegion.height,0,g);
    drawArrow(sineRegion.x,y0,0,sineRegion.x+sineRegion.width+20,y0,10,g);
    g.drawString("Time",sineRegion.x+sineRegion.width+25,y0);
	    
    // Draw the bars
    if (barCheck.isSelected()) {
      // Samples in the window, e.g. fs=2000 gives 20, and the loop draws 21 points, t=0 through
      // t=0.01. With fs=0, 0/0 is NaN, which casts to 0, so one point sits at the origin.
      int nmarkers=(int)(srate*timerange);
      for (int i=0;i<=nmarkers;i++) {
	double t=i/srate;
	// E.g. fs=2000, i=1: t=0.0005 s, so x = 0.0005/0.01*500 = 25 px.
	int x=(int)(t/timerange*sineRegion.width);
	int y=(int)(amp*Math.sin(2*Math.PI*t*freq));
	g.setColor(Color.green);
	// fillRect needs a non-negative height, so a negative value is drawn from y0+y down to y0.
	if (y>=0) {
	  g.fillRect(x-1+sineRegion.x,y0,3,y);
	} else {
	  g.fillRect(x-1+sineRegion.x,y0+y,3,-y);
	}
      }
    }
    
    // Draw the waveform
    if (waveCheck.isSelected()) {
      g.setColor(Color.red);
      int x1=0;
      int y1=0;
      for (int x2=0;x2<=sineRegion.width;x2++) {
	double t=(timerange*x2/sineRegion.width);
	double sinef=0;
	// Odd mode 2k+1 draws f+k*fs and even mode 2k+2 draws (k+1)*fs-f. E.g. f=100, fs=2000 gives
	// 100, 1900 and 2100 Hz for modes 1 to 3.
	if (mode%2==0)
	  sinef=(srate*mode/2-freq);
	else 
	  sinef=(srate*(mode-1)/2+freq);
	// Even modes get half a cycle of phase. At t=i/fs their sine becomes sin(2*pi*i*f/fs), so
	// every mode passes through the same sample dots.
	double phase=.5*((mode-1)%2);
	int y2=(int)(amp*Math.sin(2*Math.PI*(t*sinef+phase)));
	g.drawLine(x1+sineRegion.x,y1+y0,x2+sineRegion.x,y2+y0);
	x1=x2; y1=y2;
      }
    }
    

	    
	    // Draw the samples
	    if (sampleCheck.isSelected()) {
		// Same formulas as the bars, so each dot sits on the end of its bar.
		int nmarkers=(int)(srate*timerange);
		for (int i=0;i<=nmarkers;i++) {
		    double t=i/srate;
		    int x=(int)(t/timerange*sineRegion.width);
	            int y=(int)(amp*Math.sin(2*Math.PI*t*freq));
		    g.setColor(Color.green);
		    // An 8 px circle centred on the sample point.
		    g.fillOval(x-4+sineRegion.x,y-4+y0,8,8);
		    g.setColor(Color.blue);
		    g.drawOval(x-4+sineRegion.x,y-4+y0,8,8);
		}
	    }
	    
    // Draw the spectrum
    Rectangle fftRegion=new Rectangle(50,310,500,100);
    // 3000 Hz spans 500 px, so 6 Hz per pixel.
    double fftRange=3000;
    
	// The highlight flips on each update, so at 2 updates/s the selected marker blinks once per
	// second. A reset count starts it lit.
	boolean ffthl=(count%2)==0; // highlight on/off
	
    // Axes
    g.setColor(fgColor);
    drawArrow(fftRegion.x,fftRegion.y,0,fftRegion.x,fftRegion.y+fftRegion.height,0,g);
    drawArrow(fftRegion.x,fftRegion.y+fftRegion.height,0,
	      fftRegion.x+fftRegion.width+20,fftRegion.y+fftRegion.height,10,g);
    g.drawString("Frequency",fftRegion.x+fftRegion.width+25,fftRegion.y+fftRegion.height);
    
    // Frequency markers
    // Five passes label modes 1 to 10: 2i+1 at f+i*fs and 2i+2 at (i+1)*fs-f, matching the
    // waveform formulas.
    for (int i=0;i<5;i++) {
      // Aliasing markers
      double alias=i*srate;
      // The >0 test drops i=0, so no marker is drawn at 0 Hz. Anything at or past 3000 Hz falls
      // off the axis.
      int xmark=(int)(alias/fftRange*fftRegion.width);
      if (xmark>0 && xmark<fftRegion.width) {
	g.setColor(Color.green);
	g.fillRect(xmark+fftRegion.x,fftRegion.y,2,fftRegion.height);
	g.setColor(fgColor);
	String s;
	if (i==1) s="fs"; 
	else s=i+"*fs";
	g.drawString(s,xmark+fftRegion.x-fm.stringWidth(s)/2,fftRegion.y+fftRegion.height+ascent+2);
      }
	    
	    // Frequency markers
	    if (mode==(2*i+1) && ffthl) g.setColor(Color.red);
	    else g.setColor(Color.blue);
	    alias=freq+i*srate;
	    xmark=(int)(alias/fftRange*fftRegion.width);
	    // The bounds are inclusive here, so f=0 still shows mode 1 at the axis origin.
	    if (xmark>=0 && xmark<=fftRegion.width) {
		g.fillRect(xmark+fftRegion.x,fftRegion.y,2,fftRegion.height);
		String s=(2*i+1)+"";
		g.drawString(s,xmark+fftRegion.x-fm.stringWidth(s)/2,fftRegion.y-descent);
	    }
	    
	    if (mode==(2*i+2) && ffthl) g.setColor(Color.red);
	    else g.setColor(Color.blue);
	    // E.g. f=100, fs=1000, i=0: 900 Hz lands at 150 px and is labelled 2.
	    alias=srate-freq+i*srate;
	    xmark=(int)(alias/fftRange*fftRegion.width);
	    if (xmark>=0 && xmark<=fftRegion.width) {
		g.fillRect(xmark+fftRegion.x,fftRegion.y,2,fftRegion.height);
		String s=(2*i+2)+"";
		g.drawString(s,xmark+fftRegion.x-fm.stringWidth(s)/2,fftRegion.y-descent);
	    }
    }
    
    // The graphics must be released before show() puts the back buffer on screen.
    g.dispose();
    dr.strategy.show();
  }

   // Draw an arrow
  public void drawArrow(int x1,int y1,int size1,int x2,int y2,int  size2,Graphics g) {
    // line
    g.drawLine(x1,y1,x2,y2);
    // arrowheads (size in pixels)
    double norm=vecMag(x2-x1,y2-y1);
    double normx=(x2-x1)/norm;
    double normy=(y2-y1)/norm;
    int px[]=new int[3],py[]=new int[3];
    double aspect=.5;  // aspect ratio of arrowhead (width/length)
    if (size1!=0) {
      px[0]=x1; py[0]=y1;
      // The tip is at the start point, and two base corners lie size1 px along the line, offset
      // sideways by half that.
      px[1]=x1+(int)((normx+aspect*normy)*size1); py[1]=y1+(int)((normy-aspect*normx)*size1);
      px[2]=x1+(int)((normx-aspect*normy)*size1); py[2]=y1+(int)((normy+aspect*normx)*size1);
      g.fillPolygon(px,py,3);
    }
    if (size2!=0) {
      px[0]=x2; py[0]=y2;
      // E.g. a horizontal axis with size2=10 gives vertices (x2,y2), (x2-10,y2+5) and
      // (x2-10,y2-5).
      px[1]=x2-(int)((normx+aspect*normy)*size2); py[1]=y2-(int)((normy-aspect*normx)*size2);
      px[2]=x2-(int)((normx-aspect*normy)*size2); py[2]=y2-(int)((normy+aspect*normx)*size2);
      g.fillPolygon(px,py,3);
    }
  }

  // Compute the vector magnitude correctly
  public double vecMag(double x,double y) {
    // Dividing by the larger component keeps the ratio at most 1 before squaring. E.g. (3,4) gives
    // 4*sqrt(1+0.5625)=5. Both zero gives NaN, from 0/0.
    if (Math.abs(x)<Math.abs(y))
      return Math.abs(y)*Math.sqrt(1+Math.pow(x/y,2));
    else
      return Math.abs(x)*Math.sqrt(1+Math.pow(y/x,2));
  }

  //******************************************************************
  // Some necessary Runnable and control stuff
  //******************************************************************

  // Begin timers or threads
  public void start(int tt) {
      // Mode 1 uses the timer and mode 0 the thread; a repeat call does nothing while one exists.
      if (tt==1) { // timer
	  if (timer==null) {
	      timer = new Timer(1000/threadRate,
				new ActionListener() {
				    public void actionPerformed(ActionEvent e) { updateCanvas(1); }});
	      // A zero initial delay draws at once; coalescing merges ticks that back up behind slow
	      // draws.
	      timer.setInitialDelay(0);
	      timer.setCoalesce(true);
	      timer.start();
	  }
      } else if (tt==0) { // thread
	  if (runThread==null) {
	      runThread = new Thread(this,"Clock");
	      currentThread=runThread;
	      runThread.start();
	  }
      }
  }

  // thread loop, this just minimal and just repaints canvas
  public void run() {
    // The loop ends when stop() clears runThread or a new thread replaces it.
    Thread myThread = Thread.currentThread();

    // This is the main loop that runs the thread
    while (runThread==myThread) {  // loop until runThread does not equal myThread
      // Reading the rate once per pass keeps the check and the division on the same value.
      int rate=threadRate;
      if (rate>=1) { // otherwise skip the update and idle briefly
        updateCanvas(0);
        try {Thread.sleep(1000/rate);} catch (InterruptedException e) { }
      } else try {Thread.sleep(10);} catch (InterruptedException e) { }
    }
    // Tells stop() that the loop has finished.
    currentThread=null;
  }
  public void stop() {
      if (runThread !=null) {
	  // runThread is cleared before the interrupt, so the woken thread sees the mismatch and
	  // leaves its loop. stop() then sleeps until currentThread is cleared.
	  Thread temp=runThread;
	  runThread=null;
	  temp.interrupt();
	  while (currentThread!=null) {
	      try {Thread.sleep(10);} catch (InterruptedException e) { }
	  }
      }
      if (timer!=null) timer.stop();
  }

  public void setRate(int rate) {
    threadRate=rate;
    // At least 2 updates/s, so the delay is at most 500 ms.
    if (threadRate<2) threadRate=2;
    if (timer!=null) timer.setDelay(1000/threadRate);
  }

  public void actionPerformed(ActionEvent e) {
  }

    public void stateChanged(ChangeEvent e) {
	// A reset count restarts the blink lit; the repaint reaches drawCanvas through
	// DrawRegion.paint.
	count=0;
	dr.repaint();  // schedule a repaint
    }

}
