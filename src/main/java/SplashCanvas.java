import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * custom splash screen which can be displayed and sets it's progress. 
 * Sets Progress on your splash Canvas.
 * 
 */
public final class SplashCanvas extends Canvas implements Runnable {

  private Display display;
  private boolean needsFullPaint = true;
  
	private Image logo;
	private int logoY, logoX, barX, barY, barWidth, barHeight, progressWidth, barFullWidth, durationMs;
	private Displayable nextDisplayable;
	private boolean finished;

  /**
	 * Constructor sets the Display, loads the logo and lays out the logo and the progress bar.
	 */
	public SplashCanvas(Display display) {

    this.display = display;
    try { logo = Image.createImage("/STCFullLogo.png"); } catch(Exception e) { }
    
    final int h = getHeight();
    final int w = getWidth();
    final int logoHPos = logo == null ? 0 : logo.getHeight();
    final int logoWPos = w / 2;
    		
    /* sets the logo x and y position of the logo in our canvas */  
    logoY = 35 * (h - logoHPos) / 100;
    // This is the centre because the logo is drawn with the HCENTER anchor.
    logoX = logoWPos;

    /* determines the barY position of the bar at the canvas */
    final int logoMaxY = logoY + logoHPos;
    int barMaxY = h - logoMaxY;
    // The bar sits 35% down the space below the logo. With the logo ending at 177 on a 320-pixel
    // screen, 143 remain, giving an offset of 50 and barY 227.
    int yOffset = 35 * barMaxY / 100;
    barY = logoMaxY + yOffset;

    /* sets the bar width according to the logo size or is automatic */
    barWidth = 70 * w / 100;
    // The bar is 70% of the width but never wider than the logo. On a 240-pixel screen that gives
    // 168 if the logo is wider.
    if (logo != null && barWidth > logo.getWidth()) barWidth = logo.getWidth();
    barX = (w - barWidth) / 2;
   
    /* sets the heigh of the bar to be 40th of the screens height */
    barHeight = h / 40;
    // The height is clamped to 6 through 12; h=320 gives 8.
    if (barHeight > 12) barHeight = 12;
    if (barHeight < 6) barHeight = 6;
    
    /* sets the deducted size of the bar, in order to decor */
    barFullWidth = barWidth-2;
  }

  /* Paints the whole screen once, afterwards only the progress bar */
  protected final void paint(Graphics g) {

    if (needsFullPaint) {

			needsFullPaint = false;

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
			if (logo != null) g.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0, 0, 0);
			g.drawRect(barX, barY, barWidth-1, barHeight-1);

		}
			
		g.setColor(255, 255, 255);
		g.fillRect(barX+1, barY+1, barFullWidth, barHeight-2);
			
		g.setColor(230, 25, 145);
		g.fillRect(barX+1, barY+1, progressWidth, barHeight-2);

  }
  
  /**
   * Sets the progress of your progress bar.
   * @param percentageProgress the progress in percent
   */
  private void setProgress(int percentageProgress) {
  
  	// For example, with barFullWidth 166, 50% fills 83 pixels.
  	progressWidth = barFullWidth * percentageProgress / 100;
  	repaint();
  	
  }
  
  /**
  	 * Shows the splash screen and starts the progress thread for the given duration in milliseconds. */
  public final void startSplash(int duration) {

    finished = false;
    nextDisplayable = null;
    durationMs = duration;
    display.setCurrent(this);
    final Thread t = new Thread(this);
    t.start();
  
  }

	/**
	 * @param nextDisplayable the displayable to be shown after finishing the splash screen.
	 */
	public final void setNextDisplayable(Displayable nextDisplayable) {
    
    this.nextDisplayable = nextDisplayable;
  
  }

	private void finishSplash() {

    finished = true;
    display.setCurrent(nextDisplayable);
  
  }
  
  /**
	 * runs the effect of the progress.
	 */
	public final void run() {

    needsFullPaint = true;

    int intervalMs = 100;
    int totalElapsedTime = 0;
    int percentage = 0;
    	
    for (;;) {

    	try { Thread.sleep(intervalMs); } catch(Exception e) { }
			// The flag is checked after every sleep, so cancelSplash or a key press stops this
			// thread within about 100 ms.
			if (finished) return;

			totalElapsedTime += intervalMs;
			// A duration of zero or less goes straight here, so the division below never sees
			// zero.
			if (totalElapsedTime >= durationMs) {

        if (nextDisplayable != null) {

          setProgress(100);
          // This forces the full bar to be drawn before the screen is switched.
          serviceRepaints();
          finishSplash();
          return;

        }
    	
      } else { 

				// Progress stays below 95% while time remains. It reaches 100 only once time is up
				// and nextDisplayable is set. Until then the loop keeps polling with the bar
				// unchanged.
				if ((percentage = 100 * totalElapsedTime / durationMs) < 95) setProgress(percentage);

			}
    }
  
  }

	public final void cancelSplash() {

    finished = true;
  
  }
  
	/**
	 * Blocks until the next displayable has become the current one.
	 */
	public final void waitUntilShown() {

    while ((nextDisplayable != display.getCurrent())) {
			try { Thread.sleep(100); } catch(Exception e) { }
		}
		
  }

	protected final void keyPressed(int keyCode) {

    advanceIfReady();
  
  }

	protected final void pointerPressed(int x, int y) {

    advanceIfReady();
  
  }

	private void advanceIfReady() {

    // Key or pointer input skips the remaining time, but only once nextDisplayable is set.
    if (nextDisplayable != null) finishSplash();
  
  }

}
