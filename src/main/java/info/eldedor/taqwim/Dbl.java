/*
 * A mutable double that MA6 methods fill in, so they can return several values through their
 * parameters.
 */
package info.eldedor.taqwim;

/**
 * Holds a double that MA6 fills in as a result.
 */
public class Dbl {
	public double val;

	public Dbl(double val) {
		this.val = val;
	}
}
