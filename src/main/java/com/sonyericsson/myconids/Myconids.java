package com.sonyericsson.myconids;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet-class
 */
public class Myconids extends MIDlet {
	/**
	 * Created lazily by startApp, so lifecycle callbacks that can run before it check for null.
	 */
	private MyconidCanvas canvas = null;
	private boolean initialized;
	private Display display;
	private boolean paused;
	
	public Myconids(){
		this.initialized = false;
		this.paused = false;
	}

	/**
	 * Destroys MIDlet by stopping the canvas loop.
	 * @param flag	Unconditional destroy flag (not used)
	 */
	protected void destroyApp(boolean flag){
		if (canvas != null)
			canvas.stop();
	}
	
	/**
	 * Pauses execution of MIDlet.
	 */
	protected void pauseApp(){
		if(!this.paused){
			this.paused = true;
			if(this.canvas != null){
				this.canvas.pause();
			}
		}
	}
	
	/**
	 * Begins execution of MIDlet.
	 * @exception	MIDletStateChangeException	Thrown if the MIDlet cannot start now but might be able to start later.
	 */
	protected void startApp()
		 throws MIDletStateChangeException
	{
		// Only the first start builds the canvas; later starts just restart or resume its loop.
		if(!this.initialized){
			this.initCanvas();
		}
		// A resume ends the pause that pauseApp recorded, so the next pause suspends the loop again.
		this.paused = false;
		this.canvas.start();
	}
	
	/**
	 * Resumes execution of MIDlet.
	 */
	protected final void resume(){
		// Only undoes a pause recorded by pauseApp, so a show event without a prior pause does not
		// restart the loop.
		if(this.paused){
			this.paused = false;
			if(this.canvas != null){
				this.canvas.start();
			}
		}
	}
	
	/**
	 * Initiates MyconidCanvas.
	 */
	protected final void initCanvas(){
		this.canvas = new MyconidCanvas(this);
		this.display = Display.getDisplay(this);
		// The canvas must be current before start so its loop draws to the visible screen.
		this.display.setCurrent(this.canvas);
		this.initialized = true;
	}
}
