/*
 * Application subclass with no members, so it adds no behaviour.
 */
package ash.devalharbi.app.magiccopy;

import android.app.Application;

public class MagicCopy extends Application {
}
