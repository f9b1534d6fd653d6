/*
 * Checks under Robolectric that ViewInjector.inject fills @ViewMapping fields from an inflated
 * layout by view name. It inflates the floating layout, whose resource id is looked up by name,
 * and injects into a SubPage. It then reads a private field declared in the superclass and a
 * subclass field whose name matches no view.
 */
package com.tortatix.easdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.tortatix.easdk_base.annotaion.ViewMapping;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.utils.ViewInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** @ViewMapping fields, private ones and those of superclasses too, get the root's views by name. */
@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {
    static class Page {
        @ViewMapping(str_ID = "touch_ball", type = "id")
        private ImageView ball;
    }

    static class SubPage extends Page {
        @ViewMapping(str_ID = "no_such_view", type = "id")
        View missing = new View(RuntimeEnvironment.getApplication());
    }

    @Test
    public void injectsByName() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(ResourceHelper.getLayout(context, "ea_float_layout"), null);
        SubPage page = new SubPage();
        ViewInjector.inject(page, root);
        // The cast to Page is needed because a private field is not a member of SubPage's type, so
        // page.ball would not compile.
        assertNotNull(((Page) page).ball);
        // The field began as a real View, so null here shows that the injector overwrote it with
        // the empty lookup rather than skipping the unknown name.
        assertNull(page.missing);
    }
}
