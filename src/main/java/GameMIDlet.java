/*
 * Runs a start-up sequence of language choice, sound prompt and title, then a main loop that
 * drives whichever GameView the stored screen number selects. startApp starts one thread that runs
 * run(); the thread's loop measures smoothed frame time, calls the screen's enter, update and
 * paint hooks, and returns to the start-up state machine while startingUp is set. Commands and key
 * presses from the canvas either go to the current screen or are buffered for the start-up steps.
 * Leaving the loop saves setting 2 to the "settings" record, then calls onStop, onDestroy and
 * releases images.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMIDlet extends MIDlet implements Runnable, GameView {
   /**
    * Sum of the uncapped frame deltas since the last resetFrameTiming, passed to update as its
    * second argument.
    */
   private int elapsedTime = -1;
   private long lastTime = -1L;
   private int sampleIndex = -1;
   /**
    * Ring of the last eight capped deltas; smoothedTime holds their sum, so each frame costs one
    * subtraction and one addition.
    */
   private int[] frameTimes;
   private int smoothedTime = -1;
   private GameView currentScreen;
   protected SoftkeyCanvas canvas;
   protected MidiPlayer audio;
   protected PageScreen menu;
   protected Emitter scoreCard;
   protected boolean exitRequested;
   private boolean started;
   private boolean destroyRequested;
   private boolean paused;
   private boolean cleanedUp;
   private boolean repainting;
   /**
    * Set only while repaintNow runs; paintGame draws nothing when it is false.
    */
   public boolean painting;
   private boolean languageSaved = true;
   private boolean startingUp;
   /**
    * Start-up step: -1 not begun, 1 language list, 2 sound prompt, 3 title; set back to -1 when
    * start-up ends.
    */
   public int state = -1;
   /**
    * Command received during start-up, kept until updateStartUp consumes it on the game thread.
    */
   private Command pendingCommand;
   private boolean soundPromptBuilt;
   private Command leftCommand;
   private Command rightCommand;
   private int languageCount;
   String[] selectLabels;
   private boolean languageListBuilt;
   private Thread gameThread;
   public static int screenWidth;
   public static int screenHeight;
   private static GameMIDlet instance;

   /**
    * Each step runs inside one catch of Throwable, so a failure part way through leaves every
    * later field unset, with no error raised.
    */
   public GameMIDlet() {
      instance = this;

      try {
         this.frameTimes = new int[8];
         this.resetFrameTiming();
         this.canvas = Factories.createCanvas();
         screenWidth = this.canvas.getWidth();
         screenHeight = this.canvas.getHeight();
         this.audio = Factories.createMidiPlayer();
         this.menu = new PageScreen(this.canvas);
         // A missing record leaves languageSaved false, which makes start-up show the language
         // list.
         DataInputStream settingsIn = RecordStorage.openReader("settings");
         if (settingsIn != null) {
            RecordStorage.setSetting(2, settingsIn.readInt());
            settingsIn.close();
         } else {
            this.languageSaved = false;
         }

         RecordStorage.flushAndClose();
         ImageLoader.load();
         if (ImageLoader.getLanguageNames().length == 1) {
            RecordStorage.setEntryState(2, 1);
         }

         ListMenu.setTitle(this.menu.getHeader());
         RecordStorage.setEntryState(4, 1);
         this.scoreCard = Factories.createEmitter();
         this.scoreCard.init(this, this.menu, this.canvas);
      } catch (Throwable e) {
      }

   }

   public static final GameMIDlet getInstance() {
      return instance;
   }

   /**
    * The flag makes a second call do nothing, so images are released at most once.
    */
   private void cleanup() {
      if (!this.cleanedUp) {
         ImageLoader.release();
         this.cleanedUp = true;
      }

   }

   /**
    * The first call starts the game thread; later calls, after a pause, only resume.
    */
   protected final void startApp() {
      try {
         if (this.started) {
            this.resume();
         } else {
            this.startingUp = true;
            this.onStart();
            this.canvas.setMidlet(this);
            this.canvas.setActive(true);
            this.gameThread = new Thread(this);
            this.gameThread.start();
            this.started = true;
         }
      } catch (Throwable e) {
      }

   }

   /**
    * The game thread keeps yielding while paused but skips updates and painting.
    */
   protected final void pauseApp() {
      try {
         this.audio.stop();
         this.paused = true;
         this.onPause();
      } catch (Throwable e) {
      }

   }

   /**
    * Resetting lastTime keeps the time spent paused out of the next frame delta.
    */
   protected final void resume() {
      try {
         RecordStorage.dirty = true;
         this.lastTime = System.currentTimeMillis();
         this.paused = false;
         if (this.state != -1) {
            ListMenu.moveCursor(0);
         }
      } catch (Throwable e) {
      }

   }

   /**
    * Joining waits until run has saved settings and cleaned up; destroyRequested then stops run
    * from calling notifyDestroyed as well.
    */
   protected final void destroyApp(boolean unconditional) {
      try {
         this.destroyRequested = true;
         this.exitRequested = true;
         if (this.gameThread != null) {
            this.gameThread.join();
            this.gameThread = null;
         }
      } catch (Throwable e) {
      }

   }

   /**
    * Each pass gets one smoothed frame time, and the screen is asked twice whether it is active so
    * that a switch made inside enter is seen in the same pass.
    */
   public final void run() {
      try {
         while(!this.exitRequested) {
            if (!this.paused) {
               int frameTime = this.computeFrameTime();
               this.currentScreen = this.getActiveScreen();
               if (this.currentScreen != null) {
                  this.currentScreen.enter();
                  // enter may have changed the stored screen number; the new screen gets leave()
                  // and timing restarts so the switch does not count as a long frame.
                  GameView nextScreen = this.getActiveScreen();
                  if (this.currentScreen != nextScreen) {
                     if (nextScreen != null) {
                        nextScreen.leave();
                        this.resetFrameTiming();
                     }

                     this.currentScreen = nextScreen;
                  } else if (this.currentScreen == this.menu) {
                     this.onUpdate();
                  }

                  // enter or onUpdate may have requested exit or a pause, so update and repaint
                  // are skipped in that case.
                  if (!this.exitRequested && !this.paused) {
                     this.currentScreen.update(frameTime, this.elapsedTime);
                     this.repaintNow();
                  }
               } else if (this.startingUp) {
                  boolean needsRepaint = this.updateStartUp(frameTime, this.elapsedTime);
                  if (!this.exitRequested && !this.paused && needsRepaint) {
                     this.repaintNow();
                  }
               }
            }

            try {
               Thread.yield();
            } catch (Exception e) {
            }
         }

         // Only reached once exitRequested is set, either by destroyApp or by screen number 4.
         if (this.exitRequested) {
            this.audio.stop();
            DataOutputStream settingsOut = RecordStorage.openWriter("settings");
            settingsOut.writeInt(RecordStorage.getSetting(2));
            settingsOut.close();
            RecordStorage.flushAndClose();
            this.onStop();
            this.onDestroy();
            this.cleanup();
            if (!this.destroyRequested) {
               this.notifyDestroyed();
            }
         }
      } catch (Throwable e) {
      }

   }

   /**
    * serviceRepaints blocks until the paint has run, so painting stays true exactly for repaints
    * started here.
    */
   public final void repaintNow() {
      this.painting = true;
      this.canvas.repaint();
      this.canvas.serviceRepaints();
      this.painting = false;
   }

   /**
    * repainting is passed to the screen's paint as its second argument.
    */
   public final void requestRepaint() {
      this.repainting = true;
      this.repaintNow();
      this.repainting = false;
   }

   public final void paintGame(Graphics graphics) {
      if (this.painting) {
         if (this.currentScreen != null) {
            // The overlay is drawn first, so the screen paints on top of it; it is never drawn
            // while this object is itself the screen.
            if (this.currentScreen != this && RecordStorage.dirty) {
               this.paintOverlay(graphics);
            }

            this.currentScreen.paint(graphics, this.repainting);
         } else if (this.startingUp) {
            this.paintState(graphics);
         }

      }
   }

   public final void onKeyPressed(int keyCode) {
      int gameAction = 0;

      try {
         // getGameAction can throw for keys it does not map; gameAction then stays 0.
         gameAction = this.canvas.getGameAction(keyCode);
      } catch (Exception e) {
      }

      if (this.currentScreen != null) {
         this.currentScreen.handleKey(keyCode, gameAction);
      } else if (this.startingUp) {
         this.handleStartUpKey(keyCode, gameAction);
      }

   }

   public final void onKeyRepeated(int keyCode) {
      if (this.currentScreen != null) {
         this.canvas.getGameAction(keyCode);
      }

   }

   public final void onKeyReleased(int keyCode) {
      if (this.currentScreen != null) {
         this.currentScreen.releaseKey(keyCode, this.canvas.getGameAction(keyCode));
      }

   }

   public final void onCommand(Command command) {
      if (this.currentScreen != null) {
         this.currentScreen.command(command);
      } else if (this.startingUp) {
         this.pendingCommand = command;
         // In the title step the command is also fed to handleKey as a fire press on key 5.
         if (this.state == 3) {
            // forward as a fire key press while the game is running
            this.handleStartUpKey(Canvas.KEY_NUM5, Canvas.FIRE);
         }
      }

   }

   protected abstract void onPause();

   protected abstract void onDestroy();

   protected abstract void onStart();

   protected abstract void onStop();

   protected abstract void onStartUp();

   protected abstract void onStartUpEnd();

   protected abstract boolean updateTitle(int frameTime, int elapsedTime);

   protected abstract void paintTitle(Graphics graphics);

   protected abstract void paintOverlay(Graphics graphics);

   protected abstract void onUpdate();

   public abstract int[][] getLevelData();

   public abstract String getText(int first, int second, int third);

   public abstract void handleKey(int keyCode, int gameAction);

   private void onEnterState() {
      this.onStartUp();
   }

   private void onExitState() {
      this.onStartUpEnd();
   }

   /**
    * Only steps 1 and 3 react to keys; fire in step 1 does not confirm directly but buffers
    * leftCommand for updateStartUp.
    */
   private void handleStartUpKey(int keyCode, int gameAction) {
      switch(this.state) {
      case -1:
      case 0:
      case 2:
      default:
         break;
      case 1:
         // Down, by key 8 or game action, is tested first and moves only while the index is below
         // languageCount - 1.
         if (keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN) {
            if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
               if (RecordStorage.index > 0) {
                  --RecordStorage.index;
                  ListMenu.moveCursor(-1);
                  this.canvas.removeSoftKey(this.leftCommand);
                  // The left soft key is rebuilt so its label is the highlighted language's own
                  // word for selecting.
                  this.leftCommand = new Command(this.selectLabels[RecordStorage.index], Command.OK, 1);
                  this.canvas.setSoftKey(this.leftCommand, null);
               }
            } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
               this.pendingCommand = this.leftCommand;
            }
         } else if (RecordStorage.index < this.languageCount - 1) {
            ++RecordStorage.index;
            ListMenu.moveCursor(1);
            this.canvas.removeSoftKey(this.leftCommand);
            this.leftCommand = new Command(this.selectLabels[RecordStorage.index], Command.OK, 1);
            this.canvas.setSoftKey(this.leftCommand, null);
         }
         break;
      case 3:
         this.handleKey(keyCode, gameAction);
      }

   }

   /**
    * Returns whether the frame needs a repaint; every step returns true except the title step on
    * its last frame.
    */
   private boolean updateStartUp(int frameTime, int elapsed) {
      boolean result = true;
      ListMenu.moveCursor(0);
      switch(this.state) {
      // Recursion runs step 1 in the same frame.
      case -1:
         this.onEnterState();
         this.state = 1;
         return this.updateStartUp(frameTime, elapsed);
      case 1:
         // A language already read from the settings record skips the list.
         if (this.languageSaved) {
            this.state = 2;
            return result;
         }

         if (!this.languageListBuilt) {
            String[] languageNames = ImageLoader.getLanguageNames();
            this.languageCount = languageNames.length;
            this.selectLabels = new String[this.languageCount];

            for(int index = 0; index < this.languageCount; ++index) {
               // Each label is read after switching to that language, so every entry shows its own
               // text; the active language stays the last one until confirmation selects the
               // chosen index.
               ImageLoader.selectLanguage(index);
               this.selectLabels[index] = ImageLoader.loadText(11);
            }

            ListMenu.setItems(languageNames.length, null, "", 1, 0, 0, screenWidth, screenHeight, null);

            for(int index = 0; index < languageNames.length; ++index) {
               ListMenu.addItem(index, null, languageNames[index], 0);
            }

            // -1 means no locale match, so the first entry is used.
            RecordStorage.index = ImageLoader.getLocaleLanguage();
            if (RecordStorage.index == -1) {
               RecordStorage.index = 0;
            }

            this.leftCommand = new Command(this.selectLabels[RecordStorage.index], Command.OK, 1);
            this.canvas.setSoftKey(this.leftCommand, null);
            ListMenu.moveCursor(0);
            this.languageListBuilt = true;
            return result;
         }

         // A pending command other than leftCommand is discarded and the list stays.
         if (this.pendingCommand != null) {
            if (this.pendingCommand == this.leftCommand) {
               ListMenu.flush();
               this.canvas.removeSoftKey(this.leftCommand);
               this.leftCommand = null;
               ImageLoader.selectLanguage(RecordStorage.index);
               RecordStorage.setSetting(2, RecordStorage.index);
               this.state = 2;
            }

            this.pendingCommand = null;
            return result;
         }
         break;
      case 2:
         // The first pass only builds the prompt and soft keys; the answer arrives on a later pass
         // through pendingCommand.
         if (!this.soundPromptBuilt) {
            this.leftCommand = new Command(ImageLoader.loadText(15), Command.OK, 1);
            this.rightCommand = new Command(ImageLoader.loadText(16), Command.CANCEL, 1);
            this.canvas.setSoftKey(this.leftCommand, null);
            this.canvas.setSoftKey(this.rightCommand, null);
            ListMenu.setItems(ImageLoader.loadImage(15), "", 1, 0, 0, screenWidth, screenHeight, null);
            ListMenu.setTitle(ImageLoader.loadText(10));
            this.soundPromptBuilt = true;
            return result;
         }

         // Left stores 0 and right stores 1 in setting 3; any pending command, matched or not,
         // closes the prompt and moves on to the title.
         if (this.pendingCommand != null) {
            if (this.pendingCommand == this.leftCommand) {
               RecordStorage.setSetting(3, 0);
               if (this.audio != null) {
                  this.audio.setEnabled(true);
               }
            } else if (this.pendingCommand == this.rightCommand) {
               RecordStorage.setSetting(3, 1);
               if (this.audio != null) {
                  this.audio.setEnabled(false);
               }
            }

            ListMenu.flush();
            this.canvas.removeSoftKey(this.leftCommand);
            this.canvas.removeSoftKey(this.rightCommand);
            this.leftCommand = null;
            this.rightCommand = null;
            this.state = 3;
            return result;
         }
         break;
      // When updateTitle returns false start-up ends and screen 0 is stored, so the next
      // getActiveScreen returns the menu.
      case 3:
         if (!this.updateTitle(frameTime, elapsed)) {
            this.onExitState();
            this.state = -1;
            this.startingUp = false;
            result = false;
            RecordStorage.setScreen(0);
         }
      }

      return result;
   }

   /**
    * Steps 1 and 2 share ListMenu drawing; other values draw nothing.
    */
   private void paintState(Graphics graphics) {
      switch(this.state) {
      case 0:
         return;
      case 1:
      case 2:
         ListMenu.paint(graphics);
         return;
      case 3:
         this.paintTitle(graphics);
         return;
      default:
         return;
      }
   }

   protected final void resetFrameTiming() {
      this.elapsedTime = 0;
      this.lastTime = System.currentTimeMillis();
      this.sampleIndex = 0;

      for(int index = 0; index < 8; ++index) {
         this.frameTimes[index] = 40;
      }

      // Eight slots of 40 sum to 320, so the first average is 40.
      this.smoothedTime = 320;
   }

   // average of the last 8 frame durations, each capped at 500 ms
   private int computeFrameTime() {
      // elapsedTime takes the raw delta before the cap is applied.
      long now = System.currentTimeMillis();
      int delta = (int)(now - this.lastTime);
      this.elapsedTime += delta;
      this.lastTime = now;
      if (delta > 500) {
         delta = 500;
      }

      this.smoothedTime -= this.frameTimes[this.sampleIndex];
      this.smoothedTime += delta;
      this.frameTimes[this.sampleIndex] = delta;
      // Addition binds tighter than &, so the index runs 0 to 7 and wraps.
      this.sampleIndex = this.sampleIndex + 1 & 7;
      // Example from a reset: one 1200 ms frame is capped to 500, the sum becomes 320 - 40 + 500 =
      // 780, and 780 >> 3 gives 97.
      return this.smoothedTime >> 3;
   }

   /**
    * Returns null during start-up; otherwise screen numbers map 0 to the menu, 1 to this object, 2
    * to scoreCard, and 3 or unknown values keep the current screen.
    */
   private GameView getActiveScreen() {
      if (this.startingUp) {
         return null;
      } else {
         switch(RecordStorage.getScreen()) {
         case 0:
            return this.menu;
         case 1:
            return this;
         case 2:
            return this.scoreCard;
         case 3:
            return this.currentScreen;
         case 4:
            // Returning null makes run skip the screen and leave its loop.
            this.exitRequested = true;
            return null;
         default:
            return this.currentScreen;
         }
      }
   }
}
