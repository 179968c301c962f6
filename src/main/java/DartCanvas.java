/*
 * Runs a dart game as a state machine on one canvas. A background thread repaints on a timer, and
 * paint hands off to a draw method chosen by the `state` byte. Each draw method also reads and
 * clears the pending key bits and may switch to the next state. Key events are folded into two
 * static bitmasks, and every screen consumes them with takeKeys followed by clearKeys. Images are
 * loaded lazily on entering a screen and set to null when leaving it, so most draw methods expect
 * the transition that led there to have loaded them. Level, variant, difficulty, sound and the
 * continue flag persist through one RecordStore per key, fronted by a Hashtable cache, and all
 * audio goes through one shared Player.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The game's main canvas — stores state, runs the loop, and draws everything.
public final class DartCanvas extends FullCanvas implements Runnable {


	/**
	 * Layout uses these sizes for centring, but many positions elsewhere are fixed pixel values
	 * (for example 115,192 for messages and 25 for the board's left edge).
	 */
	private static int screenWidth = 240;
	private static int screenHeight = 320;

    /** Reference to the parent MIDlet for lifecycle calls. */
	public Dart midlet;

    /** Background thread that runs the game loop. */
	public Thread thread;

    /** Origin of the horizontal aim marker. */
	public ViewLayout horizontalMarker;

    /** Origin of the vertical aim marker. */
	public ViewLayout verticalMarker;

	//1: aiming horizontally
	//0: aiming vertically
	public byte targetMode = 1;

	/** Cursor position in the current menu. */
	private byte menuIndex;
	/** Menu items for selecting game difficulty. */
	private Vector difficultyItems;
	/** Menu items for the main menu screen. */
	private Vector mainMenuItems;
	/** Pause menu entries (CONTINUE / MAIN MENU / SOUND / EXIT). */
	private Vector pauseMenuItems;
	/** Game variant selection items (301 Dart / Classic Dart). */
	private Vector variantItems;
	/** Labels for off/low/mid/high sound levels. */
	private String[] soundNames;
	/** Bust warning for the current language. */
	private String ruleText;
	/** Suffix appended to the winner's name. */
	private String winSuffix;

	/**
	 * In the single-player game this starts at 1 and goes up by one each time playerOne wins a
	 * round; reaching 6 sets `finished`. It is persisted under "level" by saveSettings.
	 */
	public int level = 1;

	//about screen lines
	public String[] aboutLines;

	//4: dart throwing
	//5: main menu
	//7: pause menu
	//8: aiming
	//9: about screen
	//10: round result
	//12: help screen
	//13: splash screen
	public byte state;

    /** Players: 0 = against Samy, 1 = two players. */
    public byte gameType;
	/** Game variant: 0 = 301, 1 = classic. */
	public byte variant;
	//0: english
	//1: turkish
	public byte language;
	//calculated hit score
	private int hitScore = 0;
	/**
	 * Top-left anchor used for images and left-aligned text.
	 */
	private int imageAnchor;
	/**
	 * Centre anchor used for centred text, logos and the dialog box.
	 */
	private int textAnchor;
	/**
	 * Stays true until the first FIRE on the two-entry language list; that press builds every
	 * localized menu through setupLanguage.
	 */
	public boolean choosingLanguage = true;
	/**
	 * playerOne and playerTwo keep score, throw count, label and on-screen positions for each
	 * side.
	 */
	public GameSettings playerOne;
	public GameSettings playerTwo;
	/**
	 * Alternates between the two player objects after each throw that does not win; code compares
	 * it by reference to tell whose turn it is.
	 */
	public GameSettings currentPlayer;

    /** Board overlay for the classic game. */
    public Image boardImage;

    /** Bitmap font renderer. */
    public BitmapFont fontRenderer;

	//animation frame number
	public int animFrame = 0;
	/**
	 * Loaded in loadLevelPicture and nulled in clearLevelPicture, so it holds memory only while
	 * the round-result screen is up.
	 */
	public Image scenePicture = null;

	/**
	 * Counts paints of the round-result screen; the message shows when the count mod 10 is 0 to 5,
	 * which is 6 frames out of every 10.
	 */
	public int blinkTimer = 0;
	/**
	 * moveTimer and moveDirection make the target image drift: targetX moves one pixel on every
	 * third frame, and the direction flips after 41 frames.
	 */
	public int moveTimer = 0;
	public int moveDirection = 1;

	/**
	 * X position of the moving target image at the bottom of the aiming screen; it starts at 240/2
	 * - 18 = 102.
	 */
	public int targetX;
	/**
	 * sparkFrame swings between 0 and 4 on the menu; dogru is true while it is counting down.
	 */
	public int sparkFrame = 0;
	public boolean dogru = false;
	/**
	 * -1 means no popup. From 0 the value counts frames of the "LEVEL n" popup and goes back to -1
	 * when it reaches 100.
	 */
	public int dialogTimer = -1;
	
	public Image menuDartImage;
	/**
	 * cimri is true while the variant picker is shown and menuAcik while the difficulty picker is
	 * shown; the picker code turns one off as it turns the other on.
	 */
	public boolean cimri = false;
	public boolean menuAcik = false;
	public Image backImage;
	public Image targetImage;
	public Image samyImage;
	public Image adImage;
	public Image sparkImage;

	/**
	 * Aim position in board units, kept between 0 and 180 while aiming; after the throw it is the
	 * point that Dartboard scores.
	 */
	private int hitX;
	private int hitY;
	/**
	 * Per-frame aim step. Its absolute value is also the chosen difficulty (1, 2 or 3), and it is
	 * saved under "mode".
	 */
	private int speedX;
	private int speedY;
	private Image horizontalMarkerImage;
	private Image verticalMarkerImage;
	/**
	 * Bits of the keys held down now; keyReleased clears them again.
	 */
	private static int pressedKeys;
	/**
	 * Copy of pressedKeys taken on every press, so a key pressed and released between two frames
	 * is still reported once by takeKeys.
	 */
	private static int newKeys;
	public int maxHelpPage;
	/**
	 * Paging state shared by the about and help screens; helpPage goes back to 0 when the user
	 * leaves either screen.
	 */
	private static int helpPage = 0;
	/**
	 * Starts at 0 and drawHelpLines divides by it, so measureFont has to run before drawHelpLines.
	 */
	private static int linesPerPage = 0;
	private static int lineHeight = 20;
	public Image menuImage;
	/**
	 * -1 while idle. tickFlash raises it while `flashing` is true; drawResult shows the hit value
	 * below 70 and the next step from 70 on, and the overlay ends at 140.
	 */
	public int flashTimer = -1;
	/**
	 * While true, paint shows drawResult instead of the current state's screen, except for the
	 * pause menu.
	 */
	private boolean flashing = false;
	public Image okImage;
	public Sprite okSprite;
	public boolean showPicture;
	/**
	 * 1 when a single-player game can be resumed from the main menu, 0 otherwise; mirrored in the
	 * "continue" record. It also picks which main-menu row shows the sound level.
	 */
	public int continueFlag = 0;
	public boolean finished = false;
	/**
	 * Set when the last throw won the round, so drawResult moves to the round-result screen
	 * instead of announcing the next turn.
	 */
	public boolean dogrum = false;
	public Image dialogImage;
	public Image backgroundImage;
	public Image topBarImage;
	/**
	 * State to return to when CONTINUE is chosen in the pause menu.
	 */
	public byte previousState;
	private String playerName;
	public boolean needsClear = false;
	/**
	 * Raised without bound by the sound menus and always read modulo 4: 0 off, 1 low, 2 mid, 3
	 * high. Only the modulo value is stored.
	 */
	public int soundSetting = 1;
	public String continueLabel;
	public String[] helpText;
	public static int maxRounds = 9;
	/**
	 * Maps a record key to the last string read or written. A missing record is cached as "", so
	 * the store is opened at most once per key for reading.
	 */
	private Hashtable recordCache = new Hashtable();
	private VolumeControl volumeControl;
	/**
	 * Both are static and shared: currentSound is the id of the last sound requested and
	 * musicPlayer is the one Player for every clip.
	 */
	public static int currentSound = -1;

	public static Player musicPlayer = null;

    public Image studioLogo = null;
    public Image gameLogo = null;
    public Image hdLogo = null;
    /**
     * Counts splash frames; each logo stays for 12 frames and frame 36 hands over to the main
     * menu.
     */
    public int splashFrame = 0;
	/**
	 * Starts in the splash state (13). Until setupLanguage runs, the main menu holds only the two
	 * language names and the other menus are empty.
	 */
	public DartCanvas(Dart midlet) {

		super.setFullScreenMode(true);

		horizontalMarker = new ViewLayout(true);
		verticalMarker = new ViewLayout(false);

		playerOne = new GameSettings(0);
		playerTwo = new GameSettings(1);

		currentPlayer = playerOne;
		this.midlet = midlet;
		targetMode = 1;

		state = 13;

		imageAnchor = Graphics.LEFT | Graphics.TOP;
		textAnchor = Graphics.HCENTER | Graphics.VCENTER;

		menuIndex = 0;

		soundNames = new String[4];
		aboutLines = new String[5];
		helpText = new String[16];
		mainMenuItems = new Vector();
		mainMenuItems.addElement("ENGLISH");
		mainMenuItems.addElement("T\u00dcRK\u00c7E");

		difficultyItems = new Vector();
		pauseMenuItems = new Vector();

		variantItems = new Vector();
		// readRecord returns "" when no record exists, so the value is parsed only when the record
		// is present.
		String storedSound = readRecord("sound");
		if ((storedSound != "") && (storedSound != null))
			this.soundSetting = Integer.parseInt(storedSound);

		this.fontRenderer = new BitmapFont();
		this.fontRenderer.load();

		this.targetX = screenWidth / 2 - 18;
	}

	/**
	 * Each draw method also handles its own keys, so input is processed at the repaint rate. The
	 * flash overlay takes priority over every state except 7, so the pause menu can still open
	 * during a result.
	 */
	public final void paint(Graphics g) {
		if ((this.flashing) && (this.state != 7)) {
			drawResult(g);
		} else
			switch (this.state) {
			case 13:
				drawSplash(g);
				break;
			case 10:
				drawLevelComplete(g);
				break;
			case 9:
				drawAbout(g);
				break;
			case 12:
				drawHelp(g);
				break;
			case 5:
				drawSamyScreen(g);
				break;
			case 4:
				drawThrowAnimation(g);
				break;
			case 8:
				drawGame(g);
				break;
			case 7:
				drawMenu(g);
				break;
			default:
				return;
			}
	}

	/**
	 * The level has already been raised by the win, so the picture uses level - 1; winning level 2
	 * makes level 3 and loads "/pic2.png". When the game is finished, level goes back to 1 after
	 * the picture is chosen.
	 */
	private void loadLevelPicture()
    {
        if (this.showPicture)
        {
            if (this.scenePicture == null)
                this.scenePicture = loadImage(("/pic" + String.valueOf(this.level - 1) + ".png"));
            if (this.finished)
                this.level = 1;
        }
	}

	/**
	 * Three cases: a single-player win by playerOne shows the level picture with a blinking
	 * message and a CONTINUE hint; a single-player loss and any two-player result show the board
	 * with a win message.
	 */
	private void drawLevelComplete(Graphics g) {
		String messageOne;
		String messageTwo;
		if (this.gameType == 0) {
			// showPicture is true only when playerOne won a single-player round, so the else
			// branch announces the computer opponent's win.
			if (this.showPicture) {
				g.drawImage(this.scenePicture, 0, 0, this.imageAnchor);
				if (!this.finished) {
					if (this.language == 0) {
						messageOne = "LEVEL " + String.valueOf(this.level - 1);
						messageTwo = " COMPLETE!";
					}
					else {
						messageOne = "SEV\u0130YE " + String.valueOf(this.level - 1);
						messageTwo = " TAMAM!";
					}
					messageOne = messageOne + messageTwo;
					if ((++this.blinkTimer % 10) <= 5)
						this.fontRenderer.drawText(g, messageOne, screenWidth / 2, screenHeight / 2, this.textAnchor);
					
				} else {
					messageOne = (this.language == 0) ? "Congratulations!" : "Tebrikler!!";
					messageTwo = (this.language == 0) ? " You finished the game!" : " Oyunu kazand\u0131n\u0131z!";
					if ((++this.blinkTimer % 10) <= 5) {
						this.fontRenderer.drawText(g, messageOne, screenWidth / 2, screenHeight / 2 - 20, this.textAnchor);
						this.fontRenderer.drawText(g, messageTwo, screenWidth / 2, screenHeight / 2, this.textAnchor);
					}
				}
				String btnTxt = (this.language == 0) ? "CONTINUE" : "DEVAM";
                this.fontRenderer.drawText(g, btnTxt, screenWidth - 30, screenHeight - 10, this.textAnchor);
			} else {
				drawBoard(g);
				drawMessage(g, "SAMY " + this.winSuffix);
			}
        } else
        {
			drawBoard(g);
			drawMessage(g, this.currentPlayer.label + this.winSuffix);
		}

		// Runs on every paint of this screen, so the right soft key is checked each frame.
		processRoundKeys();
	}

	/**
	 * Only the right soft key acts here. After a single-player win it starts the next level (or
	 * returns to the menu once finished); in every other case it opens the pause menu.
	 */
	private void processRoundKeys()
    {
		int keys = takeKeys();
		clearKeys();
        if (keys == 0) return;

		// Right soft key: go on to the next level or open the pause menu
		if ((keys & 1 << GAME_B) != 0)
        {
			// Both players' scores go back to the variant's starting value before the next level
			// or the pause menu.
			resetRound();
			this.playerOne.reset(this.variant);
			this.playerTwo.reset(this.variant);
			if ((this.showPicture) && (this.gameType == 0)) {
				// Restarting dialogTimer at 0 makes drawGame show the "LEVEL n" popup and reset
				// the turn to playerOne.
				this.dialogTimer = 0;
				clearLevelPicture();
				if (this.finished) {
					this.finished = false;
					loadAboutImages();
					// Seven entries means "Continue" is still at index 0; a finished game cannot
					// be resumed, so it is removed.
					if (this.mainMenuItems.size() == 7)
						this.mainMenuItems.removeElementAt(0);
                    this.state = 5;
				} else {
					loadGameImages();
                    this.state = 8;
				}
			} else {
				// Standard way to open the pause menu: remember the screen, switch to state 7,
				// play sound 1 and restart the slide-in from tick 0.
				this.previousState = this.state;
                this.state = 7;
				playSound(1, 0);
                this.animating = true;
                this.animTick = 0;
			}
		}
	}

	/**
	 * Dropping the only reference lets the level picture be collected before the game images load.
	 */
	private void clearLevelPicture() {
		this.scenePicture = null;
		System.gc();
	}

	private void drawMessage(Graphics g, String message) {
		this.fontRenderer.drawText(g, message, 115, 192, this.textAnchor);
	}

	/**
	 * The about and help screens share the same layout, paging and key handling and differ only in
	 * the lines passed to drawHelpLines.
	 */
	private void drawAbout(Graphics g) {
		g.drawImage(this.backImage, 0, 0, this.imageAnchor);
		measureFont();
		drawHelpLines(g, this.aboutLines);
		String hint = (this.language == 0) ? "OK" : "Tamam";
        this.fontRenderer.drawText(g, hint, screenWidth - 20, screenHeight - 12, this.textAnchor);

		processAboutKeys();
	}

	/**
	 * LEFT or UP goes back a page and RIGHT or DOWN goes forward, clamped to 0..maxHelpPage. FIRE
	 * or the right soft key returns to the main menu and rewinds to page 0.
	 */
	private void processAboutKeys() {
		int keys = takeKeys();
		clearKeys();
        if (keys == 0) return;
        if (((keys & 1 << LEFT) == 0) && ((keys & 1 << UP) == 0)) {
            if (((keys & 1 << RIGHT) == 0) && ((keys & 1 << DOWN) == 0)) {
                if (((keys & 1 << FIRE) != 0) || ((keys & 1 << GAME_B) != 0)) {
                    this.state = 5;
					helpPage = 0;
					playSound(0, 0);
				}
			} else {
				helpPage += 1;
				if (helpPage > this.maxHelpPage) {
					helpPage = this.maxHelpPage;
					return;
				}
			}
		} else {
			helpPage -= 1;
			if (helpPage < 0) {
				helpPage = 0;
				return;
			}
		}
	}

	private void drawHelp(Graphics g) {
		g.drawImage(this.backImage, 0, 0, this.imageAnchor);
		measureFont();
		drawHelpLines(g, this.helpText);
		String hint = (this.language == 0) ? "OK" : "Tamam";
        this.fontRenderer.drawText(g, hint, screenWidth - 20, screenHeight - 12, this.textAnchor);

		processAboutKeys();
	}

	/**
	 * Releases everything loaded for play; drawBoard reloads the top bar, and loadGameImages
	 * reloads the rest when the next game starts.
	 */
	private void releaseImages() {
		this.backgroundImage = null;
		this.targetImage = null;
		this.horizontalMarkerImage = null;
		this.verticalMarkerImage = null;
		this.boardImage = null;
		this.topBarImage = null;
		System.gc();
	}

	/**
	 * Each image loads only if missing, so calling this again is cheap; the board overlay is
	 * needed only by the classic variant (1).
	 */
	private void loadGameImages() {
		if (this.backgroundImage == null)
			this.backgroundImage = loadImage("/bg.png");
		if (this.targetImage == null)
			this.targetImage = loadImage("/1.png");
		if (this.horizontalMarkerImage == null)
			this.horizontalMarkerImage = loadImage("/hedefok.png");
		if (this.verticalMarkerImage == null)
			this.verticalMarkerImage = loadImage("/hedefok1.png");
		if ((this.variant == 1) && (this.boardImage == null))
			this.boardImage = loadImage("/target12.png");
	}

	/**
	 * While the level popup runs, only the board and the blinking title are drawn: the aim does
	 * not move and keys are not read until the popup ends.
	 */
	private void drawGame(Graphics g) {
        // Draw the board first, then a "LEVEL" popup on top if needed
		drawBoard(g);
		String levelTitle;
		if (this.dialogTimer >= 0) {
			// A popup starting at 0 always gives the first turn of the level to playerOne.
			if (this.dialogTimer == 0)
				this.currentPlayer = this.playerOne;
			this.dialogTimer += 1;
			// Ending the popup discards keys pressed during it, so they cannot lock the aim at
			// once.
			if (this.dialogTimer == 100) {
				this.dialogTimer = -1;
				clearKeys();
			} else {
				levelTitle = (this.language == 0) ? "LEVEL " : "SEV\u0130YE ";
				levelTitle = levelTitle + String.valueOf(this.level);
				// The title is visible for 10 frames out of every 20.
				if ((this.dialogTimer % 20) < 10)
					this.fontRenderer.drawText(g, levelTitle, 115, 192, this.textAnchor);
				return;
			}
		}

		// moveTimer is tested before it is raised, so values 0, 3, …, 39 move the target: 14
		// pixels in each direction before it turns.
		if (this.moveTimer % 3 == 0)
			this.targetX += this.moveDirection;
		if (++this.moveTimer > 40) {
			this.moveDirection = (-this.moveDirection);
			this.moveTimer = 0;
		}

		// The moving coordinate bounces: once a step takes it to 0 or below, or to 180 or above,
		// the speed's sign flips and the next frames walk it back inside.
		if (this.targetMode == 1) {
			this.hitX += this.speedX;
			if ((this.hitX < 180) && (this.hitX > 0))
				;
			else
				this.speedX = (-this.speedX);
		} else {
			// The vertical marker appears only during the second aiming phase, while the
			// horizontal marker is always drawn so the locked x stays visible.
			drawVerticalMarker(g);

			this.hitY += this.speedY;
			if ((this.hitY < 180) && (this.hitY > 0))
				;
			else {
				this.speedY = (-this.speedY);
			}
		}
		
		drawHorizontalMarker(g);

		g.drawImage(this.targetImage, this.targetX, screenHeight - 20, this.imageAnchor);

		processGameKeys();

	}

	/**
	 * The -8 offsets centre each marker image on the aim position.
	 */
	private void drawVerticalMarker(Graphics g) {
		g.drawImage(this.verticalMarkerImage, this.verticalMarker.originX, this.verticalMarker.originY + this.hitY - 8, this.imageAnchor);
	}

	private void drawHorizontalMarker(Graphics g) {
		g.drawImage(this.horizontalMarkerImage, this.horizontalMarker.originX + this.hitX - 8, this.horizontalMarker.originY, this.imageAnchor);
	}

	/**
	 * The first FIRE locks x and starts the vertical sweep. The second locks y, loads the dart
	 * sprite and switches to the throw state; targetMode goes back to 1 for the next throw.
	 */
	private void processGameKeys()
    {
		int keys = takeKeys();
		clearKeys();
        if (keys == 0) return;

		// Fire: lock the current axis, then throw the dart
		if ((keys & 1 << FIRE) != 0)
        {
			if (this.targetMode == 1) {
                // Horizontal aim locked — start vertical aim
                this.targetMode = 0;
			} else if (this.targetMode == 0) {
				this.targetMode = 1;
				// Mirrors the vertical position into the scoring coordinate; a marker at 30
				// becomes 150.
				this.hitY = (180 - this.hitY);
				loadOkImage();
                this.state = 4;
			}
            return;
		}

		// Right soft key: open pause menu
		if ((keys & 1 << GAME_B) != 0)
        {
			this.previousState = this.state;
            this.state = 7;
			playSound(1, 0);
            this.animating = true;
			this.animTick = 0;
		}
	}

	/**
	 * Loads the menu backdrop, the character picture and the corner banner, skipping any already
	 * loaded.
	 */
	private void loadAboutImages() {
		if (this.backImage == null)
			this.backImage = loadImage("/back.png");
		if (this.samyImage == null)
			this.samyImage = loadImage("/samy.png");
		if (this.adImage == null)
			this.adImage = loadImage("/reklam.png");
	}

	private void releaseAboutImages() {
		this.backImage = null;
		this.samyImage = null;
		this.adImage = null;
		System.gc();
	}

	/**
	 * Draws the main menu and its pickers over the menu backdrop, with a pulsing highlight next to
	 * the selected row, then handles menu keys.
	 */
	private void drawSamyScreen(Graphics g) {
		g.drawImage(this.backImage, 0, 0, this.imageAnchor);
		g.drawImage(this.samyImage, 70, 15, this.imageAnchor);
		g.drawImage(this.adImage, screenWidth - this.adImage.getWidth(), screenHeight - this.adImage.getHeight(), this.imageAnchor);

		// The variant list is shown while cimri is set, the difficulty list while menuAcik is set,
		// and the main list otherwise.
		Vector items = (this.cimri) ? this.variantItems : (this.menuAcik) ? this.difficultyItems : this.mainMenuItems;
        // Load the current spark frame
		this.sparkImage = loadImage("/parlama" + String.valueOf(this.sparkFrame + 1) + ".png");

        // The highlight image is loaded for this one frame and dropped after drawing; sparkFrame
        // 0..4 maps to files "/parlama1.png" to "/parlama5.png".
        g.drawImage(this.sparkImage, 120, 104 + 25 * this.menuIndex, this.imageAnchor);

		this.sparkImage = null;
		if (this.dogru) {
			this.sparkFrame -= 1;
			if (this.sparkFrame <= 0)
				this.dogru = false;
		} else {
			this.sparkFrame += 1;
			if (this.sparkFrame >= 4)
				this.dogru = true;
		}

		for (int i = 0; i < items.size(); i++) {
			// The sound row is index 4 + continueFlag. With "Continue" present (flag 1) the row is
			// index 5; without it the row is index 4, and the level name is appended to it.
			String output = (i == 4 + this.continueFlag) ? (items.elementAt(i).toString() + this.soundNames[(this.soundSetting % 4)]) : items.elementAt(i).toString();
            this.fontRenderer.drawText(g, output, 120, 100 + 25 * i, this.imageAnchor);
		}

		handleMenuKeys();
	}

	/**
	 * A press reported through newKeys is returned only once, while a key still held stays in
	 * pressedKeys.
	 */
	private static int takeKeys()
    {
        int result = pressedKeys | newKeys;
        newKeys = 0;
        return result;
    }

	/**
	 * Every screen calls this right after takeKeys, so one frame's input is never acted on by the
	 * next screen too.
	 */
	private static void clearKeys()
    {
        pressedKeys = 0;
        newKeys = 0;
    }

	/**
	 * maxHelpPage is the number of pages minus one. With 16 lines and a font height of 20,
	 * linesPerPage is (320-40)/20 = 14: 16/14 = 1 with remainder 2, so maxHelpPage is 1 and page 1
	 * shows 16 - 14 = 2 lines.
	 */
	private void drawHelpLines(Graphics g, String[] lines) {
		this.maxHelpPage = (lines.length / linesPerPage);
		if (lines.length % linesPerPage == 0)
			this.maxHelpPage -= 1;
		int count;
		if (helpPage == this.maxHelpPage) {
			count = lines.length - helpPage * linesPerPage;
			// On a one-page text, the count is the smaller of the line count and the page size.
			if (helpPage == 0)
				count = lines.length < linesPerPage ? lines.length : linesPerPage;
		} else
			count = linesPerPage;

        g.setColor(0xFFFFFF);
		// Lines start at y 20 and are spaced by lineHeight; the "page/last" counter is drawn near
		// the bottom of the screen.
		for (int i = helpPage * linesPerPage; i < helpPage * linesPerPage + count; i++) {
			this.fontRenderer.drawText(g, lines[i], screenWidth / 2, 20 + (i - helpPage * linesPerPage) * lineHeight, Graphics.HCENTER | Graphics.TOP);
			this.fontRenderer.drawText(g, String.valueOf(helpPage) + "/" + this.maxHelpPage, screenWidth / 2, screenHeight - 20, this.imageAnchor);
		}
	}

	/**
	 * Reserves 20 pixels above and 20 below the text, so a screen fits (320 - 40) / font height
	 * lines.
	 */
	private void measureFont() {
		lineHeight = this.fontRenderer.height;
		linesPerPage = (screenHeight - 40) / lineHeight;
		System.gc();
	}

	/**
	 * Used on Random.nextInt() % n, which is negative for negative draws, to get offsets from 0 to
	 * n - 1.
	 */
	private static int abs(int v) {
		return v < 0 ? -v : v;
	}

	private void releaseMenuImages() {
		this.menuImage = null;
		this.menuDartImage = null;
		System.gc();
	}

	// Animation state for bottom slide-in
	private boolean animating = true;
	/**
	 * The pause panel moves 11 pixels per tick for 5 ticks after it opens; every path that opens
	 * the menu sets animating true and animTick to 0.
	 */
	private int animTick = 0;

	/**
	 * Images load on first use and are released when the menu closes. With 4 items the panel top
	 * is 366 - (88 + 11 × animTick): 278 at tick 0 and 223 at tick 5.
	 */
	private void drawMenu(Graphics g)
    {
		// Load menu images on first use
		if (this.menuImage == null) {
			this.menuImage = loadImage("/icmenu.png");
		}
		if (this.menuDartImage == null) {
			this.menuDartImage = loadImage("/menudart.png");
		}

		// The menu panel slides up from below the screen
		int panelX = screenWidth - this.menuImage.getWidth();
		int panelY = 366;
		int yOffset = this.animTick * 11;

		g.drawImage(this.menuImage, panelX + 1, panelY - (22 * this.pauseMenuItems.size() + yOffset), this.imageAnchor);

		// Draw menu items with the localized labels
		for (int i = 0; i < this.pauseMenuItems.size(); i++) {
			int y = 22 * i + panelY - (22 * this.pauseMenuItems.size() + yOffset);
			if (i == this.menuIndex) {
				g.drawImage(this.menuDartImage, panelX + 15, y + 6, this.imageAnchor);
			}
			String text = this.pauseMenuItems.elementAt(i).toString();
			// Row 2 is the sound entry, so the current level name is appended after a colon.
			if (i == 2) {
				text = text + ":" + this.soundNames[(this.soundSetting % 4)];
			}
			this.fontRenderer.drawText(g, text, panelX + 52, y + 7, this.imageAnchor);
		}

		// Update and check animation progress
		if (this.animating) {
			this.animTick += 1;
			if (this.animTick == 5) {
				this.animating = false;
			}
		}

		handlePauseMenuKeys();
	}

	/**
	 * Both speeds become |speedX|, so the next sweep always starts moving up from 0 at the chosen
	 * difficulty speed whatever direction the last bounce left.
	 */
	private void resetRound() {
		this.hitX = 0;
		this.hitY = 0;
		this.speedX = (this.speedY = abs(this.speedX));
		this.dogrum = false;
		this.flashTimer = -1;
		System.gc();
	}

	/**
	 * The strip is cut into 19×56 frames. It is loaded only when missing, and drawResult releases
	 * it after each throw, so the next throw loads it again.
	 */
	private void loadOkImage() {
		if (this.okImage == null) {
			this.okImage = loadImage("/oklar.png");
			this.okSprite = new Sprite(this.okImage, 19, 56);
		}
	}

	private void releaseOkImage() {
		this.okImage = null;
		System.gc();
	}

	/**
	 * A throw lasts 12 frames: the score is computed on frame 1, the dart flies on frames 1–4,
	 * holds on 5–7, drops on 8–9 and rests until 12, when the result is applied.
	 */
	private void drawThrowAnimation(Graphics g) {
		// Top of the dart's landing path. With hitY 100, targetTopY is 112; at frame 2 posY = 280
		// - (280 - 112) × 2 / 4 = 196.
		int targetTopY = 282 - this.hitY - 70;
		int startX = screenWidth / 2 - 20;
		int startY = screenHeight - 40;
		drawBoard(g);
		this.animFrame += 1;
        if (this.animFrame == 1) {
			if (this.variant == 0)
				this.hitScore = Dartboard.scoreAt(this.hitX, this.hitY);
			else
				this.hitScore = Dartboard.proximityScore(this.hitX, this.hitY);
			// Sound 3 plays for a throw worth 0, and sound 5 for any scoring hit.
			playSound((this.hitScore == 0) ? 3 : 5, 0);
        }

		// Frame indices animFrame + 1 run from 2 to 13, so the strip must hold at least 14 frames.
		this.okSprite.setFrame(this.animFrame + 1);
		// This local shadows the targetX field, which is not changed here; the 25-pixel offset
		// lines up with the board overlay drawn at x 25.
		int targetX = 25 + this.hitX - this.okSprite.getWidth() / 2;
		int targetY = 282 - this.hitY - this.okSprite.getHeight() + 20;
		int posX;
		int posY;

		// Move sprite along the throw arc, then slide it down into place
		if (this.animFrame <= 4) {
			posX = startX - (startX - targetX) * this.animFrame / 4;
			posY = startY - (startY - targetTopY) * this.animFrame / 4;
		} else if (this.animFrame <= 7) {
			posX = targetX;
			posY = targetTopY;
		} else if (this.animFrame <= 9) {
			posX = targetX;
			posY = targetTopY + (targetY - targetTopY) * (this.animFrame - 7) / 2;
        } else {
			posX = targetX;
			posY = targetY;
        }
		this.okSprite.setPosition(posX, posY);
		this.okSprite.paint(g);

        // Game logic after the throw is done (frame 12 of 12)
		if (this.animFrame == 12) {
			// animFrame goes back to 0 so that the next throw, human or computer, starts its
			// animation from the beginning.
			this.animFrame = 0;
			if (this.variant == 0) {
                // 301: subtract from score, going below zero = bust
				this.currentPlayer.score -= this.hitScore;
				// A throw that would go below zero is undone and the bust warning is drawn once.
				// For example, score 10 hit by 20 gives -10 and is restored to 10.
				if (this.currentPlayer.score < 0) {
					this.currentPlayer.score += this.hitScore;
					drawDialog(g, this.ruleText);
				}
				resetRound();
				this.currentPlayer.throwCount += 1;
				drawResult(g);
				// Only an exact zero wins. resetRound has already run, so setting dogrum
				// afterwards keeps it true for drawResult.
				if (this.currentPlayer.score == 0) {
					this.dogrum = true;
					this.flashing = true;
					playSound(2, 0);
					// In the single-player game, a win by playerOne advances and saves the level
					// and sets continue to 1, or to 0 once level 6 finishes the game. A win by the
					// opponent clears continue. A two-player win just resets level to 1.
					if (this.gameType == 0) {
					if (this.currentPlayer == this.playerOne) {
							this.level += 1;
							this.showPicture = true;
							saveSettings();
						if (this.level == 6) {
								this.finished = true;
								this.continueFlag = 0;
							writeRecord("continue", String.valueOf(0));
							return;
						}
							this.continueFlag = 1;
							writeRecord("continue", String.valueOf(1));
						return;
					}
						this.showPicture = false;
						this.continueFlag = 0;
					writeRecord("continue", String.valueOf(0));
					return;
				}
					this.showPicture = false;
					this.level = 1;
					return;
				}
			} else {
                // Classic mode: add to score, reach 101 or hit 12 to win
				this.currentPlayer.score += this.hitScore;
				// resetRound runs before dogrum is set, the same order as in the 301 branch.
				resetRound();
				this.currentPlayer.throwCount += 1;
				drawResult(g);
				// The classic game is won at 101 points or more, or by any single throw worth
				// exactly 12.
				if ((this.currentPlayer.score >= 101) || (this.hitScore == 12)) {
					this.dogrum = true;
					this.flashing = true;
					playSound(2, 0);
					if (this.gameType == 0) {
					if (this.currentPlayer == this.playerOne) {
							this.showPicture = true;
							this.level += 1;
						if (this.level == 6) {
								this.finished = true;
							writeRecord("continue", String.valueOf(this.continueFlag = 0));
							saveSettings();
							return;
						}
						writeRecord("continue", String.valueOf(this.continueFlag = 1));
						saveSettings();
						return;
					}
						this.showPicture = false;
						this.continueFlag = 0;
					writeRecord("continue", String.valueOf(0));
					return;
				}
					this.showPicture = false;
					this.level = 1;
					return;
				}
			}

			// A throw that does not win passes the turn. On the opponent's turn in a single-player
			// game, placeTarget picks the landing point and the state stays 4, so the opponent's
			// dart flies once the result overlay ends, without an aiming phase.
			this.currentPlayer = (this.currentPlayer == this.playerOne) ? this.playerTwo : this.playerOne;
			if ((this.gameType == 0) && (this.currentPlayer == this.playerTwo))
				placeTarget();
			else {
				this.state = 8;
			}

			// Starts the result overlay, which shows the hit value and then whose turn it is.
			this.flashing = true;
		}

		processAnimKeys();
	}

	/**
	 * During the throw animation the only key that acts is the right soft key, which opens the
	 * pause menu.
	 */
	private void processAnimKeys() {
		int keys = takeKeys();
		clearKeys();
		if (keys == 0)
			return;
		if ((keys & 1 << GAME_B) != 0) {
			this.previousState = this.state;
			this.state = 7;
			playSound(1, 0);
            this.animating = true;
			this.animTick = 0;
		}
	}

	/**
	 * Picks the computer opponent's landing point in board units. The shown code chooses, in
	 * order: a Dartboard-derived point when a 301 score is 20 or less; otherwise a random spot
	 * near a preset; then possibly a fully random point; then possibly one fixed point.
	 */
	private void placeTarget() {
		// Each offset is in 0..range-1, so the spot is the preset plus up to 9 units (up to 14 in
		// the classic game).
		int range = 10;
		int spotTwoX = 75; int spotTwoY = 118;
		int spotOneX = 85; int spotOneY = 118;
		int spotThreeX = 118; int spotThreeY = 118;

		if (this.variant == 1) {
			// Classic game: different target spots and a wider spread
			range += 5;
			spotTwoX = 83; spotTwoY = 83;
			spotThreeX = 83; spotThreeY = 83;
			spotOneX = 83; spotOneY = 83;
		}
		 Random rnd = new Random();
		// currentPlayer is playerTwo here, so this tests the opponent's own remaining 301 score.
		if ((this.currentPlayer.score <= 20) && (this.variant == 0)) {
			int sx = Dartboard.topHalfValue(this.currentPlayer.score);
			int sy = Dartboard.bottomHalfValue(this.currentPlayer.score);
			this.hitX = (sx + abs(rnd.nextInt() % 35));
			this.hitY = (sy + abs(rnd.nextInt() % 35));
			return;
		}
		// abs of a remainder by 3 gives 0, 1 or 2, choosing one of the three spots.
		switch (abs(rnd.nextInt() % 3)) {
		case 0:
			this.hitX = (spotOneX + abs(rnd.nextInt() % range));
			this.hitY = (spotOneY + abs(rnd.nextInt() % range));
			break;
		case 1:
			this.hitX = (spotTwoX + abs(rnd.nextInt() % range));
			this.hitY = (spotTwoY + abs(rnd.nextInt() % range));
			break;
		case 2:
			this.hitX = (spotThreeX + abs(rnd.nextInt() % range));
			this.hitY = (spotThreeY + abs(rnd.nextInt() % range));
			break;
        }
		// Java's % keeps the sign of a negative draw, so about half of all draws already give 0 or
		// less. The test passes about 5/8 of the time with chance 1 and about 3/4 on the slowest
		// difficulty (speedX 1), where chance is 3.
		int chance = (this.speedX == 1) ? 3 : 1;
		if (rnd.nextInt() % 8 <= chance) {
			this.hitX = abs(rnd.nextInt() % 180);
			this.hitY = abs(rnd.nextInt() % 180);
		}
		// A remainder of 0 by 9 happens about one time in nine in the 301 game; the same fixed
		// point is also used whenever playerOne leads by more than 100.
		if ((((rnd.nextInt() % 9 == 0) && (this.variant == 0)) || (this.playerOne.score - this.playerTwo.score > 100)))
        {
            this.hitX = 90;
            this.hitY = 133;
		}
	}

	/**
	 * The dialog image is loaded for each call and released at the end, so nothing stays in memory
	 * between busts.
	 */
	private void drawDialog(Graphics g, String message) {
		if (this.dialogImage == null)
			this.dialogImage = loadImage("/dialogbox.png");
		g.drawImage(this.dialogImage, screenWidth / 2 - 5, screenHeight / 2, this.textAnchor);

		this.fontRenderer.drawText(g, message, screenWidth / 2 - 5, screenHeight / 2, this.textAnchor);

		this.dialogImage = null;
	}

	/**
	 * Called each frame while the overlay runs. Below 70 ticks it shows the hit value; from 70 it
	 * either moves a won round to state 10 or redraws the board with whose turn it is.
	 */
	private void drawResult(Graphics g) {
		// The dart image is no longer needed once the result is shown; loadOkImage reloads it on
		// the next player throw.
		releaseOkImage();
		if (this.flashTimer < 70) {
			if (this.needsClear) {
				drawBoard(g);
				this.needsClear = false;
			}
			String message = (this.language == 0) ? "hit:" : "isabet:";
            this.fontRenderer.drawText(g, message + String.valueOf(this.hitScore), 115, 192, Graphics.HCENTER | Graphics.VCENTER);
        } else {
			// dogrum is set only by a winning throw, so the turn message is skipped and the result
			// screen opens right away.
			if (this.dogrum) {
                // Round won — go to the result screen
				this.flashing = false;
				this.menuIndex = 0;
				loadLevelPicture();
                this.state = 10;
				return;
			}
			drawBoard(g);
			String message = null;
			if (this.language == 0) {
				// English uses one suffix; the Turkish suffix depends on the game type and, in a
				// single-player game, on which player is next.
				message = "'S TURN";
			} else if (this.gameType == 0) {
					message = (this.currentPlayer == this.playerOne) ? "'NUN SIRASI" : "'N\u0130N SIRASI";
			} else
				message = "'\u0130N SIRASI";
            this.fontRenderer.drawText(g, this.currentPlayer.label + message, 115, 192, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The right soft key can open the pause menu during the overlay; paint still shows the
        // menu because flashing does not override state 7.
        int gameKeys = takeKeys();
        clearKeys();
        if (gameKeys == 0)
			return;
        if ((gameKeys & 1 << GAME_B) != 0)
        {
			this.previousState = this.state;
            this.state = 7;
			playSound(1, 0);
            this.animating = true;
			this.animTick = 0;
		}
	}

	/**
	 * Draws the background, the classic overlay when variant is 1, the top bar and both score
	 * panels; most screens during play start with this.
	 */
	private void drawBoard(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, this.imageAnchor);
		if (this.variant == 1) {
			g.drawImage(this.boardImage, 25, 102, this.imageAnchor);
		}
		// The bar image is chosen by game type only when it is loaded. releaseImages clears it on
		// return to the main menu, so the next game loads the right one.
		if (this.gameType == 1) {
			if (this.topBarImage == null)
				this.topBarImage = loadImage("/top2.png");
		}
		else if (this.topBarImage == null)
			this.topBarImage = loadImage("/top1.png");

		g.drawImage(this.topBarImage, 0, 5, this.imageAnchor);

		drawScores(g);
	}

	/**
	 * Each player's label, score and position come from its GameSettings, so this draws both
	 * panels with the same code.
	 */
	private void drawScores(Graphics g)
    {
        g.setColor(255, 255, 255);
		String pts = (this.language == 0) ? "PNTS:" : "PUAN:";
		this.fontRenderer.drawText(g, pts, this.playerOne.scoreX, this.playerOne.scoreY + 2, this.imageAnchor);
        String pNum = String.valueOf(this.playerOne.score);
		this.fontRenderer.drawText(g, pNum, this.playerOne.scoreX + 10, this.playerOne.scoreY + 15, this.imageAnchor);
		this.fontRenderer.drawText(g, this.playerOne.label, this.playerOne.nameX, this.playerOne.nameY, Graphics.HCENTER | Graphics.VCENTER);
		
		this.fontRenderer.drawText(g, pts, this.playerTwo.scoreX, this.playerTwo.scoreY + 2, this.imageAnchor);
		String sNum = String.valueOf(this.playerTwo.score);
		this.fontRenderer.drawText(g, sNum, this.playerTwo.scoreX + 10, this.playerTwo.scoreY + 15, this.imageAnchor);
		this.fontRenderer.drawText(g, this.playerTwo.label, this.playerTwo.nameX, this.playerTwo.nameY, Graphics.HCENTER | Graphics.VCENTER);
	}

	// Key codes beyond the standard navigation keys
	private static final int KEY_SOFT_LEFT = -6;
	/**
	 * Soft keys report these negative key codes, which getGameAction does not map, so they are
	 * mapped by value first.
	 */
	private static final int KEY_SOFT_RIGHT = -7;
	private static final int KEY_EXTRA_C = 0;
	private static final int KEY_EXTRA_D = 0;

	// Maps a J2ME key code to our internal bitmask for combined key state
	private int keyToMask(int keyCode) {
		// Soft keys map to the GAME_A/GAME_B bits. Any other key becomes one bit named by its game
		// action, which lets a whole frame's keys be tested with one int.
		if (keyCode == KEY_SOFT_LEFT)  return 1 << GAME_A;
		if (keyCode == KEY_SOFT_RIGHT) return 1 << GAME_B;
		if (keyCode == KEY_EXTRA_C)    return 1 << GAME_C;
		if (keyCode == KEY_EXTRA_D)    return 1 << GAME_D;
		return 1 << getGameAction(keyCode);
	}

	/**
	 * ORs the key into the held set and copies the whole set into newKeys, so takeKeys sees the
	 * press even if the key is released before the next frame.
	 */
	public final void keyPressed(int key)
	{
		pressedKeys |= keyToMask(key);
        newKeys = pressedKeys;
	}

	/**
	 * speedX is saved as "mode". saveSettings is only called after resetRound, which makes speedX
	 * positive, so the value is the difficulty 1 to 3.
	 */
	private void saveSettings() {
		writeRecord("level", String.valueOf(this.level));
		writeRecord("gamevers", String.valueOf(this.variant));
		writeRecord("mode", String.valueOf(this.speedX));
		System.out.println(this.level);
	}

	/**
	 * Integer.parseInt throws on the "" that readRecord returns for a missing record. This is only
	 * reached through the CONTINUE entry, which needs a nonzero "continue" record; the wins that
	 * set continue to 1 also call saveSettings.
	 */
	private void loadSettings() {
		this.level = Integer.parseInt(readRecord("level"));
		this.variant = (byte)Integer.parseInt(readRecord("gamevers"));
		this.speedY = (this.speedX = Integer.parseInt(readRecord("mode")));
	}

	/**
	 * Handles the language list first. After that it drives the main menu and its two pickers:
	 * variant, then difficulty, then play.
	 */
	private void handleMenuKeys() {
        // Scroll through menu items and act on the selected one
		int keys = takeKeys();
		clearKeys();
		if (keys == 0)
			return;
		// This checks menuAcik before cimri, the opposite order from drawSamyScreen; the two flags
		// are never both true on the shown paths.
		Vector items = (this.menuAcik) ? this.difficultyItems : (this.cimri) ? this.variantItems : this.mainMenuItems;
        // UP
		if ((keys & 1 << UP) != 0) {
			// UP wraps from the first row to the last and DOWN from the last to the first, over
			// whichever list is active.
			this.menuIndex = ((byte)((this.menuIndex == 0) ? items.size() - 1 : this.menuIndex - 1));
        // DOWN
		} else if ((keys & 1 << DOWN) != 0) {
			this.menuIndex = ((byte)((this.menuIndex >= items.size() - 1) ? 0 : this.menuIndex + 1));
		}
		// FIRE and the left soft key both confirm.
		if (((keys & 1 << FIRE) != 0) || ((keys & 1 << GAME_A) != 0)) {
			if (this.choosingLanguage)
            {
				this.choosingLanguage = false;
				this.language = ((byte)((this.menuIndex == 1) ? 1 : 0));
				setupLanguage();
                // Check if a saved game exists so we show the CONTINUE option
				String saved = readRecord("continue");
				// Without a saved game the "Continue" entry is removed, leaving six rows, so later
				// index handling has to add the missing row back.
				if ((saved != "") && (saved != null)) {
					this.continueFlag = Integer.parseInt(saved);
				}
				if (this.continueFlag == 0)
					this.mainMenuItems.removeElementAt(0);
				playSound(0, 0);
				this.menuIndex = 0;
				return;
            }
            // ===== Main menu =====
            if (this.state == 5) {
				// Difficulty confirmed: row 0 gives speed 1, row 1 gives 2 and row 2 gives 3. Then
				// menu images are swapped for game images and aiming begins.
				if (this.menuAcik) {
					this.menuAcik = false;
                    // Easy=1, Normal=2, Hard=3 aim speed
                    switch (this.menuIndex) {
					case 0:
						this.speedX = (this.speedY = 1);
						break;
					case 1:
						this.speedX = (this.speedY = 2);
						break;
					case 2:
						this.speedX = (this.speedY = 3);
					}
					releaseAboutImages();
					loadGameImages();
                    this.state = 8;
					// dialogTimer is -1 here, so adding 1 starts the "LEVEL n" popup at 0 for the
					// single-player game only.
					if (this.gameType == 0) {
						this.dialogTimer += 1;
					}
					this.menuIndex = 0;
					return;
				}
				if (this.cimri) {
					this.menuAcik = true;
					this.cimri = false;
					// The picker lists variants in the same order as the `variant` values (0 =
					// 301, 1 = classic), so the row index is used directly.
					this.variant = this.menuIndex;
					this.playerOne.reset(this.variant);
					this.playerTwo.reset(this.variant);
					return;
				}

				// No saved game — skip the CONTINUE item
				String saved2 = readRecord("continue");
				// Maps the visible row onto the full seven-entry layout: when there is no saved
				// game, visible row 0 ("New Game") becomes case 1.
				if ((saved2 == "") || (saved2 == null) || ((this.continueFlag = Integer.parseInt(saved2)) == 0))
					this.menuIndex += 1;
				switch (this.menuIndex) {
                // Resumes a saved single-player game: loadSettings restores level, variant and
                // difficulty, and the "LEVEL n" popup plays before aiming.
                case 0: // CONTINUE
					loadSettings();
					this.gameType = 0;
					this.playerOne.label = this.playerName;
					this.playerTwo.label = "Samy";
					playSound(0, 1);
                    // Show the "LEVEL" popup before resuming
					this.dialogTimer = 0;
					// Menu images are released before game images are loaded, so both sets are
					// never held at once.
					releaseAboutImages();
					loadGameImages();
                    this.state = 8;
					this.playerOne.reset(this.variant);
					this.playerTwo.reset(this.variant);
					break;
				// A new single-player game starts at level 1 and clears any saved game; the
				// variant picker opens next.
				case 1:
					this.menuIndex = 0;
                    // Open the game type picker
					this.cimri = true;
					this.gameType = 0;
					this.playerOne.label = this.playerName;
					this.playerTwo.label = "SAMY";
					playSound(0, 1);
					this.level = 1;
					this.continueFlag = 0;
				// Stored as 0, so "Continue" disappears from the main menu the next time it is
				// rebuilt.
				writeRecord("continue", String.valueOf(0));
				break;
			// Two-player game: both labels use the localized player name plus 1 or 2, then the
			// variant picker opens.
			case 2:
                // KARSILIKLI OYNA (multiplayer)
				this.menuIndex = 0;
				this.cimri = true;
				this.gameType = 1;
                this.playerOne.label = (this.playerName + "1");
                this.playerTwo.label = (this.playerName + "2");
                resetRound();
                playSound(0, 1);
				break;
			case 3:
				// About screen
                this.state = 9;
				this.menuIndex = ((byte)(this.menuIndex - 1));
				break;
			case 4:
					this.menuIndex = ((byte)(this.menuIndex - 1));
					this.state = 12;
				break;
			// soundSetting moves to the next level. When the new value is off (a multiple of 4),
			// action 1 stops the player; otherwise the background music restarts at the new
			// volume.
			case 5:
                    // Sound toggle: OFF -> LOW -> MID -> HIGH -> loop
					if (++this.soundSetting % 4 == 0)
						playSound(0, 1);
					else
						playSound(0, 0);

					// Only the modulo value is stored, so the record is always 0 to 3.
					writeRecord("sound", String.valueOf(this.soundSetting % 4));

				// Without a saved game the earlier +1 is undone, so the cursor stays on the
				// visible sound row.
				if (this.continueFlag == 0) {
						this.menuIndex = ((byte)(this.menuIndex - 1));
					return;
				}
				break;
			case 6:
					// EXIT the app
					exitApp();
				break;
			}
				return;
			}
		}
	}

	/**
	 * UP and DOWN wrap over the four entries; FIRE runs the selected entry.
	 */
	private void handlePauseMenuKeys()
    {
		int keys = takeKeys();
		clearKeys();
        if (keys == 0) return;

		Vector items = this.pauseMenuItems;
        if ((keys & 1 << UP) != 0) {
            this.menuIndex = ((this.menuIndex == 0) ? (byte)(items.size() - 1) : (byte)(this.menuIndex - 1));
		} else if ((keys & 1 << DOWN) != 0) {
            this.menuIndex = ((this.menuIndex >= items.size() - 1) ? 0 : (byte)(this.menuIndex + 1));
		} else if ((keys & 1 << FIRE) != 0) {
        // ===== Pause menu items =====
        switch (this.menuIndex) {
        case 0:
            // CONTINUE
			this.menuIndex = 0;
            // The pause panel images are dropped on leaving, and drawMenu loads them again the
            // next time the menu opens.
            releaseMenuImages();
            this.state = this.previousState;
            break;
        // Returns to the main menu. It resets the round and both scores, releases game images and
        // loads menu images.
        case 1:
            // MAIN MENU
			this.menuIndex = 0;
            resetRound();
            this.currentPlayer = this.playerOne;
            // Adds or removes "Continue" so the main menu matches continueFlag: seven rows include
            // it and six do not.
            if ((this.continueFlag == 0) && (this.mainMenuItems.size() == 7))
                this.mainMenuItems.removeElementAt(0);
            if ((this.continueFlag == 1) && (this.mainMenuItems.size() == 6))
                this.mainMenuItems.insertElementAt(this.continueLabel, 0);
            this.playerOne.reset(this.variant);
            this.playerTwo.reset(this.variant);
            this.animFrame = 0;
            this.state = 5;
            playSound(0, 0);
            this.flashing = false;
            releaseMenuImages();
            releaseImages();
            loadAboutImages();
            break;
        // Only the stored level changes here; the row label shows the new level on the next frame,
        // and no sound is played.
        case 2:
            // SOUND cycle
            this.soundSetting += 1;
                writeRecord("sound", String.valueOf(this.soundSetting % 4));
            break;
        case 3:
            // EXIT
            exitApp();
            break;
        }
    }
    }

    /** Notify the system and destroy the app. */
	private void exitApp() {
		// notifyDestroyed comes first, then destroyApp(true); a MIDletStateChangeException from
		// destroyApp is only printed.
		try {
			this.midlet.notifyDestroyed();
			this.midlet.destroyApp(true);
		} catch (MIDletStateChangeException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fills every localized string. The main and pause menus are cleared first, but the difficulty
	 * and variant lists are only appended to, which works because this runs once when the language
	 * is chosen.
	 */
	private void setupLanguage() {
		this.mainMenuItems.removeAllElements();
		this.pauseMenuItems.removeAllElements();
		switch (this.language) {
        case 0:
			this.continueLabel = "Continue";
			this.mainMenuItems.addElement("Continue");
			this.mainMenuItems.addElement("New Game");
			this.mainMenuItems.addElement("MultiPlayer");
			this.mainMenuItems.addElement("About");
            this.mainMenuItems.addElement("Help");
			this.mainMenuItems.addElement("Sound:");
			this.mainMenuItems.addElement("Exit");

			this.difficultyItems.addElement("Easy");
			this.difficultyItems.addElement("Normal");
			this.difficultyItems.addElement("Difficult");

			// ruleText is the bust warning shown by drawDialog, and winSuffix is appended to the
			// winner's label on the round-result screen.
			this.ruleText = "Must reach 0 exactly!";
			this.winSuffix = " Wins!";
			this.aboutLines[0] = "ABOUT";
			this.aboutLines[1] = "";
			this.aboutLines[2] = new String("all rights reserved ");
			this.aboutLines[3] = new String("by games.example ");
			this.aboutLines[4] = new String("Developed by www.studio.example");

			this.pauseMenuItems.addElement("CONTINUE");
			this.pauseMenuItems.addElement("MAIN MENU");
			this.pauseMenuItems.addElement("SOUND");
			this.pauseMenuItems.addElement("EXIT");

			this.helpText[0] = "HELP";
			this.helpText[1] = "";
			this.helpText[2] = " 301 DART ";
			this.helpText[3] = "";
			this.helpText[4] = "Player starts with 301 points";
			this.helpText[5] = "Each throw reduces the score";
			this.helpText[6] = "The target is to reach zero,";
			this.helpText[7] = " but exceeding zero is a bust";
			this.helpText[8] = " score is not reduced";
			this.helpText[9] = "";
			this.helpText[10] = " CLASSIC DART ";
			this.helpText[11] = "";
			this.helpText[12] = "Player starts with 0 point";
			this.helpText[13] = "Each dart throw INCREASES ";
			this.helpText[14] = "the score. The target is ";
			this.helpText[15] = "  to reach 101 or to hit 12";

            this.soundNames[0] = "OFF";
            this.soundNames[1] = "LOW";
            this.soundNames[2] = "MID";
            this.soundNames[3] = "HIGH";

            this.variantItems.addElement("301 Dart");
            this.variantItems.addElement("Classic Dart");

            this.playerName = "Player";

			break;
        case 1:
            this.difficultyItems.addElement("KOLAY");
			this.difficultyItems.addElement("ORTA");
			this.difficultyItems.addElement("ZOR");

			this.continueLabel = "Devam";
			this.mainMenuItems.addElement("DEVAM");
			this.mainMenuItems.addElement("YEN\u0130 OYUN");
			this.mainMenuItems.addElement("KAR\u015eILIKLI  OYNA");
			this.mainMenuItems.addElement("HAKKINDA");
            this.mainMenuItems.addElement("YARDIM");
			this.mainMenuItems.addElement("SES:");
			this.mainMenuItems.addElement("\u00c7IKI\u015e");

			this.pauseMenuItems.addElement("Devam");
			this.pauseMenuItems.addElement("Ana men\u00fc");
			this.pauseMenuItems.addElement("Ses ");
			this.pauseMenuItems.addElement("\u00c7IKI\u015e");

			
			this.ruleText = "PUAN 0'I GE\u00c7MEMEL\u0130!";
			this.winSuffix = " KAZANDI!";

			this.aboutLines[0] = "HAKKINDA";
            this.aboutLines[1] = "";
			this.aboutLines[2] = new String("SamyDart bir");
			this.aboutLines[3] = new String(" games.example oyunudur. ");
			this.aboutLines[4] = new String("Geli\u015etiren www.studio.example");

			this.helpText[0] = "YARDIM";
			this.helpText[1] = "";
			this.helpText[2] = "301 DART";
			this.helpText[3] = "";
			this.helpText[4] = "OYUNA 301 PUANLA BA\u015eLANILIR";
			this.helpText[5] = "HER B\u0130R ATI\u015e PUANI D\u00dc\u015e\u00dcR\u00dcR";
			this.helpText[6] = "AMA\u00c7 SIFIRA ULA\u015eMAKTIR. ANCAK";
			this.helpText[7] = " SIFIRIN ALTINA D\u00dc\u015eMEK ISKA SAYILIR";
			this.helpText[8] = " PUANI ETK\u0130LEMEZ";
			this.helpText[9] = "";
			this.helpText[10] = "KLASIK DART";
			this.helpText[11] = "";
			this.helpText[12] = "OYUNA 0 PUANLA BA\u015eLANILIR";
			this.helpText[13] = "HER B\u0130R ATI\u015e PUANI ARTIRIR.";
			this.helpText[14] = "AMA\u00c7  101 PUANA  ULA\u015eMAK YA DA";
			this.helpText[15] = " 12'DEN VURMAKTIR.";

			this.soundNames[0] = "KAPALI";
			this.soundNames[1] = "D\u00dc\u015e\u00dcK";
			this.soundNames[2] = "ORTA";
			this.soundNames[3] = "Y\u00dcKSEK";

			this.variantItems.addElement("301 DART");
			this.variantItems.addElement("KLAS\u0130K DART ");

			this.playerName = "Oyuncu";
			break;
		}
	}
	/**
	 * Only clears the held bit; a press already copied into newKeys is still delivered once.
	 */
	public final void keyReleased(int key)
	{
		pressedKeys &= (~keyToMask(key));
	}

	/**
	 * Ticks the flash overlay, asks for a repaint, and then waits for the rest of the frame time.
	 * The loop ends once stop() sets thread to null.
	 */
	public final void run()
	{
		while (this.thread != null)
        {
            tickFlash();

			long startTime = System.currentTimeMillis();
			repaint();

            // Screens that need faster updates get a shorter delay
            int sleepTime;
            // In effect, aiming (state 8) or any active overlay runs at a 15 ms frame, and every
            // other screen at 100 ms.
            if (((this.state == 8) || ((this.state == 4) && (this.flashing))) || (this.flashing))
                sleepTime = 15;
            else
                sleepTime = 100;

            // The pause menu opened during an overlay goes back to the slower 100 ms frame.
            if ((this.flashing == true) && (this.state == 7))
                sleepTime = 100;

			// repaint only requests a paint, so elapsed usually covers little time and nearly the
			// full frame time is waited.
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < sleepTime)
			{
                synchronized (this)
                {
					try
                    {
                        // wait on this gives up the lock while waiting; an interrupt only prints
                        // its trace and the loop goes on.
                        wait(sleepTime - elapsed);
					}
					catch (InterruptedException error)
                    {
						error.printStackTrace();
					}
				}
			}
			else
            {
				Thread.yield();
			}
		}
	}

	// End the result overlay after 140 ticks
	private void tickFlash() {
		// flashTimer starts at -1, so the overlay lasts 141 ticks, about 2.1 seconds at 15 ms per
		// tick, with drawResult switching messages at tick 70.
		if (this.flashing) {
			this.flashTimer += 1;
			if (this.flashTimer == 140) {
				this.flashing = false;
				this.flashTimer = -1;
			}
		}
	}

	/**
	 * A missing property or one that throws is treated as "", so any value other than the expected
	 * string leads to exitApp. The game thread is created afterwards in either case.
	 */
	public final void start() {
		String key = "";
		try {
			key = this.midlet.getAppProperty("CCHECKER");
		} catch (Exception localException) {
		}
		if (key == null) {
			key = "";
		}
		try {
			if (!key.equals("AKZERG")) {
				exitApp();
			}
		} catch (Exception localException1) {
		}
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * The run loop checks thread on each pass, so the loop ends after its current frame.
	 */
	public final void stop() {
		this.thread = null;
	}

	/**
	 * Action 0 plays soundId and action 1 stops the current player. Any exception is swallowed,
	 * and afterwards currentSound records the requested id.
	 */
	private void playSound(int soundId, int action)
    {
        // Only switch the player object when a different sound is needed
        try
        {
            if (action == 0)
            {
                // With sound off, this early return skips creating and starting the player and
                // also leaves currentSound unchanged.
                if (this.soundSetting % 4 == 0) return;
                // The player is rebuilt only when a different clip is asked for; the same id
                // restarts the existing player.
                if ((currentSound != soundId) || (musicPlayer == null))
                {
                    // The old player is closed before the new one is created, so only one holds
                    // audio resources.
                    if (musicPlayer != null) {
                        musicPlayer.close();
                        musicPlayer = null;
                        System.gc();
                    }
                    if (soundId == 0)
                        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/background.mid"), "audio/midi");
                    else if (soundId == 2)
                        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/kazandin.mid"), "audio/midi");
                    else if (soundId == 5)
                        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/ikili.mid"), "audio/midi");
                    else if (soundId == 1)
                        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/elden_cikti.mid"), "audio/midi");
                    else if (soundId == 3)
                        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/iskala.mid"), "audio/midi");
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    // Only the background music (id 0) loops without end; the other clips play
                    // once.
                    if (soundId == 0)
                        musicPlayer.setLoopCount(-1);
                }
                musicPlayer.start();
                if (this.volumeControl == null)
                    this.volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
                // The volume grows with the square of the level: low gives 1×1×10+10 = 20, mid 50
                // and high 100.
                this.volumeControl.setLevel((this.soundSetting % 4 * (this.soundSetting % 4) * 10 + 10));
                this.volumeControl = null;
            }
            else if (action == 1)
            {
                // Stops the shared player without closing it, so a later action 0 with the same id
                // can start it again.
                musicPlayer.stop();
            }
        } catch (Exception ignored) {}
        currentSound = soundId;
    }

	/**
	 * Shows three logos for 12 frames each, loading each one only after the previous one is
	 * dropped, then switches to the main menu with music and menu images.
	 */
	private void drawSplash(Graphics g) {
		Image splashPic = null;
		if (this.splashFrame < 12) {
			if (this.studioLogo == null)
				this.studioLogo = loadImage("/akiza.png");
			// Only the first logo is drawn over a full-screen fill; the later logos are drawn
			// without clearing the screen first.
			g.setColor(15954977);
			g.fillRect(0, 0, screenWidth, screenHeight);
			splashPic = this.studioLogo;
		} else if (this.splashFrame < 24) {
			if (this.hdLogo == null) {
				this.studioLogo = null;
				System.gc();
				this.hdLogo = loadImage("/hdlogo.png");
			}
			splashPic = this.hdLogo;
		} else {
			if (this.gameLogo == null) {
				this.hdLogo = null;
				System.gc();
				this.gameLogo = loadImage("/gamelogo.png");
			}
			splashPic = this.gameLogo;
		}

		g.drawImage(splashPic, screenWidth / 2, screenHeight / 2, this.textAnchor);

        // Show each logo for 12 frames, then move to the menu
		this.splashFrame += 1;
		// Keys pressed during the splash are discarded, so they cannot select a language by
		// accident.
		if (this.splashFrame == 36) {
			this.state = 5;
			this.gameLogo = null;
			System.gc();
			playSound(0, 0);
			loadAboutImages();
			clearKeys();
		}
	}

    /**
     * Returns null after printing the error when the resource cannot be loaded.
     */
    private static final Image loadImage(String fileName) {
		Image image = null;
		try {
			image = Image.createImage(fileName);
		} catch (Exception e) {
			System.err.println("fileName=" + fileName + ", y\u00fcklenemedi.");
			e.printStackTrace();
			return null;
		}
		System.gc();
		return image;
	}

	/**
	 * Each key has its own store whose record 1 holds one writeUTF string. When the store does not
	 * exist, openRecordStore throws, and the result is "".
	 */
	private String readRecord(String key) {
		if (this.recordCache.containsKey(key))
			return this.recordCache.get(key).toString();
		String data = "";
		RecordStore store = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			store = RecordStore.openRecordStore(key, false);

			byte[] record = store.getRecord(1);
			bais = new ByteArrayInputStream(record);
			dis = new DataInputStream(bais);
			data = dis.readUTF();
		}
		catch (IOException ex) {
		}
		catch (RecordStoreException ex) {
		}
        finally
        {
			if (dis != null) try { dis.close(); } catch (IOException ex) {}
			if (bais != null) try { bais.close(); } catch (IOException ex) {}
			if (store != null) try { store.closeRecordStore(); } catch (RecordStoreException ex) {}
		}

		// Caching the value, even "", means a later read never reopens the store, so every write
		// has to go through writeRecord to keep the cache in step.
		this.recordCache.put(key, data);
		return data;
	}

	private void writeRecord(String key, String data) {
		// A write of the value already cached is skipped without touching storage.
		if (this.recordCache.containsKey(key)) {
			String cached = this.recordCache.get(key).toString();
			if (cached.equals(data))
				return;
		}

		// The cache is updated before the store is written, so later readRecord calls return this
		// value even if the write fails.
		this.recordCache.put(key, data);

		RecordStore store = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			store = RecordStore.openRecordStore(key, true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeUTF(data);
			byte[] record = baos.toByteArray();
			
			// A new store receives its first record through addRecord; after that, record 1 is
			// overwritten in place.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			}
			else {
				store.setRecord(1, record, 0, record.length);
			}
		}
		catch (IOException ex) {
		}
		catch (RecordStoreException ex) {
		}
		finally {
			if (dos != null) try { dos.close(); } catch (IOException ex) {}
			if (baos != null) try { baos.close(); } catch (IOException ex) {}
			if (store != null) try { store.closeRecordStore(); } catch (RecordStoreException ex) {}
		}
	}
}
