/*
 * An Activity subclass that adds no fields, methods or overrides to Activity.
 */
package org.norletra;

import android.app.Activity;

public class recordsound extends Activity {
}
