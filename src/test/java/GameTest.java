/*
 * Starts the game once on a daemon thread and plays it through JUnit tests that share all of its
 * static state, so each test begins where the one before it stopped. Mouse events go to the
 * Renderer on the Swing thread, and waitFor polls the loop's state against a deadline. Whole
 * objects are put straight into GameState.objects, and quiet and afterTick line each test up with
 * the loop. The last test ends a game and checks the reset to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs MainShooey.main once, on a daemon thread, and plays it the way a player does: mouse events
 * go to the Renderer, and the tests set and read what the loop itself reads. Its state is static,
 * so the tests run in name order and game over comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Keys of the objects main makes first; the tests treat every key from 6 up as made during
	 * play.
	 */
	static final int MONK = 0, LOGO = 1, ABBOT = 2, KARMABAR = 3, MARKER = 4, DARKSCREEN = 5;

	@BeforeClass
	public static void startMain() {
		// The tests put objects while the loop reads and copies the map, so the two take turns on it.
		GameState.objects = new HashMap<Integer, HashMap<Integer, Object>>() {
			public synchronized HashMap<Integer, Object> put(Integer key, HashMap<Integer, Object> fields) {
				return super.put(key, fields);
			}
			public synchronized HashMap<Integer, Object> get(Object key) {
				return super.get(key);
			}
			public synchronized boolean containsKey(Object key) {
				return super.containsKey(key);
			}
			// Returns a copy made under the lock, so a caller can walk the keys while the loop
			// keeps putting objects.
			public synchronized Set<Integer> keySet() {
				return new HashSet<Integer>(super.keySet());
			}
		};
		// main gets its own thread so the tests can run beside it; as a daemon it does not keep
		// the JVM alive once the tests finish.
		Thread loop = new Thread(() -> MainShooey.main(new String[0]));
		loop.setDaemon(true);
		loop.start();
		// startMain returns only once the state is "menu", so the first test starts on the menu.
		waitFor("the menu", 20000, () -> "menu".equals(MainShooey.state));
	}

	@Test
	public void j1StartOpensTheMenu() {
		assertEquals(1024, MainShooey.ren.getWidth());
		assertEquals(768, MainShooey.ren.getHeight());
		assertTrue(MainShooey.ren.isShowing());
		for(String key : GraphicStore.pictureDimensions.keySet()) {
			assertNotNull("picture " + key, GraphicStore.getPicture(key));
		}
		// bg must hold level4 at offset (22,190): level4's pixel (5,5) has to match bg's pixel
		// (27,195).
		assertEquals(GraphicStore.getPicture("level4").getRGB(5,5), GraphicStore.getPicture("bg").getRGB(22+5,190+5));
		// On the menu the logo and dark screen have no DEAD field, while the abbot is marked dead.
		assertNull(GameState.getAsMyBoolean(LOGO, GameState.DEAD));
		assertNull(GameState.getAsMyBoolean(DARKSCREEN, GameState.DEAD));
		assertTrue(GameState.getAsMyBoolean(ABBOT, GameState.DEAD).val);
		assertNotNull(MainShooey.class.getResource("/audio/orientally7.au"));
		assertNotNull(MainShooey.class.getResource("/audio/end.au"));
	}

	@Test
	public void j2PressOnTheMenuStartsAGame() {
		BufferedImage bg = GraphicStore.getPicture("bg");
		// Spoils one pixel of bg, so the last assertion shows that bg was written again by the
		// time the game started.
		bg.setRGB(500, 400, 0);
		mouse(MouseEvent.MOUSE_PRESSED, 500, 400);
		// invokeAndWait returns after the handler has run, so the state has already left "menu"
		// before the loop moves it on to "gamestarted".
		assertTrue(!"menu".equals(MainShooey.state));
		waitFor("a game", 2000, () -> "gamestarted".equals(MainShooey.state));
		assertTrue(GameState.getAsMyBoolean(LOGO, GameState.DEAD).val);
		assertTrue(GameState.getAsMyBoolean(DARKSCREEN, GameState.DEAD).val);
		assertNull(GameState.getAsMyBoolean(ABBOT, GameState.DEAD));
		assertNull(GameState.getAsMyBoolean(KARMABAR, GameState.DEAD));
		assertNull(GameState.getAsMyBoolean(MARKER, GameState.DEAD));
		assertEquals(GraphicStore.getPicture("level4").getRGB(5,5), bg.getRGB(500, 400));
	}

	@Test
	public void j3PressOrDragWalksTheMonk() throws Exception {
		// On a canvas of half the size, a press is taken to the 1024x768 game size.
		SwingUtilities.invokeAndWait(() -> MainShooey.ren.setSize(512,384));
		// At half size (256,150) maps to 256*1024/512 = 512 and 150*768/384 = 300.
		mouse(MouseEvent.MOUSE_PRESSED, 256, 150);
		SwingUtilities.invokeAndWait(() -> MainShooey.ren.setSize(1024,768));
		MyXY target = GameState.getAsMyXY(MONK, GameState.TARGET);
		assertEquals(512, target.x, 0);
		assertEquals(300, target.y, 0);

		mouse(MouseEvent.MOUSE_DRAGGED, 400, 350);
		MyXY monk = GameState.getAsMyXY(MONK, GameState.LOCATION);
		// monk is the MyXY read once above, so this only passes if the loop moves that same object
		// in place.
		waitFor("a step", 2000, () -> monk.x<1095);
		MyXY direction = GameState.getAsMyXY(MONK, GameState.DIRECTION);
		// The direction vector is about 230 long, within 1.
		assertEquals(230, Math.hypot(direction.x, direction.y), 1);
		assertTrue(GraphicStore.getPictureToUse("monk", MONK).startsWith("monk_step_"));
		waitFor("the monk there", 8000, () -> Math.hypot(monk.x-400, monk.y-350)<3);

		// A move that would leave the y band 200..700 is dropped.
		mouse(MouseEvent.MOUSE_DRAGGED, 400, 50);
		waitFor("the monk going up", 2000, () -> monk.y<250);
		Thread.sleep(1000);
		// Still inside 200..210 a second after reaching 250, so the monk stopped at the band's
		// edge.
		assertTrue(monk.y>=200 && monk.y<210);
	}

	@Test
	public void j4CatsEnterSquatAndLeave() {
		inGame();
		// Waits up to 90 seconds for a cat to enter on its own.
		waitFor("a cat", 90000, () -> firstKey("cat")>=0);
		int spawned = firstKey("cat");
		MyXY entry = GameState.getAsMyXY(spawned, GameState.LOCATION);
		MyXY spot = GameState.getAsMyXY(spawned, GameState.TARGET);
		// A cat enters beyond x -140 or 1140, keeps its row for its target and aims at an
		// on-screen x.
		assertTrue(entry.x<-140 || entry.x>1140);
		assertTrue(entry.y>=225 && entry.y<675 && spot.y==entry.y && spot.x>=0 && spot.x<1024);
		quiet();

		// A cat that reaches its spot squats or leaves at once; paw prints follow it on the stage.
		int squatter = -1;
		// Up to five rounds of six cats on rows 250, 330 … 650, each walking from x 300 to x 360,
		// until one of them squats.
		for(int round = 0; round<5 && squatter<0; round++) {
			int[] cats = new int[6];
			for(int i = 0; i<6; i++) {
				cats[i] = add("cat", 300, 250+80*i, new MyXY(360, 250+80*i));
			}
			for(int cat : cats) {
				// Done once the cat squats or its target moves away from 360, which means it is
				// leaving.
				waitFor("the cat there", 5000, () -> "TURDING".equals(GameState.getAsString(cat, GameState.ANIMATIONSEQUENCE))
						|| GameState.getAsMyXY(cat, GameState.TARGET).x!=360);
				if("TURDING".equals(GameState.getAsString(cat, GameState.ANIMATIONSEQUENCE))) {
					squatter = cat;
				}
				else {
					double exit = GameState.getAsMyXY(cat, GameState.TARGET).x;
					// A leaving cat heads for x -150 or x 1150.
					assertTrue(exit==-150 || exit==1150);
				}
			}
			// The first cat's row is 250, so pawprint pixel (16,13) must turn up in bg at
			// (300,237).
			assertEquals(GraphicStore.getPicture("pawprint").getRGB(16,13), GraphicStore.getPicture("bg").getRGB(300, 250-13));
		}
		assertTrue("no cat squatted", squatter>=0);
		int cat = squatter;
		assertEquals("catstraining", GraphicStore.getPictureToUse("cat", cat));
		MyXY squatting = GameState.getAsMyXY(cat, GameState.LOCATION);
		// A copy, because the cat's own LOCATION object may change after it stops squatting.
		MyXY spotReached = new MyXY(squatting.x, squatting.y);
		// POOPOFFSET holds the squat's start in milliseconds, as it is measured against
		// currentTimeMillis.
		long squatStart = GameState.getAsLong(cat, GameState.POOPOFFSET);
		waitFor("a turd", 3000, () -> turdsAt(spotReached)==1);
		// The turd comes more than 2 seconds into the squat.
		assertTrue(System.currentTimeMillis()-squatStart>2000);
		waitFor("the turn", 1000, () -> System.currentTimeMillis()-squatStart>2500);
		assertEquals("catturn", GraphicStore.getPictureToUse("cat", cat));
		// 500 ± 650 gives the exits -150 and 1150.
		waitFor("the cat leaving", 2000, () -> Math.abs(GameState.getAsMyXY(cat, GameState.TARGET).x-500)==650
				&& !"TURDING".equals(GameState.getAsString(cat, GameState.ANIMATIONSEQUENCE)));
		assertTrue(System.currentTimeMillis()-squatStart>3200);
		// The cat leaves exactly one turd.
		assertEquals(1, turdsAt(spotReached));

		// A cat that reaches a spot off the screen is gone.
		int leaving = add("cat", 1140, 400, new MyXY(1150, 400));
		// The cat gets a DEAD field within 2 seconds.
		waitFor("the cat gone", 2000, () -> GameState.getAsMyBoolean(leaving, GameState.DEAD)!=null);
	}

	@Test
	public void j5MonkCleansTurdsAndScaresCats() {
		inGame();
		quiet();
		GameState.addField(MONK, GameState.LOCATION, new MyXY(500,400));
		// Waiting out a check means karma changes below come from cleaning, not from the last
		// check.
		afterTick();
		GameState.karma = 50;
		// The turd lies within about 5 of the monk, close enough to be cleaned.
		int turd = add("turd", 505, 402, null);
		waitFor("the turd cleaned", 1000, () -> GameState.getAsMyBoolean(turd, GameState.DEAD)!=null);
		// At karma 50, cleaning one turd gives 45.
		assertEquals(45, GameState.karma);
		// A cleaned turd no longer adds karma.
		afterTick();
		assertEquals(43, GameState.karma);
		GameState.karma = 5;
		int last = add("turd", 495, 398, null);
		waitFor("the turd cleaned", 1000, () -> GameState.getAsMyBoolean(last, GameState.DEAD)!=null);
		assertEquals(5, GameState.karma);

		GameState.karma = 50;
		int right = add("cat", 530, 400, new MyXY(700,400));
		int left = add("cat", 470, 400, new MyXY(300,400));
		// Each cat flees to the side it is on: the one right of the monk to x 1200, the one left
		// of it to x -100.
		waitFor("the cats fleeing", 1000, () -> GameState.getAsMyXY(right, GameState.TARGET).x==1200
				&& GameState.getAsMyXY(left, GameState.TARGET).x==-100);
		waitFor("the cats away", 3000, () -> GameState.getAsMyXY(right, GameState.LOCATION).x>560
				&& GameState.getAsMyXY(left, GameState.LOCATION).x<440);
		// Scaring raises the cat's speed above the 50 that add gives it.
		assertTrue(GameState.getAsDouble(right, GameState.MAXSPEED).val>55);
		assertTrue(GameState.karma<48);
	}

	@Test
	public void j6KarmaFollowsTheMessEachSecond() {
		inGame();
		quiet();
		afterTick();
		GameState.karma = 10;
		for(int i = 0; i<5; i++) {
			add("turd", 200+40*i, 600, null);
		}
		afterTick();
		// From 10, one check with five turds on the stage gives 13.
		assertEquals(13, GameState.karma);
		MyXY markerTarget = GameState.getAsMyXY(MARKER, GameState.TARGET);
		// 184 is the marker's x at karma 0, as the last test checks after a reset.
		assertEquals(184+79, markerTarget.x, 0);
		MyXY marker = GameState.getAsMyXY(MARKER, GameState.LOCATION);
		waitFor("the marker moved", 1500, () -> Math.abs(marker.x-markerTarget.x)<3);

		quiet();
		afterTick();
		GameState.karma = 1;
		afterTick();
		// With no mess, one check takes karma from 1 to 0 and no lower.
		assertEquals(0, GameState.karma);

		String[] faces = { "happymonk", "sleepymonk", "grumpymonk", "upsetmonk", "angrymonk", "abbot" };
		int[] karmas = { 19, 20, 40, 60, 80, 100 };
		for(int i = 0; i<faces.length; i++) {
			String face;
			// Repeats when the loop changed karma between setting it and reading the face. Each
			// face is read at its lowest karma: below 20 the face is happymonk, and 100 shows the
			// abbot.
			do {
				GameState.karma = karmas[i];
				face = GraphicStore.getPictureToUse("abbot", ABBOT);
			} while(GameState.karma!=karmas[i]);
			assertEquals(faces[i], face);
		}
	}

	@Test
	public void j7KarmaAbove100EndsTheGame() {
		inGame();
		add("turd", 500, 600, null);
		GameState.karma = 150;
		waitFor("game over", 2000, () -> "playerdead".equals(MainShooey.state));
		// Game over adds an endscreen as a play-time object, key 6 or above.
		assertTrue(firstKey("endscreen")>=6);
		assertNull(GameState.getAsMyBoolean(DARKSCREEN, GameState.DEAD));
		long dead = System.currentTimeMillis();
		waitFor("the menu", 12000, () -> "menu".equals(MainShooey.state));
		// The end screen lasts more than 7 seconds before the menu returns.
		assertTrue(System.currentTimeMillis()-dead>7000);
		// The reset leaves only the six objects main makes, with karma 0, the monk at (1100,500)
		// and the marker at x 184.
		for(int key : GameState.getIDs()) {
			assertTrue(key<6);
		}
		assertEquals(0, GameState.karma);
		assertEquals(1100, GameState.getAsMyXY(MONK, GameState.LOCATION).x, 0);
		assertEquals(500, GameState.getAsMyXY(MONK, GameState.LOCATION).y, 0);
		assertEquals(184, GameState.getAsMyXY(MARKER, GameState.LOCATION).x, 0);
		assertNull(GameState.getAsMyBoolean(LOGO, GameState.DEAD));
		mouse(MouseEvent.MOUSE_PRESSED, 500, 400);
		waitFor("a new game", 2000, () -> "gamestarted".equals(MainShooey.state));
	}

	/**
	 * Sends a left-button event to the Renderer on the Swing thread and waits until its handler
	 * has run; any failure is rethrown unchecked.
	 */
	static void mouse(int id, int x, int y) {
		try {
			SwingUtilities.invokeAndWait(() -> MainShooey.ren.dispatchEvent(new MouseEvent(MainShooey.ren, id,
					System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Polls every 10 ms and fails, naming what, once the deadline passes with the condition still
	 * false. The condition is tested before the time, so it counts even when the deadline is
	 * reached.
	 */
	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis()+millis;
		while(!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis()<end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Presses only on the menu; in any other state it just waits up to 2 seconds for
	 * "gamestarted".
	 */
	static void inGame() {
		if("menu".equals(MainShooey.state)) {
			mouse(MouseEvent.MOUSE_PRESSED, 500, 400);
		}
		waitFor("a game", 2000, () -> "gamestarted".equals(MainShooey.state));
	}

	/**
	 * Puts a whole object into the game at once, so the loop never sees it half made; a cat gets
	 * its speed and target as the loop gives them.
	 */
	static int add(String type, double x, double y, MyXY target) {
		// Every field is set before the single put, which takes the map's lock.
		HashMap<Integer, Object> fields = new HashMap<Integer, Object>();
		fields.put(GameState.TYPE, type);
		fields.put(GameState.LOCATION, new MyXY(x,y));
		if(target!=null) {
			fields.put(GameState.MAXSPEED, new MyDouble(50));
			fields.put(GameState.TARGET, target);
		}
		// The next free key; objectsPresent is the running count of keys handed out.
		int key = GameState.objectsPresent++;
		GameState.objects.put(key, fields);
		return key;
	}

	/**
	 * Stops cats from entering on their own and hides every object from key 6 up off the stage, so
	 * only a test's own objects make mess; the monk stands still off the stage, out of the cats'
	 * reach.
	 */
	static void quiet() {
		MainShooey.level = null;
		GameState.addField(MONK, GameState.LOCATION, new MyXY(1100,100));
		GameState.addField(MONK, GameState.DIRECTION, null);
		GameState.addField(MONK, GameState.TARGET, null);
		for(int key : GameState.getIDs()) {
			if(key>=6) {
				GameState.addField(key, GameState.DEAD, new MyBoolean(true));
				// Sets x on the object itself, so anything holding this MyXY sees it too.
				GameState.getAsMyXY(key, GameState.LOCATION).x = -1000;
			}
		}
	}

	/**
	 * Returns right after the loop's once-a-second karma check, which gives the marker a new target.
	 */
	static void afterTick() {
		// Keeps the current target object; the wait ends when the field holds a different object,
		// even if it has the same value.
		Object target = GameState.getAsMyXY(MARKER, GameState.TARGET);
		waitFor("the karma check", 2000, () -> GameState.getAsMyXY(MARKER, GameState.TARGET)!=target);
	}

	/**
	 * Gives the first key from 6 up with that type, in getIDs order, or -1 when there is none.
	 */
	static int firstKey(String type) {
		for(int key : GameState.getIDs()) {
			if(key>=6 && type.equals(GameState.getAsString(key, GameState.TYPE))) {
				return key;
			}
		}
		return -1;
	}

	/**
	 * Counts turds exactly at spot's x and 3 below its y, where a squatting cat drops one.
	 */
	static int turdsAt(MyXY spot) {
		int turds = 0;
		for(int key : GameState.getIDs()) {
			MyXY loc = GameState.getAsMyXY(key, GameState.LOCATION);
			if("turd".equals(GameState.getAsString(key, GameState.TYPE)) && loc.x==spot.x && loc.y==spot.y+3) {
				turds++;
			}
		}
		return turds;
	}
}
