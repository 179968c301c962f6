/*
 * Drives the game in a headless MicroEmulator by key presses and loop steps, then checks the
 * canvas's fields and the records it saves. Before each test, boot builds a new emulator and
 * MIDlet; join puts a new DartCanvas into the MIDlet's private gameCanvas field by reflection.
 * Time moves only when a test calls step, which runs the private tickFlash and paints to an
 * off-screen image. press, choose, toMainMenu, newGame and throwAt are built on step to walk the
 * menus in order, and record reads back the first record of a named store.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// The jobs, driven in MicroEmulator from behind the licence check: the Dart and its DartCanvas joined
// as Dart.startApp joins them, without start(); one loop step is tickFlash, then a paint.
public class DartJobsTest
{
  /**
   * Passed to keyPressed as a raw code, not through getKeyCode; the tests use it to open the pause
   * menu, to leave the win screen and to leave help.
   */
  private static final int SOFT_RIGHT = -7;
  private Dart dart;
  private DartCanvas canvas;
  /**
   * Drawing surface of an off-screen 240x320 image, the same size given to the emulator's
   * resizable device, so painting shows nothing.
   */
  private Graphics screen;

  // A fresh headless emulator with an in-memory record store, and the MIDlet
  @Before
  public void boot() throws Exception
  {
    // Created only for its effect; the next line reads the emulator back through MIDletBridge.
    new Headless();
    Common emulator = (Common) MIDletBridge.getMicroEmulator();
    emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
        new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
    // The MIDlet needs a context for this thread; tests that end the app check that
    // getMIDletContext then returns null.
    MIDletBridge.setThreadMIDletContext(new MIDletContext());
    this.dart = new Dart();
    MIDletBridge.setCurrentMIDlet(this.dart);
    // The player is static, so it would otherwise carry over from an earlier test and make the
    // music checks pass without cause.
    DartCanvas.musicPlayer = null;
    this.screen = Image.createImage(240, 320).getGraphics();
  }

  // A new canvas handed to the MIDlet (a restart over the same record store)
  private void join() throws Exception
  {
    this.canvas = new DartCanvas(this.dart);
    // Set as startApp would set it, but the canvas's own thread is never started, so only step
    // advances the game.
    gameCanvas().set(this.dart, this.canvas);
  }

  private static Field gameCanvas() throws Exception
  {
    Field field = Dart.class.getDeclaredField("gameCanvas");
    field.setAccessible(true);
    return field;
  }

  private void step(int count) throws Exception
  {
    Method tickFlash = DartCanvas.class.getDeclaredMethod("tickFlash");
    tickFlash.setAccessible(true);
    for (int i = 0; i < count; i++) {
      tickFlash.invoke(this.canvas);
      this.canvas.paint(this.screen);
    }
  }

  private void press(int keyCode) throws Exception
  {
    this.canvas.keyPressed(keyCode);
    this.canvas.keyReleased(keyCode);
    // One step after each press and release means a chain of presses spans exactly as many loop
    // steps as keys.
    step(1);
  }

  private int key(int gameAction)
  {
    // Codes come from the canvas, so game actions match the emulated device's key mapping.
    return this.canvas.getKeyCode(gameAction);
  }

  // Moves down the current menu, then FIRE
  private void choose(int downs) throws Exception
  {
    for (int i = 0; i < downs; i++)
      press(key(Canvas.DOWN));
    press(key(Canvas.FIRE));
  }

  // A new canvas through the splash and the language menu, into the main menu
  private void toMainMenu(int language) throws Exception
  {
    join();
    // After 35 steps the splash is still shown (state 13); the 36th reaches the language menu
    // (state 5), where row 0 is English and row 1 Turkish.
    step(36);
    choose(language);
  }

  // New Game (or MultiPlayer), a game variant and a difficulty row, past the LEVEL popup
  private void newGame(int players, int variant, int difficultyDowns) throws Exception
  {
    toMainMenu(0);
    choose(players);
    choose(variant);
    choose(difficultyDowns);
    // The press inside choose already took one step, so 99 more make the 100 after which the LEVEL
    // popup's timer is -1; multiplayer has no popup.
    step(players == 0 ? 99 : 0);
  }

  // Stops both markers at board point (x, y), y upwards, moving by speed from 0; then the dart flies
  private void throwAt(int x, int y, int speed) throws Exception
  {
    // The press adds one step, so the marker stops after x / speed steps: for x = 90 at speed 3,
    // 29 + 1 = 30 steps reach 30 * 3 = 90. The vertical marker counts from the top, so it needs
    // (180 - y) / speed steps; 12 more let the dart land.
    step(x / speed - 1);
    press(key(Canvas.FIRE));
    step((180 - y) / speed - 1);
    press(key(Canvas.FIRE));
    step(12);
  }

  private static String record(String name) throws Exception
  {
    // false means the store is not created, so this fails if the game never wrote it; record 1 is
    // read as one UTF string.
    RecordStore store = RecordStore.openRecordStore(name, false);
    String value = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
    store.closeRecordStore();
    return value;
  }

  @Test
  public void withoutKeyTheLicenceCheckClosesTheGame() throws Exception
  {
    // The exception that may end startApp while the game closes is caught, so the assertion below
    // still runs.
    try {
      this.dart.startApp();
    } catch (RuntimeException closed) {
    }
    assertNull(MIDletBridge.getMIDletContext(this.dart));
    ((DartCanvas) gameCanvas().get(this.dart)).stop();
  }

  @Test
  public void splashShowsThreeLogosThenTheLanguageMenuWithMusic() throws Exception
  {
    join();
    step(35);
    // Still on the splash after 35 steps; the 36th reaches the language menu, which starts the
    // music.
    assertEquals(13, this.canvas.state);
    step(1);
    assertEquals(5, this.canvas.state);
    assertNotNull(DartCanvas.musicPlayer);
  }

  @Test
  public void turkishFillsTheMenus() throws Exception
  {
    toMainMenu(1);
    assertEquals(1, this.canvas.language);
    choose(1);
    assertEquals("Oyuncu1", this.canvas.playerOne.label);
  }

  @Test
  public void newGameAgainstSamyOpensWithTheLevelPopup() throws Exception
  {
    toMainMenu(0);
    choose(0);
    choose(0);
    // New Game, variant 0, then one row down on difficulty; a new game enters state 8 with the
    // popup timer at 0.
    choose(1);
    assertEquals(8, this.canvas.state);
    assertEquals("SAMY", this.canvas.playerTwo.label);
    assertEquals(301, this.canvas.playerOne.score);
    assertEquals(0, this.canvas.dialogTimer);
    step(100);
    assertEquals(-1, this.canvas.dialogTimer);
  }

  @Test
  public void aimedDartScoresAndPassesTheTurn() throws Exception
  {
    // Two rows down gives marker speed 3; the bull's 50 counts down from 301 to 251.
    newGame(0, 0, 2);
    throwAt(90, 90, 3);
    assertEquals(251, this.canvas.playerOne.score);
    assertEquals(this.canvas.playerTwo, this.canvas.currentPlayer);
  }

  @Test
  public void bustKeepsTheScore() throws Exception
  {
    newGame(0, 0, 0);
    this.canvas.playerOne.score = 30;
    // 50 would take 30 below zero, so the throw is void and the turn still passes.
    throwAt(90, 90, 1);
    assertEquals(30, this.canvas.playerOne.score);
    assertEquals(this.canvas.playerTwo, this.canvas.currentPlayer);
  }

  @Test
  public void classicAddsTheScoreAndATwelveWins() throws Exception
  {
    // The difficulty menu opens on the variant's row: Normal
    newGame(0, 1, 0);
    this.canvas.playerOne.score = 30;
    // In this variant the bull's 12 is added: 30 + 12 = 42 wins, and 71 steps later the win screen
    // (state 10) shows level 2.
    throwAt(90, 90, 2);
    assertEquals(42, this.canvas.playerOne.score);
    step(71);
    assertEquals(10, this.canvas.state);
    assertEquals(2, this.canvas.level);
  }

  @Test
  public void samyThrowsAndTheTurnComesBack() throws Exception
  {
    newGame(0, 0, 0);
    throwAt(90, 90, 1);
    // 140 steps of waiting before Samy throws, then 12 for his dart's flight.
    step(140 + 12);
    assertEquals(1, this.canvas.playerTwo.throwCount);
    assertEquals(this.canvas.playerOne, this.canvas.currentPlayer);
    assertEquals(8, this.canvas.state);
  }

  @Test
  public void beatingSamyRaisesTheLevelUntilTheFinish() throws Exception
  {
    newGame(0, 0, 0);
    this.canvas.level = 4;
    this.canvas.playerOne.score = 50;
    throwAt(90, 90, 1);
    step(71);
    assertEquals(10, this.canvas.state);
    assertNotNull(this.canvas.scenePicture);
    // The win at level 4 saves level 5, variant 0, mode 1 and a CONTINUE flag, all as strings.
    assertEquals(Arrays.asList("5", "0", "1", "1"),
        Arrays.asList(record("level"), record("gamevers"), record("mode"), record("continue")));
    press(SOFT_RIGHT);
    assertEquals(8, this.canvas.state);
    assertEquals(301, this.canvas.playerOne.score);

    // The last level, resumed through CONTINUE
    toMainMenu(0);
    // With the flag set, row 0 of the main menu is CONTINUE.
    choose(0);
    step(99);
    this.canvas.playerOne.score = 50;
    throwAt(90, 90, 1);
    step(71);
    // Winning at level 5 ends the run; going back clears the flag, resets the level to 1 and puts
    // New Game first again.
    assertTrue(this.canvas.finished);
    press(SOFT_RIGHT);
    assertEquals(5, this.canvas.state);
    assertEquals(1, this.canvas.level);
    assertEquals("0", record("continue"));
    Field items = DartCanvas.class.getDeclaredField("mainMenuItems");
    items.setAccessible(true);
    assertEquals("New Game", ((Vector) items.get(this.canvas)).firstElement());
  }

  @Test
  public void continueReloadsLevelVariantAndSpeed() throws Exception
  {
    newGame(0, 1, 0);
    this.canvas.playerOne.score = 91;
    throwAt(90, 70, 2);
    step(71);
    assertEquals(10, this.canvas.state);

    toMainMenu(0);
    choose(0);
    assertEquals(2, this.canvas.level);
    assertEquals(1, this.canvas.variant);
    step(99);
    throwAt(90, 90, 2);
    // The bull gives 12 only if the reloaded speed 2 holds and the new level starts the sum at 0.
    assertEquals(12, this.canvas.playerOne.score);
  }

  @Test
  public void multiplayerWinnerThenThePauseMenu() throws Exception
  {
    newGame(1, 0, 0);
    throwAt(90, 90, 1);
    assertEquals(this.canvas.playerTwo, this.canvas.currentPlayer);
    // The same 140-step wait as before Samy's throw.
    step(140);
    this.canvas.playerTwo.score = 50;
    throwAt(90, 90, 1);
    step(71);
    assertEquals(10, this.canvas.state);
    press(SOFT_RIGHT);
    // In multiplayer, leaving the win screen opens the pause menu (state 7) with the winner still
    // current.
    assertEquals(7, this.canvas.state);
    assertEquals("Player2", this.canvas.currentPlayer.label);
  }

  @Test
  public void pauseMenuContinuesSetsSoundAndLeavesForTheMainMenu() throws Exception
  {
    newGame(0, 0, 0);
    this.canvas.playerOne.score = 100;
    step(1);
    press(SOFT_RIGHT);
    assertEquals(7, this.canvas.state);
    press(key(Canvas.FIRE));
    assertEquals(8, this.canvas.state);
    press(SOFT_RIGHT);
    // Row 2 sets sound and saves "2"; UP then FIRE takes the row above, which leaves for the main
    // menu and resets the score.
    choose(2);
    assertEquals("2", record("sound"));
    press(key(Canvas.UP));
    press(key(Canvas.FIRE));
    assertEquals(5, this.canvas.state);
    assertEquals(301, this.canvas.playerOne.score);
  }

  @Test
  public void soundRowSetsTheLevelAndIsReadBackAtStart() throws Exception
  {
    toMainMenu(0);
    choose(4);
    assertEquals(Player.STARTED, DartCanvas.musicPlayer.getState());
    press(key(Canvas.FIRE));
    press(key(Canvas.FIRE));
    // Two presses on the sound row leave the player prefetched but not started; the next canvas
    // reads the saved setting back as 0.
    assertEquals(Player.PREFETCHED, DartCanvas.musicPlayer.getState());
    join();
    assertEquals(0, this.canvas.soundSetting);
  }

  @Test
  public void aboutAndHelpPageAndReturn() throws Exception
  {
    toMainMenu(0);
    choose(2);
    assertEquals(9, this.canvas.state);
    press(key(Canvas.DOWN));
    press(key(Canvas.UP));
    press(key(Canvas.FIRE));
    assertEquals(5, this.canvas.state);
    choose(1);
    assertEquals(12, this.canvas.state);
    press(key(Canvas.RIGHT));
    assertEquals(0, this.canvas.maxHelpPage);
    press(SOFT_RIGHT);
    assertEquals(5, this.canvas.state);
  }

  @Test
  public void exitRowDestroysTheApp() throws Exception
  {
    toMainMenu(0);
    // A placeholder thread, so the exit path has one to clear.
    this.canvas.thread = new Thread();
    choose(5);
    assertNull(this.canvas.thread);
    assertNull(MIDletBridge.getMIDletContext(this.dart));
  }
}
