/*
 * Checks three things: main grid item 0 starts CharmWomenActivity, its text view shows the
 * charmwomenText string resource, and the back button finishes the activity.
 */
package com.gartanor.girl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharmWomenTest {

	/** 魅力女人 on the main grid opens the article, which shows its text; 返回 closes it. */
	@Test
	public void charmWomenShowsTextAndGoesBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.menu_gridView)).performItemClick(null, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CharmWomenActivity.class.getName(), next.getComponent().getClassName());

		CharmWomenActivity charm = Robolectric.buildActivity(CharmWomenActivity.class, next).setup().get();
		String text = ((TextView) charm.findViewById(R.id.charm_women_but)).getText().toString();
		assertEquals(charm.getString(R.string.charmwomenText), text);
		// The length check keeps an empty resource from passing the equality test above.
		assertTrue(text.length() > 100);
		charm.findViewById(R.id.charm_wommen_back).performClick();
		// isFinishing becomes true as soon as finish has been called, before the activity is
		// destroyed.
		assertTrue(charm.isFinishing());
	}
}
