/*
 * A mutable int box that a method fills in for its caller to read back.
 */
package info.eldedor.taqwim;

/**
 * Holds an int that MA6 fills in as a result.
 */
public class Ntgr {
	public int val;

	public Ntgr(int val) {
		this.val = val;
	}
}
