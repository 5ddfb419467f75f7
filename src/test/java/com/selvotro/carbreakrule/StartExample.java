/*
 * Prints the home screen's title, city and grid cells after a full launch. It is a runnable
 * example rather than a check, since it asserts nothing.
 */
package com.selvotro.carbreakrule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start, as a device does it when the icon is tapped: the stub backend is up, Robolectric has
 * created Myapp, then the launcher activity MainGroup starts; once the start-up queries are done
 * this prints what the home screen shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		// start() returns at once while the backend is already running, so calling it again does
		// nothing.
		backend.StubBackend.start();
		// Runs every AsyncTask's background work inline on the calling thread, so the start-up
		// queries finish within setup() and the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainGroup group = Robolectric.buildActivity(MainGroup.class).setup().get();
		// Runs what was posted to the main looper, such as MKSearch answers and task results,
		// before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("title: " + ((TextView) group.findViewById(R.id.main_titlename)).getText());
		System.out.println("city:  " + ((TextView) group.findViewById(R.id.main_you)).getText());
		// The grid belongs to the child activity the group hosts under the id shouye, not to the
		// group's own view tree.
		GridView grid = (GridView) group.getLocalActivityManager().getActivity("shouye").findViewById(R.id.main_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("cell " + i + ": " + texts(grid.getAdapter().getView(i, null, grid)));
		}
	}

	/**
	 * Collects a view's text depth-first. A TextView gives its text plus a space, and its
	 * children, if any, are not visited. A ViewGroup joins its children's text in order, and any
	 * other view gives "". For example, a layout holding TextViews "A" and "B" gives "A B ".
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
