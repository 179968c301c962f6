/*
 * Runs the MIDlet lifecycle around one game canvas: starting creates the canvas if needed, starts
 * it and puts it on screen, while destroying stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Dart extends MIDlet
{
  /**
   * Created on the first start and reused on later starts, so a resumed app keeps the same canvas.
   */
  private DartCanvas gameCanvas;

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    this.gameCanvas.stop();
  }

  public void pauseApp()
  {
  }

  public void startApp()
    throws MIDletStateChangeException
  {
    new AppInitializer(this);
    if (this.gameCanvas == null) {
      this.gameCanvas = new DartCanvas(this);
    }
    this.gameCanvas.start();
    Display.getDisplay(this).setCurrent(this.gameCanvas);
  }

  /**
   * Repeats the canvas setup and display steps of startApp, without constructing an
   * AppInitializer.
   */
  public void startAppBackup(Dart dart) throws MIDletStateChangeException {
    if (this.gameCanvas == null) {
      this.gameCanvas = new DartCanvas(this);
    }
    this.gameCanvas.start();
    Display.getDisplay(this).setCurrent(this.gameCanvas);
  }
}
