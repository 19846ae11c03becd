/*
 * Runs the whole game from main: it builds the window, adds six fixed objects to GameState, then
 * loops forever at about one frame per 10 ms. Each frame first acts on the string state: turnon
 * resets and moves to menu, and startgame shows the play overlay and moves to gamestarted. Once
 * per elapsed second it recomputes karma and the marker's target. It may then spawn a cat, steer
 * every live object toward its TARGET and move it by DIRECTION times the frame's seconds. Objects
 * whose DEAD field is true are skipped by every pass, and setting DEAD to null makes them count
 * again. Level art and paw prints are painted into the shared bg picture, which Renderer.trialDraw
 * copies each frame.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Random;

import javax.swing.JFrame;

public class MainShooey extends JFrame {
	/**
	 * Declared before ren so it is already set when Renderer's field initializer reads it for the
	 * off-screen image size.
	 */
	public static MyXY size = new MyXY(1024,768);
	/**
	 * Start time of the previous frame; the loop turns the gap into delta seconds.
	 */
	public static long lastTime = System.currentTimeMillis();
	public static Renderer ren = new Renderer();
	public static boolean gameStarted = false;
	public static AudioClip music = Applet.newAudioClip(MainShooey.class.getResource("/audio/orientally7.au"));
	public static AudioClip endmusic = Applet.newAudioClip(MainShooey.class.getResource("/audio/end.au"));
	
	/**
	 * ren.init comes after setVisible because a buffer strategy can only be created on a displayed
	 * component.
	 */
	public MainShooey() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		ren.setSize((int)size.x,(int)size.y);
		add(ren);
		pack();
		setVisible(true);
		ren.init();
	}
	/**
	 * Four-corner floor area: live objects from key 6 up standing inside it raise karma, and cats
	 * walking inside it leave paw prints.
	 */
	static public Polygon stage;
	
	/**
	 * Game mode, compared with equals each frame against turnon, menu, startgame, gamestarted and
	 * playerdead.
	 */
	public static String state = "turnon";
	/**
	 * While null, no cats spawn.
	 */
	public static Level level = null;
	
	/**
	 * Replaces level with a fresh one and paints its background picture, at its stored offset and
	 * size, into the shared bg image that every frame starts from.
	 */
	public static void startLevel(int levelNumber) {
		level = new Level();
		level.init();
		
		
		String levelKey = level.levelBG;
		BufferedImage background = GraphicStore.pictures.get("bg");
		Graphics2D g2d = (Graphics2D) background.getGraphics();
		g2d.drawImage(GraphicStore.pictures.get(levelKey), GraphicStore.pictureOffsets.get(levelKey).x, GraphicStore.pictureOffsets.get(levelKey).y, GraphicStore.pictureDimensions.get(levelKey).x, GraphicStore.pictureDimensions.get(levelKey).y,null);
		g2d.dispose();
	}
	
	public static void main(String[] args) {
		// Fixed seed, so the sequence of random draws repeats from run to run.
		Random rand = new Random(123);
		new MainShooey();
		GraphicStore.init();
		stage = new Polygon(new int[] { 28, 105, 850, 959 }, new int[]{ 765, 197, 193, 767 }, 4);

		// These six objects survive the turnon reset, which removes only keys from 6 up. MAXSPEED
		// is in pixels per second because directions are later scaled by delta seconds.
		int playerKey = GameState.add("monk", new MyXY(1100,500));
		GameState.addField(playerKey, GameState.MAXSPEED, new MyDouble(230));

		int logoKey = GameState.add("logo", new MyXY(512,760));
		int abbot = GameState.add("abbot", new MyXY(925,760));
		// The abbot, karma bar and marker start hidden and are shown only in startgame.
		GameState.addField(abbot, GameState.DEAD, new MyBoolean(true));

		int karmaBar = GameState.add("karmabar", new MyXY(490,700));
		GameState.addField(karmaBar, GameState.DEAD, new MyBoolean(true));
		
		int monkMarker = GameState.add("monkmarker", new MyXY(184,700));
		GameState.addField(monkMarker, GameState.MAXSPEED, new MyDouble(20));
		GameState.addField(monkMarker, GameState.DEAD, new MyBoolean(true));
		
		int darkScreen = GameState.add("darkscreen", new MyXY(512,750));
		
		// Paints the level art into bg for the menu, then drops the level so no cats spawn before
		// play.
		startLevel(1);
		level = null;
		music.play();
		
		long musicPlayTime = System.currentTimeMillis();
		long startGameTime = System.currentTimeMillis();
		long lastMonkCheck = 0;
		while(true) {
			// Reset: deletes every object with key 6 or more, zeros karma, puts the player and
			// marker back, restarts the music, shows the logo, then switches to menu.
			if("turnon".equals(state)) {
				Iterator<Integer> stateIterator = GameState.getIDs().iterator();
				while(stateIterator.hasNext()) {
					int key = stateIterator.next();
					if(key<6) {
						continue;
					}
					GameState.objects.get(key).clear();
					GameState.objects.remove(Integer.valueOf(key));
				}
				GameState.objectsPresent = 6;
				GameState.karma = 0;
				GameState.addField(playerKey, GameState.LOCATION, new MyXY(1100,500));
				// Null direction and target leave both objects standing until a new target
				// arrives.
				GameState.addField(playerKey, GameState.DIRECTION, null);

				GameState.addField(monkMarker, GameState.LOCATION, new MyXY(184,700));
				GameState.addField(monkMarker, GameState.DIRECTION, null);

				GameState.addField(playerKey, GameState.TARGET, null);
				GameState.addField(monkMarker, GameState.TARGET, null);

				music.stop();
				music.play();
				musicPlayTime = System.currentTimeMillis();
				// A null DEAD value shows the logo again.
				GameState.addField(logoKey, GameState.DEAD, null);
				
				startLevel(1);
				level = null;
				state = "menu";
			}
			// Entering play: hides the logo and dark screen, shows the overlay, loads a level so
			// cats can spawn, and restarts the clock behind karma checks and spawn chance.
			if("startgame".equals(state)) {
				GameState.addField(logoKey, GameState.DEAD, new MyBoolean(true));
				GameState.addField(abbot, GameState.DEAD, null);
				GameState.addField(karmaBar, GameState.DEAD, null);
				GameState.addField(monkMarker, GameState.DEAD, null);
				GameState.addField(darkScreen, GameState.DEAD, new MyBoolean(true));
				
				startLevel(1);
				
				state = "gamestarted";
				startGameTime = System.currentTimeMillis();
			}
			// Re-hidden every frame in these modes so the play overlay stays off.
			if("playerdead".equals(state) || "menu".equals(state)) {
				GameState.addField(abbot, GameState.DEAD, new MyBoolean(true));
				GameState.addField(karmaBar, GameState.DEAD, new MyBoolean(true));
				GameState.addField(monkMarker, GameState.DEAD, new MyBoolean(true));
			}
			
			long startTime = System.currentTimeMillis();
			
			// Whole seconds since play began. The karma block runs when this value changes, and
			// the spawn chance grows with it.
			long elapsedSeconds = (startTime-startGameTime)/1000;
			// karma control, once per second
			if(lastMonkCheck!=elapsedSeconds) {
				lastMonkCheck = elapsedSeconds;
				Iterator<Integer> keys = GameState.getIDs().iterator();
				while(keys.hasNext()) {
					int key = keys.next();
					if(key<6) {
						continue;
					}

					// Every object from key 6 up must have a location in field 1.
					// Hidden ones do not count.
					MyBoolean deadOrAlive = GameState.getAsMyBoolean(key, GameState.DEAD);
					if(deadOrAlive!=null && deadOrAlive.val) continue;
					MyXY loc = GameState.getAsMyXY(key, GameState.LOCATION);
					if(stage.contains(loc.x, loc.y)) {
						GameState.karma++;
					}
					
				}
				// Decay: karma rises only while more than two objects are on stage; for example,
				// karma 10 with 4 on stage becomes 14, then 12.
				if(GameState.karma>2) GameState.karma-=2;
				else GameState.karma = 0;
				
				int minKarmaLoc = 184;
				int karmaRange = 612;
				// Maps karma 0..100 onto x 184..796; karma 50 gives 184+306=490.
				int karmaX = minKarmaLoc+(int)((double)karmaRange*(double)GameState.karma/100d);
				MyXY markerLoc = GameState.getAsMyXY(monkMarker,GameState.LOCATION);
				MyXY markerTarget = new MyXY(karmaX,700);
				// Speed equals the pixel gap, so the marker covers it in about one second, the
				// same interval as this update.
				GameState.addField(monkMarker, GameState.MAXSPEED, new MyDouble(Math.abs(markerLoc.x-karmaX)));
				GameState.addField(monkMarker, GameState.TARGET, markerTarget);
				// Losing: shows the dark and end screens, draws one frame, plays the end tune,
				// blocks the loop for 8 s, then resets through turnon.
				if(GameState.karma>100) {
					state = "playerdead";
					level = null;
					GameState.addField(darkScreen, GameState.DEAD, null);
					GameState.add("endscreen", new MyXY(512,1500));
					ren.trialDraw();
					music.stop();
					endmusic.play();
					try {
						Thread.sleep(8000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					state = "turnon";
					level = null;
				}
				
			}
			
			
			// Spawn chance per frame is 0.0001 × elapsedSeconds; after 100 s that is 1% per frame.
			// With no level, no cat spawns.
			if(level!=null && rand.nextDouble()<(.001*elapsedSeconds)/10d) {
				// Picks one of four lanes; that lane's sides entry sends the cat in from x 1150
				// instead of -150. The y ends up between 225 and 674, inside the 200..700 band
				// that the move pass allows.
				int cat = rand.nextInt(4);
				int catY = level.catRows.get(cat);
				catY = 225 + rand.nextInt(450);
				int startX = -150;
				if(level.sides.get(cat)) startX = 1150;
				int catKey = GameState.add("cat", new MyXY(startX,catY));
				MyDouble catSpeed = new MyDouble(50);
				// The cat walks at 50 px/s toward a random on-screen x at the same height.
				MyXY targetDestination = new MyXY(rand.nextInt(1024),catY);

				GameState.addField(catKey, GameState.MAXSPEED, catSpeed);
				GameState.addField(catKey, GameState.TARGET, targetDestination);
			}
			
			// Replays the tune every 75 s.
			if(startTime-musicPlayTime>75000) {
				musicPlayTime = System.currentTimeMillis();
				music.play();
			}
			// Seconds since the previous frame started; every move is scaled by it.
			float delta = (float)(startTime-lastTime)/1000F;
			
			// update the targets and speed if the target has changed
			Iterator<Integer> objectIdIter = GameState.getIDs().iterator();
			while(objectIdIter.hasNext()) {
				int key = objectIdIter.next();
				// Steering pass: turds and cats react to the player, then each object with a
				// location and a target gets a direction vector of length MAXSPEED pointing at the
				// target.
				MyBoolean deadOrAlive = GameState.getAsMyBoolean(key, GameState.DEAD);
				if(deadOrAlive!=null && deadOrAlive.val) continue;
				
				MyXY location = GameState.getAsMyXY(key,GameState.LOCATION);
				MyXY target = GameState.getAsMyXY(key,GameState.TARGET);
				MyXY direction = GameState.getAsMyXY(key,GameState.DIRECTION);
				String type = GameState.getAsString(key,GameState.TYPE);
				
				if(type.startsWith("turd")) {
					MyXY playerLocation = GameState.getAsMyXY(playerKey,GameState.LOCATION);
					double newX = playerLocation.x-location.x;
					double newY = playerLocation.y-location.y;
					double distance = Math.sqrt(Math.pow(newX, 2)+Math.pow(newY,2));
					// A player within 15 px picks up the turd: it is hidden, and karma drops by 5
					// when it is above 5.
					if(distance<15) {
						GameState.addField(key, GameState.DEAD, new MyBoolean(true));
						if(GameState.karma>5) GameState.karma-=5;
					}
				}
				if(type.startsWith("cat")) {
					MyXY playerLocation = GameState.getAsMyXY(playerKey,GameState.LOCATION);
					double newX = playerLocation.x-location.x;
					double newY = playerLocation.y-location.y;
					double distance = Math.sqrt(Math.pow(newX, 2)+Math.pow(newY,2));
					// A player within 50 px scares the cat. Karma drops by 1, the cat heads off
					// the side away from the player (x 1200 when the player is to its left), and
					// it speeds up 5% each frame it stays close.
					if(distance<50) {
						GameState.addField(key, GameState.ANIMATIONSEQUENCE, "MOVINGLEFT");
						if(GameState.karma>1) GameState.karma-=1;
						// A cat without a target gets one here so that its x can be set below.
						if(target==null) {
							target = new MyXY(0, location.y);
							GameState.addField(key, GameState.TARGET, target);
						}
						
						if(newX<0) {
							target.x=1200;
						}
						else {
							target.x=-100;
						}
						
						MyDouble targetSpeed = GameState.getAsDouble(key,GameState.MAXSPEED);
						targetSpeed.val*=1.05;
					}
				}
				
				MyDouble targetSpeed = GameState.getAsDouble(key,GameState.MAXSPEED);
				if(location!=null && target!=null) {
					double newX = target.x-location.x;
					double newY = target.y-location.y;
					double distance = Math.sqrt(Math.pow(newX, 2)+Math.pow(newY,2));
					// Within 3 px counts as arrived, and motion stops.
					if(distance<3) {
						if(direction!=null) {
							direction.x=0;
							direction.y=0;
						}
						if(type.startsWith("cat")) {
							// Arriving off-screen means the cat has left, so it is hidden.
							if(location.x<0 || location.x>1024) {
								GameState.addField(key, GameState.DEAD, new MyBoolean(true));
								continue;
							}
							
							String animationSequence = GameState.getAsString(key,GameState.ANIMATIONSEQUENCE);
							// An on-screen arrival starts a squat once, stamping its start time
							// for the drop timer and the animation. With chance 0.6, a new
							// off-screen target and an empty animation cancel the squat at once.
							if(!"TURDING".equals(animationSequence)) {
								GameState.addField(key, GameState.ANIMATIONSEQUENCE, "TURDING"); 
								GameState.addField(key,GameState.POOPOFFSET,Long.valueOf(System.currentTimeMillis()));
								GameState.addField(key,GameState.ANIMATIONOFFSET,Long.valueOf(System.currentTimeMillis()));
								
								if(rand.nextDouble()<.6) {
									int returnX = -150;
									if(!rand.nextBoolean()) {
										returnX = 1150;
									}
									MyXY targetDestination = new MyXY(returnX,location.y);
									GameState.addField(key, GameState.TARGET, targetDestination);
									GameState.addField(key, GameState.ANIMATIONSEQUENCE, "");
								}
							}
							
						}
					}
					else {
						// Scales the offset to length MAXSPEED: a gap of (30,40) at speed 100
						// gives distance 50, modifier 2 and direction (60,80) px/s.
						double modifier = targetSpeed.val/distance;
						newX*=modifier;
						newY*=modifier;
						if(direction==null) {
							direction = new MyXY(0,0);
							GameState.addField(key, GameState.DIRECTION, direction);
						}
						direction.x = newX;
						direction.y = newY;
					}
				}
				
			}
			
			
			
			
			// update positions
			objectIdIter = GameState.getIDs().iterator();
			// Position pass: squatting cats wait, other objects move by direction times delta, and
			// the animation follows the x direction.
			while(objectIdIter.hasNext()) {
				int key = objectIdIter.next();
				MyBoolean deadOrAlive = GameState.getAsMyBoolean(key, GameState.DEAD);
				if(deadOrAlive!=null && deadOrAlive.val) continue;

				String animationSequence = GameState.getAsString(key,GameState.ANIMATIONSEQUENCE);
				
				MyXY location = GameState.getAsMyXY(key,GameState.LOCATION);
				if("TURDING".equals(animationSequence)) {
					Long currentPoopStart = GameState.getAsLong(key,GameState.POOPOFFSET);
					long poopDuration = startTime-currentPoopStart;
					
					MyBoolean pooped = GameState.getAsMyBoolean(key, GameState.POOPED);
					// A squatting cat drops one turd 3 px below itself after 2 s, and POOPED stops
					// a second drop. It keeps squatting until 3.2 s have passed, then gets an
					// off-screen target.
					if(poopDuration>2000 && pooped==null) {
						
						GameState.add("turd", new MyXY(location.x,location.y+3));
						GameState.addField(key, GameState.POOPED, new MyBoolean(true));
					}
					if(poopDuration<=3200) {
						continue;
					}
					
					int returnX = -150;
					if(!rand.nextBoolean()) {
						returnX = 1150;
					}
					MyXY targetDestination = new MyXY(returnX,location.y);
					GameState.addField(key, GameState.TARGET, targetDestination);
				}
				
				MyXY speedDirection = GameState.getAsMyXY(key,GameState.DIRECTION);
				// No location, no direction or a near-zero direction means the object is standing,
				// so its animation is cleared.
				if(location==null || speedDirection==null) {
					GameState.addField(key, GameState.ANIMATIONSEQUENCE, null); 
					continue;
				}
				
				if(speedDirection!=null && Math.abs(speedDirection.x)+Math.abs(speedDirection.y)<.01) {
					GameState.addField(key, GameState.ANIMATIONSEQUENCE, null); 
					continue;
				}
				
				double newX = location.x+speedDirection.x*delta;
				double newY = location.y+speedDirection.y*delta;
				
				// A step that would leave the 200..700 y band is refused, and the object stands
				// still this frame.
				if(newY<200 || newY >700) {
					GameState.addField(key, GameState.ANIMATIONSEQUENCE, null); 
					continue;
				}
				
				location.x=newX;
				location.y=newY;

				String currentState = GameState.getAsString(key,GameState.ANIMATIONSEQUENCE);
				String intendedState = "";
				if(speedDirection.x < 0) { intendedState = "MOVINGLEFT"; }
				else { intendedState = "MOVINGRIGHT"; }

				// A change of facing restarts the animation clock; keeping the same facing lets a
				// cat on stage print paws.
				if(!intendedState.equals(currentState)) {
					if(speedDirection.x<0) {
						GameState.addField(key, GameState.ANIMATIONSEQUENCE, "MOVINGLEFT"); 
					}
					else {
						GameState.addField(key, GameState.ANIMATIONSEQUENCE, "MOVINGRIGHT"); 
					}
					GameState.addField(key,GameState.ANIMATIONOFFSET,Long.valueOf(System.currentTimeMillis()));
				}
				else {
					// leave paw prints!
					if("cat".equals(GameState.getAsString(key,GameState.TYPE)) && stage.contains(location.x, location.y)) {
						Long timeLastStep = GameState.getAsLong(key,GameState.TIMELASTSTEP);
						// At most one print per 600 ms per cat.
						if(timeLastStep!=null && (startTime-timeLastStep)<=600) {
							continue;
						}
						MyBoolean lastDirection = GameState.getAsMyBoolean(key, GameState.FOOTOFFSET);
						if(lastDirection==null) {
							GameState.addField(key, GameState.FOOTOFFSET, new MyBoolean(rand.nextBoolean()));
						}
						lastDirection = GameState.getAsMyBoolean(key, GameState.FOOTOFFSET);
						
						// Flips FOOTOFFSET each step so prints alternate 5 px below and above the
						// path; the first value is random.
						lastDirection.val=!lastDirection.val;

						
						int extraOffset = 5;
						if(lastDirection.val) {
							extraOffset = -5;
						}
						
						// Drawn into bg itself, so prints persist across frames.
						BufferedImage background = GraphicStore.pictures.get("bg");
						Graphics2D g2d = (Graphics2D) background.getGraphics();
						String pictureToUse = "pawprint";
						// An x direction under 0.01 uses the mirrored print.
						if(speedDirection.x<0.01) {
							pictureToUse = "pawprint_MIRROR";
						}
						Point offset = GraphicStore.pictureOffsets.get(pictureToUse);
						if(offset==null) {
							System.out.println(pictureToUse);
						}
						int posX = (int)(location.x-offset.x);
						int posY = (int)(location.y-offset.y)+extraOffset;
						g2d.drawImage(GraphicStore.getPicture(pictureToUse), posX, posY, ren);
						g2d.dispose();
						GameState.addField(key, GameState.TIMELASTSTEP, new Long(System.currentTimeMillis()));
					}
				}
			}

			// Draws the frame, then sleeps out the rest of a 10 ms frame; longer frames go
			// straight on.
			ren.trialDraw();
			long endTime = System.currentTimeMillis();
			long timeTaken = endTime-startTime;
			lastTime = startTime;
			if(timeTaken>=10) continue;
			try {
				Thread.sleep(10-timeTaken);
			}
			catch(Exception e){}
		}
	}
}
