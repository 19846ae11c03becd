/**
 * Mutable boolean holder, so flags stored in GameState change in place.
 */
public class MyBoolean {
	boolean val;
	MyBoolean(boolean val) {
		this.val = val;
	}
}
