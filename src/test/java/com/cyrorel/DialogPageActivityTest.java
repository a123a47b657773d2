/*
 * Exercises BillingActivity's page stack under Robolectric. A plain host Activity is set as
 * MyEngine's context and asks BillingActivity.startPage for a WebViewPage. BillingActivity is then
 * launched from the Intent that the host recorded. The stacked page views are read as children of
 * the first child of the content view, and the test checks forward, back, clearing the stack and
 * closing.
 */
package com.cyrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrorel.os.MyEngine;
import com.cyrorel.page.abroad.AbstractEmptyDialogPage;
import com.cyrorel.page.abroad.WebViewPage;
import com.snail.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogPageActivityTest {

    private static Bundle webArgs(String title) {
        Bundle args = new Bundle();
        args.putString(WebViewPage.TITLE, title);
        args.putString(WebViewPage.URL, "http://127.0.0.1:18081/" + title);
        return args;
    }

    /**
     * Reads the page's title bar text. If the page has no cyrorel_title_text view, findViewById
     * gives null and this throws.
     */
    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.cyrorel_title_text)).getText().toString();
    }

    @Test
    public void pagesStackForwardBackwardAndClear() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // startPage takes no context argument, and its Intent is looked for on this Activity, so
        // the Activity is set as the engine's context first.
        MyEngine.getEngine().setContext(game);
        BillingActivity.startPage(WebViewPage.class, webArgs("terms"));
        // Robolectric only records the Intent without launching anything. Its "class" extra names
        // the page class that BillingActivity should show.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), intent.getStringExtra("class"));

        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // Every page is a child of one container, and index 0 is the bottom of the stack.
        ViewGroup pages = (ViewGroup) ((ViewGroup) billing.findViewById(android.R.id.content)).getChildAt(0);
        View terms = pages.getChildAt(0);
        assertEquals("terms", title(terms));
        assertEquals("http://127.0.0.1:18081/terms",
                shadowOf((WebView) terms.findViewById(R.id.cyrorel_webview)).getLastLoadedUrl());

        // forward keeps the current page under the new one; back returns to it
        billing.forward(AbstractEmptyDialogPage.class);
        // The page below is hidden with GONE, not removed, so it keeps its state and its loaded
        // URL.
        assertEquals(2, pages.getChildCount());
        assertEquals(View.GONE, terms.getVisibility());
        billing.onBackPressed();
        assertEquals(1, pages.getChildCount());
        assertEquals(View.VISIBLE, terms.getVisibility());

        // clearAllPageStack leaves only the top page; forward without keeping replaces it
        billing.forward(WebViewPage.class, webArgs("privacy"));
        // The stack was [terms, privacy], and clearing drops every page under the top one.
        billing.clearAllPageStack();
        assertEquals(1, pages.getChildCount());
        assertEquals("privacy", title(pages.getChildAt(0)));
        // The false argument replaces the top page instead of stacking, so the count stays 1 and
        // the remaining child is the empty dialog page's RelativeLayout root.
        billing.forward(AbstractEmptyDialogPage.class, false);
        assertEquals(1, pages.getChildCount());
        assertTrue(pages.getChildAt(0) instanceof RelativeLayout);

        // going back from the last page closes the Activity
        billing.forward(WebViewPage.class, webArgs("help"));
        // The stack is [empty page, help]. The close button on help, at index 1, pops only that
        // page, so one page is left and the Activity keeps running.
        pages.getChildAt(1).findViewById(R.id.cyrorel_title_button_close).performClick();
        assertFalse(billing.isFinishing());
        billing.onBackPressed();
        assertTrue(billing.isFinishing());
    }
}
