package tv.ouya.console.api;

import android.content.Context;

/**
 * Stand-in for the OUYA ODK's controller, a device that is not here: no controller is attached
 * unless a test's own call attaches one for a player.
 */
public class OuyaController {

	public static final int MAX_CONTROLLERS = 4;

	private static final OuyaController[] controllers = new OuyaController[MAX_CONTROLLERS];
	private static Context context;

	private final int playerNum;

	private OuyaController(int playerNum) {
		this.playerNum = playerNum;
	}

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized OuyaController attach(int playerNum) {
		controllers[playerNum] = new OuyaController(playerNum);
		return controllers[playerNum];
	}

	public static synchronized void detach(int playerNum) {
		controllers[playerNum] = null;
	}

	public static synchronized OuyaController getControllerByPlayer(int playerNum) {
		return context == null ? null : controllers[playerNum];
	}

	public int getPlayerNum() {
		return playerNum;
	}
}
