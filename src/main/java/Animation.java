/*
 * Holds frame names, their cumulative end times in milliseconds, and cycle length.
 */
import java.util.ArrayList;

public class Animation {
	boolean looping = true;
	int duration = 0;
	ArrayList<Integer> frameTimings = new ArrayList<Integer>();
	ArrayList<String> frames = new ArrayList<String>();
	String endFrame = "";
	
}
