// Stand-in for the publisher SDK's Application (not served by any registry): a plain Application,
// so that com.qk.game.GameApplication, its child, runs.
package com.forgameuc;

import android.app.Application;

public class GameApplication extends Application {
}
