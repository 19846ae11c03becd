/*
 * Hard-coded level setup: background level4, four cat row y values, and side flags paired with
 * rows by list index.
 */
import java.util.ArrayList;

public class Level {
	
	ArrayList<Integer> catRows = new ArrayList<Integer>(); // y values of the cat rows
	ArrayList<Boolean> sides = new ArrayList<Boolean>();
	
	String levelBG = "";
	
	public void init() {
		levelBG = "level4";
		catRows.add(300);
		catRows.add(500);
		catRows.add(650);
		catRows.add(400);
		
		sides.add(new Boolean(true));
		sides.add(new Boolean(false));
		sides.add(new Boolean(true));
		sides.add(new Boolean(false));
	}
	
}
