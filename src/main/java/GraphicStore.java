/*
 * Loads and holds the game's pictures under string names, together with each picture's size and
 * offset, and chooses which picture an object should show right now. init registers each picture's
 * resource path, then draws it scaled into an ARGB image. It builds horizontally mirrored copies
 * of the cat walking frames and defines the monk and cat animations. getPictureToUse turns an
 * object's display key into a concrete picture name, from karma for the abbot and from elapsed
 * time for animated objects, and getPicture returns the loaded image. init must run before
 * getPicture can return anything, and it reads MainShooey.size, which must already be set.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class GraphicStore {
	
	/**
	 * Name to rendered image, filled by init; a name whose loading failed is absent.
	 */
	public static HashMap<String, BufferedImage> pictures = new HashMap<String, BufferedImage>();
	/**
	 * Width in x and height in y; loaded images are scaled to exactly this size.
	 */
	public static HashMap<String, Point> pictureDimensions = new HashMap<String, Point>();
	public static HashMap<String, Point> pictureOffsets = new HashMap<String, Point>();
	/**
	 * Display key, then animation state name, then the Animation to play.
	 */
	public static HashMap<String, HashMap<String,Animation>> animations = new HashMap<String, HashMap<String,Animation>>();
	
	/**
	 * Abbot bands run in steps of 20, e.g. karma 45 gives grumpymonk because 40 <= 45 < 60, and
	 * negative karma gives happymonk.
	 */
	public static String getPictureToUse(String displayKey, int objectKey){
		
		if ("abbot".equals(displayKey)) { //ie if the abbot...
			if (GameState.karma < 20) {
				return "happymonk";
			} else if (GameState.karma < 40) {
				return "sleepymonk";
			} else if (GameState.karma < 60) {
				return "grumpymonk";
			} else if (GameState.karma < 80) {
				return "upsetmonk";
			} else if (GameState.karma < 100) {
				return "angrymonk";
			}
		}
		//not the abbot, or karma is 100 or more: pick a frame from the object's animation
		String animationState = GameState.getAsString(objectKey, GameState.ANIMATIONSEQUENCE);
		// An object with no animation sequence shows the static picture named by its display key.
		if (animationState == null) {
			return displayKey;
		}
		
		if (animations.containsKey(displayKey)) {
			Animation anim = animations.get(displayKey).get(animationState);
			if (anim != null) {
				
				// Elapsed time is measured from the object's ANIMATIONOFFSET when it has one,
				// otherwise from the epoch, so the frame then depends only on the clock.
				long animationTime = System.currentTimeMillis(); 
				Long animationStart = GameState.getAsLong(objectKey, GameState.ANIMATIONOFFSET);
				if (animationStart != null) {
					animationTime -= animationStart;
				}
				// Position within one cycle; duration must be nonzero or the modulo throws
				// ArithmeticException.
				long modleft = animationTime % anim.duration;
				
				// The first frame whose end time reaches modleft wins: for the monk walk (80, 160,
				// 240, 320), elapsed 1090 gives 1090 % 320 = 130, so monk_step_2, and exactly 80
				// still gives monk_step_1.
				for (int p = 0; p < anim.frameTimings.size(); p++) {
					if (modleft <= anim.frameTimings.get(p)) {
						return anim.frames.get(p);
					}
				}
				// Reached only when modleft is past the last end time, i.e. the timings stop short
				// of duration.
				return displayKey;
			} else {
				return displayKey;
			}
		} else {
			return displayKey;
		}
	}
	
	public static BufferedImage getPicture(String displayKey){
		// Null for a name that was never loaded.
		return pictures.get(displayKey);
	}
	
	public static void init(){
		
		// Name to classpath resource path; sizes and offsets are recorded alongside each entry.
		HashMap<String,String> resources = new HashMap<String,String>();
		
		resources.put("cat", "/pics/cat.png");
		pictureDimensions.put("cat", new Point(124,102));
		pictureOffsets.put("cat", new Point(62,86));
		
		resources.put("catstraining", "/pics/catstraining.png");
		pictureDimensions.put("catstraining", new Point(46,118));
		pictureOffsets.put("catstraining", new Point(23, 110));
		
		resources.put("catturn", "/pics/catturn.png");
		pictureDimensions.put("catturn", new Point(100,100));
		pictureOffsets.put("catturn", new Point(36, 100));
		
		resources.put("monk", "/pics/monk.png");
		pictureDimensions.put("monk", new Point(134,200));
		pictureOffsets.put("monk", new Point(67,186));
		
		resources.put("happymonk", "/pics/abbot/happymonk.png");
		pictureDimensions.put("happymonk", new Point(204,274));
		pictureOffsets.put("happymonk", new Point(102,254));
		
		// The abbot key loads the happy image under its own name, which is the picture used once
		// karma reaches 100 and no animation applies.
		resources.put("abbot", "/pics/abbot/happymonk.png");
		pictureDimensions.put("abbot", new Point(204,274));
		pictureOffsets.put("abbot", new Point(102,254));
		
		resources.put("sleepymonk", "/pics/abbot/sleepymonk.png");
		pictureDimensions.put("sleepymonk", new Point(204,274));
		pictureOffsets.put("sleepymonk", new Point(102,254));

		resources.put("grumpymonk", "/pics/abbot/grumpymonk.png");
		pictureDimensions.put("grumpymonk", new Point(204,274));
		pictureOffsets.put("grumpymonk", new Point(102,254));

		resources.put("upsetmonk", "/pics/abbot/upsetmonk.png");
		pictureDimensions.put("upsetmonk", new Point(204,274));
		pictureOffsets.put("upsetmonk", new Point(102,254));
		
		resources.put("angrymonk", "/pics/abbot/angrymonk.png");
		pictureDimensions.put("angrymonk", new Point(204,274));
		pictureOffsets.put("angrymonk", new Point(102,254));
		
		
		
		resources.put("turd", "/pics/mrwhippy.png");
		pictureDimensions.put("turd", new Point(35,36));
		pictureOffsets.put("turd", new Point(17,29));
		
		resources.put("karmabar", "/pics/karmabar.png");
		pictureDimensions.put("karmabar", new Point(612,33));
		pictureOffsets.put("karmabar", new Point(306,0));

		resources.put("monkmarker", "/pics/monkmarker.png");
		pictureDimensions.put("monkmarker", new Point(45,86));
		pictureOffsets.put("monkmarker", new Point(22,50));
		
		resources.put("monk_step_1", "/pics/monkwalk/monk_step_1.png");
		resources.put("monk_step_2", "/pics/monkwalk/monk_step_2.png");
		resources.put("monk_step_3", "/pics/monkwalk/monk_step_3.png");
		resources.put("monk_step_4", "/pics/monkwalk/monk_step_4.png");
		// Step frames share the monk's Point instances rather than copies, so mutating one changes
		// all of them.
		pictureDimensions.put("monk_step_1", pictureDimensions.get("monk"));
		pictureDimensions.put("monk_step_2", pictureDimensions.get("monk"));
		pictureDimensions.put("monk_step_3", pictureDimensions.get("monk"));
		pictureDimensions.put("monk_step_4", pictureDimensions.get("monk"));
		pictureOffsets.put("monk_step_1", pictureOffsets.get("monk"));
		pictureOffsets.put("monk_step_2", pictureOffsets.get("monk"));
		pictureOffsets.put("monk_step_3", pictureOffsets.get("monk"));
		pictureOffsets.put("monk_step_4", pictureOffsets.get("monk"));
		
	
		resources.put("cat_step_1", "/pics/catwalk/cat_step_1.png");
		resources.put("cat_step_2", "/pics/catwalk/cat_step_2.png");
		resources.put("cat_step_3", "/pics/catwalk/cat_step_3.png");
		resources.put("cat_step_4", "/pics/catwalk/cat_step_4.png");
		pictureDimensions.put("cat_step_1", pictureDimensions.get("cat"));
		pictureDimensions.put("cat_step_2", pictureDimensions.get("cat"));
		pictureDimensions.put("cat_step_3", pictureDimensions.get("cat"));
		pictureDimensions.put("cat_step_4", pictureDimensions.get("cat"));
		pictureOffsets.put("cat_step_1", pictureOffsets.get("cat"));
		pictureOffsets.put("cat_step_2", pictureOffsets.get("cat"));
		pictureOffsets.put("cat_step_3", pictureOffsets.get("cat"));
		pictureOffsets.put("cat_step_4", pictureOffsets.get("cat"));
		
		resources.put("pawprint", "/pics/catprint2.png");
		pictureDimensions.put("pawprint", new Point(33,26));
		pictureOffsets.put("pawprint", new Point(16,26));
		
		resources.put("pawprint_MIRROR", "/pics/catprint2_MIRROR.png");
		pictureDimensions.put("pawprint_MIRROR", new Point(33,26));
		pictureOffsets.put("pawprint_MIRROR", new Point(16,26));

		
		// The background gets no offset entry, and its size comes from MainShooey.size.
		resources.put("bg", "/pics/fakescenebg.png"); 
		pictureDimensions.put("bg", new Point((int)MainShooey.size.x, (int)MainShooey.size.y));
		
		resources.put("level1", "/pics/levels/level1.png");
		pictureDimensions.put("level1", new Point(951,585));
		pictureOffsets.put("level1", new Point(22,190));

		
		resources.put("level2", "/pics/levels/level2.png");
		pictureDimensions.put("level2", new Point(951,585));
		pictureOffsets.put("level2", new Point(22,190));
		
		resources.put("level3", "/pics/levels/level3.png");
		pictureDimensions.put("level3", new Point(951,585));
		pictureOffsets.put("level3", new Point(22,190));
		
		resources.put("level4", "/pics/levels/level4.png");
		pictureDimensions.put("level4", new Point(951,585));
		pictureOffsets.put("level4", new Point(22,190));
		
		resources.put("logo", "/pics/fengshooeylogo.png");
		pictureDimensions.put("logo", new Point(781,605));
		pictureOffsets.put("logo", new Point(390,635));
		
		resources.put("endscreen", "/pics/endscreen.png");
		pictureDimensions.put("endscreen", new Point(704,560));
		pictureOffsets.put("endscreen", new Point(352 + 5,1360));
		
		resources.put("darkscreen", "/pics/darkscreen.png");
		pictureDimensions.put("darkscreen", new Point(1024,768));
		pictureOffsets.put("darkscreen", new Point(512,750));
		
		
		
		
		// Each entry is loaded independently; any exception, such as a missing resource, is caught
		// and printed, and only that name stays out of pictures.
		for (String key : resources.keySet()) { //fill pictures with BufferedImages drawn from the above
			try {
				ImageIcon ii = new ImageIcon(GraphicStore.class.getResource(resources.get(key)));
				Image source = ii.getImage();
				BufferedImage image = new BufferedImage(pictureDimensions.get(key).x,pictureDimensions.get(key).y, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2d = (Graphics2D)image.getGraphics();
				// Drawing with a target width and height scales the source to the declared size,
				// whatever the file's own size.
				g2d.drawImage(source,0,0,pictureDimensions.get(key).x,pictureDimensions.get(key).y,null); 
				g2d.dispose();
				pictures.put(key,image);
			} catch (Exception e) {
				System.out.println("failed on: " + key);
			}
		}
		
		// Runs after loading, since it reads the cat step images back out of pictures.
		for (int i = 1; i <= 4; i++) {
			String label = "cat_step_" + i;
			Image source =  pictures.get(label);
			BufferedImage image = new BufferedImage(pictureDimensions.get(label).x,pictureDimensions.get(label).y, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			// Source corners run from (w,0) to (0,h) while destination corners run from (0,0) to
			// (w,h), which flips each frame horizontally.
			g2d.drawImage(source,0,0,pictureDimensions.get(label).x,pictureDimensions.get(label).y,pictureDimensions.get(label).x,0,0,pictureDimensions.get(label).y,null); 
			g2d.dispose();
			pictures.put(label +"_MIRROR",image);
			// Mirrored frames reuse the cat's offset unchanged, e.g. (62,86), rather than a
			// reflected one.
			pictureOffsets.put(label +"_MIRROR",pictureOffsets.get("cat"));
			pictureDimensions.put(label +"_MIRROR",pictureDimensions.get("cat"));
		}
		
		// Four 80 ms frames give end times 80, 160, 240, 320 and a 320 ms cycle; one Animation
		// object serves both directions, so the monk is never mirrored.
		Animation monkMoving = new Animation();
		int endTime = 0;
		for (int i = 1; i <= 4; i++) {
			endTime += 80;
			monkMoving.frames.add("monk_step_" + i);
			monkMoving.frameTimings.add((Integer)endTime);
		}
		monkMoving.duration = endTime;
		monkMoving.endFrame = "monk";
		animations.put("monk", new HashMap<String, Animation>());
		animations.get("monk").put("MOVINGLEFT", monkMoving);
		animations.get("monk").put("MOVINGRIGHT", monkMoving);
		
		Animation catMovingLeft = new Animation();
		Animation catMovingRight = new Animation();
		endTime = 0;
		// Four 180 ms frames give end times 180 to 720 and a 720 ms cycle; the left walk uses the
		// plain frames and the right walk the mirrored ones.
		for (int i = 1; i <= 4; i++) {
			endTime += 180;
			catMovingLeft.frames.add("cat_step_" + i);
			catMovingLeft.frameTimings.add((Integer)endTime);
			catMovingRight.frames.add("cat_step_" + i + "_MIRROR");
			catMovingRight.frameTimings.add((Integer)endTime);
		}
		catMovingLeft.duration = endTime;
		catMovingRight.duration = endTime;
		animations.put("cat", new HashMap<String, Animation>());
		animations.get("cat").put("MOVINGLEFT", catMovingLeft);
		animations.get("cat").put("MOVINGRIGHT", catMovingRight);
		// Setting endFrame after the put still takes effect, because the map holds these same
		// objects.
		catMovingLeft.endFrame = "cat_step_2";
		catMovingRight.endFrame = "cat_step_2_MIRROR";
		
		// Within each 3300 ms cycle, catstraining shows for 0 to 2000 ms and catturn from 2001 to
		// 3300 ms.
		Animation catTurd = new Animation();
		catTurd.frames.add("catstraining");
		catTurd.frameTimings.add((Integer)2000);
		catTurd.frames.add("catturn");
		catTurd.frameTimings.add((Integer)3300);
		catTurd.duration = 3300;
		animations.get("cat").put("TURDING", catTurd);
	}
}
