import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that the game loop runs: enter() every frame, leave() when it
 * becomes current, then update() and paint(); keys and commands go to it.
 */
public interface GameView {
   void enter();

   void leave();

   void update(int frameTime, int elapsed);

   void paint(Graphics graphics, boolean repainting);

   void handleKey(int keyCode, int gameAction);

   void releaseKey(int keyCode, int gameAction);

   void command(Command command);
}
