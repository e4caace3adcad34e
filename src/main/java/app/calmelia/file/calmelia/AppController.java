/*
 * An Application subclass that adds no behavior of its own.
 */
package app.calmelia.file.calmelia;

import android.app.Application;

public class AppController extends Application {

}
