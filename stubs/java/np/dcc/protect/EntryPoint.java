package np.dcc.protect;

/**
 * Stand-in for the code-protection loader. The protected code is not part of this build, so stub
 * loads nothing: the native methods that it would bind stay unbound.
 */
public class EntryPoint {

	public static void stub(int index) {
	}
}
