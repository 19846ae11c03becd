/**
 * Mutable 2D point or vector; positions and directions are edited in place.
 */
public class MyXY {
	public double x, y;
	public MyXY(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
