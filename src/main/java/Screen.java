/*
 * Contract the game loop drives each frame: beginFrame, then update, with init when a screen
 * becomes active.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface Screen
{
    void beginFrame();

    void init();

    void update(int tick, long now);

    void render(Graphics graphics, boolean input);

    void handleCommand(Command command);
}
