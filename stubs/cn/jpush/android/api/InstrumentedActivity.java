// Stand-in for JPush's InstrumentedActivity: a plain Activity base.
package cn.jpush.android.api;

public class InstrumentedActivity extends android.app.Activity {
}
