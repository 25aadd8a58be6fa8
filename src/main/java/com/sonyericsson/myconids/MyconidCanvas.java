package com.sonyericsson.myconids;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Creates image of Myconid application.
 * Renders each frame (including branches/leaves and landscape).
 */
public final class MyconidCanvas
	extends GameCanvas
	implements Runnable, CommandListener{

	// Thread to increase the size of the forest
	private Thread thread;
	/**
	 * Guarded by the canvas monitor; the loop waits on it while suspended is true.
	 */
	private boolean suspended;
	/**
	 * Checked only at the top of each pass, so the loop ends after finishing the current frame.
	 */
	private boolean stopped;
	// True if the phone reports flip status
	private boolean flipSupported = false;
	// Flip-status (closed | open)
	char flipState;

	// Time to wait between repaints
	private int frameDelay = 0;
	// Iteration within current generation
	private int frame;
	private Graphics graphics;

	public static int pair[] = {0, 0};

	private Calendar calendar;
	// Used to update the calendar if system time changes while program runs in background
	private Date now;
	private int hourNow;
	public static Random random;
	// Starting branches of top-level tree
	public static ForkedBranch branches[] = { null, null };
	public static Branch branchGrid[][] = {{ null, null }, { null, null }};
	
	private Myconids midlet;
	private Command exitCommand;
	private Command itemCommand;
	
	public static int width;
	public static int height;
	public static Image leafImages[] = { null, null, null, null, null, null, null, null, null, null };
	private Image backgroundUpper;
	private Image backgroundLower;
	public static int lightColors[][], darkColors[][], shadowColors[][];
	public static Image swirlImages[] = {null, null, null, null};
	// Background is based on the time of day (4 possible palettes)
	public static int palette;
	private boolean colorTest = false;
	private String resourceVariant;

	/**
	 * Constructor for the MyconidCanvas class.
	 * Reads the screen size, loads resources, sets up the basic game loop.
	 * @param midlet	MIDlet
	 */
	public MyconidCanvas(Myconids midlet){
		super(true);
		this.suspended = false;
		this.stopped = false;
		this.flipSupported = false;
		// Starts as open, so devices that never report flip status are never treated as closed.
		this.flipState = '1'; // closed is reported as 0
		this.frameDelay = 0;
		this.frame = 0;
		this.midlet = midlet;

		// Detect flip-capability
		if(System.getProperty("com.sonyericsson.flipopen") != null
			&& !System.getProperty("com.sonyericsson.flipopen").equalsIgnoreCase("-1")){
			this.flipSupported = true;
		}

		height = this.getHeight();
		width = this.getWidth();
		ScreenConfig.applyScreenSize(width);
		this.resourceVariant = ScreenConfig.large
				? "/1"
				: "/0";
		
		this.graphics = this.getGraphics();
		
		if(this.midlet.getAppProperty( "COLORTEST" ) != null && this.midlet.getAppProperty( "COLORTEST" ).equalsIgnoreCase("true")) this.colorTest = true;

		try{
			// Load light and dark background colors (most often sky and ground)
			int color = 0;
			MyconidCanvas.lightColors = new int[4][3];
			MyconidCanvas.darkColors = new int[4][3];
			MyconidCanvas.shadowColors = new int[4][3];
			for (int i = 0; i < 4; i++){
				// A missing BGCOLORLIGHT or BGCOLORDARK property makes parseInt throw. The catch
				// below then skips the rest of the setup, including the calendar that
				// refreshPalette needs.
				color = Integer.parseInt(this.midlet.getAppProperty("BGCOLORLIGHT" + (i+1)), 16 );
				MyconidCanvas.lightColors[i][0] = color >> 16;
				MyconidCanvas.lightColors[i][1] = (color & 0xff00) >> 8;
				MyconidCanvas.lightColors[i][2] = color & 0xff;
				color = Integer.parseInt(this.midlet.getAppProperty("BGCOLORDARK" + (i+1)), 16 );
				MyconidCanvas.darkColors[i][0] = color >> 16;
				MyconidCanvas.darkColors[i][1] = (color & 0xff00) >> 8;
				MyconidCanvas.darkColors[i][2] = color & 0xff;
				// Shadow is 60% of the dark color; a dark channel of 200 gives 120.
				MyconidCanvas.shadowColors[i][0] = 6 * MyconidCanvas.darkColors[i][0] / 10;
				MyconidCanvas.shadowColors[i][1] = 6 * MyconidCanvas.darkColors[i][1] / 10;
				MyconidCanvas.shadowColors[i][2] = 6 * MyconidCanvas.darkColors[i][2] / 10;
			}

			// Background is based on the time of day (4 possible palettes)
			this.calendar = Calendar.getInstance();
			this.now = new Date(); // now
			this.calendar.setTime(this.now);
			this.hourNow   = this.calendar.get( Calendar.HOUR_OF_DAY );
			// Four six-hour periods, the first starting at 4:00
			MyconidCanvas.palette = ((this.hourNow + 20) % 24)/6;
			// Load upper and lower background images, and create refined colors for the branches
			this.reloadAssets();
			System.gc();
		} catch (Exception e){
			e.printStackTrace();
			System.out.println("Unable to load image/color data");
		}

		// Random values needed; more setup
		MyconidCanvas.random = new Random(System.currentTimeMillis());
		// The first tick raises frame to 0, which is a multiple of 10, so growth happens on the
		// very first frame.
		this.frame = -1; // first tick wraps to 0 and grows the trees

		// Both trees stand on the upper background's bottom edge, at a third and two thirds of the
		// width.
		MyconidCanvas.branches[0] = new ForkedBranch(MyconidCanvas.width / 3, 0, ScreenConfig.baseSize, 0, 0, 0);
		MyconidCanvas.branches[1] = new ForkedBranch(2 * MyconidCanvas.width / 3, 0, ScreenConfig.baseSize, 0, 0, 1);

		// MIDP UI elements.
		itemCommand = new Command("", Command.ITEM, 1);
		exitCommand = new Command("Exit", Command.BACK, 2);
		this.addCommand(itemCommand);
		this.addCommand(exitCommand );
		// Listen to commands
		this.setCommandListener(this);
		
		// Determine if color scheme should change (based on time of day)
		this.refreshPalette();
	}
	
	/**
	 * Advances the frame; every tenth frame grows the main branches one generation and collects garbage.
	 */
	private void tick(){
		this.frame++;
		// Every ten frames one generation is added. frame is reset here so draw always sees values
		// from 0 to 9.
		if(this.frame % 10 == 0){
			this.frame = 0;
			// The grid branches are dropped before growing, so render draws them only when
			// something fills them within the same cycle.
			MyconidCanvas.branchGrid[0][1] = null;
			MyconidCanvas.branchGrid[0][0] = null;
			MyconidCanvas.branchGrid[1][1] = null;
			MyconidCanvas.branchGrid[1][0] = null;

			MyconidCanvas.branches[0].grow();
			MyconidCanvas.branches[1].grow();

			System.gc();
		}
	}
	/**
	 * Render each frame: the grid branches, the upper background,
	 * the two main branches and the lower background.
	 */
	private void render(){
		// Draw background, trees and effects
		if(MyconidCanvas.branchGrid[0][0] != null) MyconidCanvas.branchGrid[0][0].draw(this.graphics, this.frame);
		if(MyconidCanvas.branchGrid[0][1] != null) MyconidCanvas.branchGrid[0][1].draw(this.graphics, this.frame);
		if(MyconidCanvas.branchGrid[1][0] != null) MyconidCanvas.branchGrid[1][0].draw(this.graphics, this.frame);
		if(MyconidCanvas.branchGrid[1][1] != null) MyconidCanvas.branchGrid[1][1].draw(this.graphics, this.frame);
		// The grid branches are drawn before the translucent upper background, so they show
		// through it. The main trees are drawn on top of it.
		this.graphics.drawImage(this.backgroundUpper, 0, 0, 0);
			MyconidCanvas.branches[0].draw(this.graphics, this.frame);
			MyconidCanvas.branches[1].draw(this.graphics, this.frame);
		// The lower background starts one row below baseSize, matching the height of the upper
		// image.
		this.graphics.drawImage(this.backgroundLower, 0, ScreenConfig.baseSize +1, 0);
		this.flushGraphics();
	}
	
	/**
	 * Changes color scheme if the time of day requires it (or cycles it in color test mode),
	 * then clears the screen.
	 */
	private void refreshPalette(){
		if(this.colorTest){ // Cycle palettes for debugging
			MyconidCanvas.palette = (MyconidCanvas.palette + 1) % 4;
			this.reloadAssets();
		} else {
			// Reload palette only if hour has changed
			this.now.setTime( System.currentTimeMillis() );
			this.calendar.setTime(this.now);
			int testHour;
			// Palette assets are reloaded only when the hour changes and maps to a different
			// palette, so a pass with no change costs no image work.
			if((testHour = this.calendar.get( Calendar.HOUR_OF_DAY ))!= this.hourNow ){
				this.hourNow = testHour;
				if( ( testHour = ( ((this.hourNow + 20) % 24)/6 ) ) != MyconidCanvas.palette ){
					MyconidCanvas.palette = testHour;
					this.reloadAssets();
				}
			}
		}
		
		this.graphics.setColor(0xffffff);
		this.graphics.fillRect(0, 0, width, height);
		this.flushGraphics();
	}

	/**
	 * Main loop: grows and paints the model.
	 */
	public final void run(){
		while (!this.stopped){
			// The suspend wait and the flip polling both hold the monitor, so pause and resumeLoop
			// are ordered against this check.
			synchronized (this){
				while (this.suspended){
					try{
						this.wait();
					} catch (Exception e){
						e.printStackTrace();
					}
				}

				if (this.flipSupported){
					// Update closed/open status
					this.flipState = (System.getProperty("com.sonyericsson.flipopen")).charAt(0);
					// Loop until flip is open
					while (this.flipState == '0'){
						try{
							// Polls the flip state every half second while the flip is closed.
							this.wait(500);
						} catch (Exception e){
							e.printStackTrace();
						}
						// Check for change again
						this.flipState = (System.getProperty("com.sonyericsson.flipopen")).charAt(0);
					}
				}
			}

			this.tick();
			this.render();

			if (this.frameDelay > 0){
				try{
					Thread.sleep(this.frameDelay);
				} catch (Exception e){}
			}
		}
		// Thread must start from scratch
		this.thread = null;
	}
	
	/**
	 * Listens for user interaction and exits program if Exit is selected.
	 * @param command		Command to act on
	 * @param displayable	Displayable that may process event
	 */
	public final void commandAction(Command command, Displayable displayable){
		if(this.exitCommand == command){
			this.midlet.destroyApp(true);
			this.midlet.notifyDestroyed();
		}
	}
	
	public final void start(){
		// A null thread means the loop has exited or never ran. Otherwise the loop is only woken
		// if it is suspended.
		if (this.thread == null){// Thread must start from scratch
			this.thread = new Thread (this );
			this.thread.start();
		} else if (this.suspended){ // resume the run method
			this.resumeLoop();
		}
	}

	protected final void showNotify(){
		// Routes visibility changes through the MIDlet so its paused flag stays consistent with
		// the canvas.
		this.midlet.resume();
	}

	protected final void hideNotify(){
		this.midlet.pauseApp();

		// Clears canvas since invisible portion may be drawn to
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, width, height);
		flushGraphics();
	}

	public final synchronized void pause(){
		this.suspended = true;
	}

	private synchronized void resumeLoop(){
		// Check the palette again before waking up the loop
		this.refreshPalette();
		
		this.suspended = false;
		this.notify();
		this.flushGraphics();
	}

	public final void stop(){
		this.stopped = true;
	}

	/**
	 * Loads images when program starts and each time the palette is changed.
	 * Background pixels are tinted with the colors of the current palette.
	 */
	private void reloadAssets(){
		int raw, red, green, blue, i;

		System.out.println("Reloading colors: " + MyconidCanvas.palette);
		try{
			if(MyconidCanvas.branches[0] != null) MyconidCanvas.branches[0].updateColor();
			if(MyconidCanvas.branches[1] != null) MyconidCanvas.branches[1].updateColor();
			if(MyconidCanvas.branchGrid[0][0] != null) MyconidCanvas.branchGrid[0][0].updateColor();
			if(MyconidCanvas.branchGrid[0][1] != null) MyconidCanvas.branchGrid[0][1].updateColor();
			if(MyconidCanvas.branchGrid[1][0] != null) MyconidCanvas.branchGrid[1][0].updateColor();
			if(MyconidCanvas.branchGrid[1][1] != null) MyconidCanvas.branchGrid[1][1].updateColor();

			// Load low-resolution masks
			InputStream f = null;
			int[] array = null;
			if( MyconidCanvas.swirlImages[0] == null )
				for(i = 0; i < 4; i++){
					f = this.getClass().getResourceAsStream("/sw" + i + ".raw");
					// Swirl i is a square of side 24 + 4i; each raw byte becomes the alpha of a
					// white pixel. A resource longer than that square overflows the array.
					array = new int[ (24 + 4 * i) * (24 + 4 * i) ];
					int count = 0;
					int b = 0;
					while( (b = f.read() ) > -1){
						array[count] = (b << 24) | 0xffffff;
						count++;
					}
					if(f != null) f.close();
					MyconidCanvas.swirlImages[i] = Image.createRGBImage(array, 24 + 4 * i, 24 + 4 * i, true);
				}
				
			// Load leaf masks
			if(MyconidCanvas.leafImages[0] == null )
				for( i = 0; i < 10; i++){
					// On narrower screens, leaves 7 to 9 reuse leaf 6, whose side is 14 pixels.
					if( ScreenConfig.large || i <= 6 ){ // Larger leaves only on 240 pixel wide screens
						f = this.getClass().getResourceAsStream("/leaf" + Integer.toString( ( 2 + (2 * i) ) ) + ".raw");
						array = new int[ ( 2 + (2 * i) ) * ( 2 + (2 * i) ) ];
						int count = 0;
						int b = 0;
						while( (b = f.read() ) > -1){
							array[count] = (b << 24) | 0xffffff;
							count++;
						}
						if(f != null) f.close();
						MyconidCanvas.leafImages[i] = Image.createRGBImage(array, 2 + (2 * i), 2 + (2 * i), true);					
						System.gc();
					} else {
						MyconidCanvas.leafImages[i] = MyconidCanvas.leafImages[i - 1];
					}
				}
				
			// Upper background (shared by left and right sides)
			this.backgroundUpper = null;
			array = null;

			f = this.getClass().getResourceAsStream(this.resourceVariant + "/bgupper3.raw");
			i = 0;
			array = new int[(ScreenConfig.baseSize+1) * MyconidCanvas.width];
			while((raw = f.read()) > -1){
				// Each raw byte of the upper image blends its pixel
				// between the shadow color at 0 and the light color at 255.
				red = (MyconidCanvas.lightColors[MyconidCanvas.palette][0] * raw + MyconidCanvas.shadowColors[MyconidCanvas.palette][0] * (255 - raw) ) / 255;
				green = (MyconidCanvas.lightColors[MyconidCanvas.palette][1] * raw + MyconidCanvas.shadowColors[MyconidCanvas.palette][1] * (255 - raw) ) / 255;
				blue = (MyconidCanvas.lightColors[MyconidCanvas.palette][2] * raw + MyconidCanvas.shadowColors[MyconidCanvas.palette][2] * (255 - raw) ) / 255;

				// 0x40 is the alpha, giving a mostly transparent overlay.
				array[i++] = 0x40000000 | (red << 16) | (green << 8) | blue;
			}

			this.backgroundUpper = Image.createRGBImage(array, MyconidCanvas.width, ScreenConfig.baseSize+1, true);
			f.close();
			System.gc();

			// Lower background is the dark color shaded by the raw data
			this.backgroundLower = null;
			f = this.getClass().getResourceAsStream(this.resourceVariant + "/bglower3.raw");
			i = 0;
			array = new int[(MyconidCanvas.height - (ScreenConfig.baseSize+1)) * MyconidCanvas.width];
			// Extra raw data past the lower area is ignored, unlike the upper image.
			while( ((raw = (f.read() ) ) > -1) && (i < array.length) ){
				red = (MyconidCanvas.darkColors[MyconidCanvas.palette][0] * (255 - raw)) / 255;
				green = (MyconidCanvas.darkColors[MyconidCanvas.palette][1] * (255 - raw)) / 255;
				blue = (MyconidCanvas.darkColors[MyconidCanvas.palette][2] * (255 - raw)) / 255;
				// 0xb2 is the alpha, giving a mostly opaque overlay; a raw value of 255 gives
				// black.
				array[i] = 0xb2000000 | (red << 16) | (green << 8) | blue;
				i++;
			}
			// Fill the rest of the array with semi-transparent black once the raw data has ended
			while( i < array.length ){
				array[i] = 0xb2000000;
				i++;
			}
			this.backgroundLower = Image.createRGBImage(array, MyconidCanvas.width, MyconidCanvas.height -(ScreenConfig.baseSize+1), true);
			f.close();
			System.gc();
		} catch(Exception e){
			e.printStackTrace();
			System.out.println("Unable to load image data");
		}
	}
}
