/*
 * Composes each frame off-screen and flips it onto the window through a two-buffer strategy.
 * trialDraw copies the shared bg image, then draws each live GameState object at its location
 * minus its picture's anchor offset, in the order getIDsByY gives. It then lays a faint orange
 * tint over everything. init must run once the canvas is shown and before any trialDraw, since it
 * supplies the strategy.
 */
import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.util.Iterator;

public class Renderer extends Canvas {
	/**
	 * Off-screen frame at the game's native size, scaled to the canvas when shown.
	 */
	BufferedImage fullRender = new BufferedImage((int)MainShooey.size.x, (int)MainShooey.size.y, BufferedImage.TYPE_INT_RGB);
	BufferStrategy strategy;
	Color orange = Color.orange; 
			
	
	public Renderer() {
		setBackground(Color.gray);
		
		addMouseListener(new MouseGubbins());
		addMouseMotionListener(new MouseGubbins());
	}
	
	public void init() {
		createBufferStrategy(2);
		strategy = getBufferStrategy();
	}
	
	public void trialDraw() {
		Graphics2D g = (Graphics2D)fullRender.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g.drawImage(GraphicStore.pictures.get("bg"), 0, 0, this);
		
		g.setColor(Color.red);
		Iterator<Integer> zSortedKeys = GameState.getIDsByY().iterator();
		while(zSortedKeys.hasNext()) {
			int keyPos = zSortedKeys.next();
			MyBoolean deadOrAlive = GameState.getAsMyBoolean(keyPos, GameState.DEAD);
			if(deadOrAlive!=null && deadOrAlive.val) continue;
			
			String type = GameState.getAsString(keyPos, GameState.TYPE);
			String pictureToUse = GraphicStore.getPictureToUse(type, keyPos);
			
			MyXY position = GameState.getAsMyXY(keyPos,GameState.LOCATION);
			
			// A missing offset is printed and treated as zero so drawing goes on.
			Point offset = GraphicStore.pictureOffsets.get(pictureToUse);
			if(offset==null) {
				System.out.println(pictureToUse);
				offset = new Point(0,0);
			}
			int posX = (int)(position.x-offset.x);
			int posY = (int)(position.y-offset.y);
			g.drawImage(GraphicStore.getPicture(pictureToUse), posX, posY, this);
		}

		g.setColor(orange);
		// Orange at 6% opacity over the whole frame.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.06f));
		g.fillRect(0,0,(int)MainShooey.size.x,(int)MainShooey.size.y);
		g.dispose();

		g = (Graphics2D)strategy.getDrawGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(fullRender, 0, 0, getWidth(), getHeight(), this);
		g.dispose();

		strategy.show();
	}

}
