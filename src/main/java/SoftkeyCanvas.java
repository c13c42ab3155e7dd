/*
 * A full-screen canvas that forwards painting and key input to a GameMIDlet and overlays a left
 * and a right soft-key label or icon on the game. paint lets the midlet draw the frame, then draws
 * the soft keys clipped to a strip at the bottom of the screen. Key codes -6 and -7 fire the left
 * or right Command through onCommand on press only, while all other keys go to the midlet's key
 * handlers. setActive works with the suspended and resumeFlag fields to stop hideNotify and
 * showNotify from pausing or resuming the midlet when the canvas is shown or hidden on purpose.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftkeyCanvas extends FullCanvas {
   protected GameMIDlet midlet = null;
   /**
    * Set by setActive(true) so that the next showNotify clears it and skips calling resume.
    */
   private boolean resumeFlag = false;
   /**
    * Set by setActive(false); while it is true, hideNotify does not call pauseApp.
    */
   private boolean suspended = false;
   private Command leftSoftKey = null;
   private Command rightSoftKey = null;
   private Image leftIcon = null;
   private Image rightIcon = null;
   /**
    * Proportional face (32), bold style (1), small size (8).
    */
   private Font labelFont = Font.getFont(32, 1, 8);

   public final void setMidlet(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   public final void paint(Graphics graphics) {
      try {
         // the host hands the same Graphics to each paint: undo paintSoftKeys' clip
         graphics.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
         this.midlet.paintGame(graphics);
         this.paintSoftKeys(graphics);
      } catch (Throwable e) {
      }

   }

   protected final void keyPressed(int keyCode) {
      try {
         // -6 is treated as the left soft key and -7 as the right one; a press with no command on
         // that side does nothing.
         if (keyCode == -6) {
            if (this.leftSoftKey != null) {
               this.midlet.onCommand(this.leftSoftKey);
            }
         } else if (keyCode == -7) {
            if (this.rightSoftKey != null) {
               this.midlet.onCommand(this.rightSoftKey);
            }
         } else {
            this.midlet.onKeyPressed(keyCode);
         }
      } catch (Throwable e) {
      }

   }

   protected final void keyRepeated(int keyCode) {
      try {
         // Soft keys act only on press, so their repeats and releases are dropped rather than
         // passed on as game keys.
         if (keyCode != -6 && keyCode != -7) {
            this.midlet.onKeyRepeated(keyCode);
         }
      } catch (Throwable e) {
      }

   }

   protected final void keyReleased(int keyCode) {
      try {
         if (keyCode != -6 && keyCode != -7) {
            this.midlet.onKeyReleased(keyCode);
         }
      } catch (Throwable e) {
      }

   }

   protected final void hideNotify() {
      try {
         if (!this.suspended) {
            this.midlet.pauseApp();
         }
      } catch (Throwable e) {
      }

   }

   protected final void showNotify() {
      try {
         if (this.resumeFlag) {
            this.resumeFlag = false;
         } else {
            // Any show not flagged by setActive, for example a return after another screen covered
            // the canvas, resumes the midlet.
            this.midlet.resume();
         }
      } catch (Throwable e) {
      }

   }

   public final void setActive(boolean active) {
      if (active) {
         this.suspended = false;
         this.resumeFlag = true;
         Display.getDisplay(this.midlet).setCurrent(this);
      } else {
         this.suspended = true;
      }

   }

   public final void setSoftKey(Command command, Image icon) {
      // SCREEN, OK, HELP and ITEM commands go to the left key; BACK, CANCEL, STOP and EXIT go to
      // the right key. A new command replaces whatever was on that side, and other types are
      // ignored.
      switch(command.getCommandType()) {
      case 1:
      case 4:
      case 5:
      case 8:
         this.leftSoftKey = command;
         this.leftIcon = icon;
         return;
      case 2:
      case 3:
      case 6:
      case 7:
         this.rightSoftKey = command;
         this.rightIcon = icon;
      default:
      }
   }

   public final void removeSoftKey(Command command) {
      // Clears the side by the command's type, not by identity, so it removes whichever command
      // currently holds that side.
      switch(command.getCommandType()) {
      case 1:
      case 4:
      case 5:
      case 8:
         this.leftSoftKey = null;
         this.leftIcon = null;
         return;
      case 2:
      case 3:
      case 6:
      case 7:
         this.rightSoftKey = null;
         this.rightIcon = null;
      default:
      }
   }

   // soft key labels are drawn with a black outline behind white text
   private void paintSoftKeys(Graphics graphics) {
      int baseline = GameMIDlet.screenHeight - 2;
      // The strip is the font height plus 6 pixels; for example, a 12-pixel font clips the bottom
      // 18 rows.
      graphics.setClip(0, GameMIDlet.screenHeight - (this.labelFont.getHeight() + 2 + 4), GameMIDlet.screenWidth, this.labelFont.getHeight() + 2 + 4);
      graphics.setFont(this.labelFont);
      int labelX;
      int labelY;
      if (this.leftSoftKey != null) {
         if (this.leftIcon != null) {
            // Anchor 36 is BOTTOM|LEFT, so the icon sits 2 pixels in from the left with its bottom
            // on the baseline.
            graphics.drawImage(this.leftIcon, 2, baseline, 36);
         } else {
            // Black copies offset one pixel left, up, right and down around (3, labelY) form the
            // outline before the white text goes in the centre.
            labelY = baseline - 1;
            graphics.setColor(0);
            graphics.drawString(this.leftSoftKey.getLabel(), 2, labelY, 36);
            graphics.drawString(this.leftSoftKey.getLabel(), 3, labelY - 1, 36);
            graphics.drawString(this.leftSoftKey.getLabel(), 4, labelY, 36);
            graphics.drawString(this.leftSoftKey.getLabel(), 3, labelY + 1, 36);
            graphics.setColor(16777215);
            graphics.drawString(this.leftSoftKey.getLabel(), 3, labelY, 36);
         }
      }

      if (this.rightSoftKey != null) {
         if (this.rightIcon != null) {
            // Anchor 40 is BOTTOM|RIGHT, so the right icon and label grow leftward from the
            // screen's right edge.
            graphics.drawImage(this.rightIcon, GameMIDlet.screenWidth - 2, baseline, 40);
         } else {
            labelX = GameMIDlet.screenWidth - 3;
            labelY = baseline - 1;
            graphics.setColor(0);
            graphics.drawString(this.rightSoftKey.getLabel(), labelX - 1, labelY, 40);
            graphics.drawString(this.rightSoftKey.getLabel(), labelX, labelY - 1, 40);
            graphics.drawString(this.rightSoftKey.getLabel(), labelX + 1, labelY, 40);
            graphics.drawString(this.rightSoftKey.getLabel(), labelX, labelY + 1, 40);
            graphics.setColor(16777215);
            graphics.drawString(this.rightSoftKey.getLabel(), labelX, labelY, 40);
         }
      }

   }
}
