import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The game's mouse input. Renderer registers two instances, so it keeps no state of its own: a
 * press on the menu starts a game, a press or drag during a game sends the monk to the pointer.
 */
public class MouseGubbins extends MouseAdapter {
	// main adds the monk first, so it has key 0.
	static final int MONK = 0;

	public void mousePressed(MouseEvent e) {
		if("menu".equals(MainShooey.state)) {
			MainShooey.state = "startgame";
			return;
		}
		mouseDragged(e);
	}

	public void mouseDragged(MouseEvent e) {
		if(!"gamestarted".equals(MainShooey.state)) {
			return;
		}
		// Each frame is stretched to the canvas, so the point is taken back to the game size.
		double x = e.getX()*MainShooey.size.x/e.getComponent().getWidth();
		double y = e.getY()*MainShooey.size.y/e.getComponent().getHeight();
		GameState.addField(MONK, GameState.TARGET, new MyXY(x,y));
	}
}
