/**
 * Mutable double holder; stored speeds are scaled in place through it.
 */
public class MyDouble {
	double val;
	MyDouble(double val) {
		this.val = val;
	}
}
