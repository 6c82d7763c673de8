// Stand-in for SwipeBackLayout's activity helper (me.imid.swipebacklayout.lib.app
// SwipeBackActivityHelper; not served by any registry): it wraps the
// activity's content in a SwipeBackLayout.
package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivityHelper {

    private final Activity activity;
    private SwipeBackLayout layout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** From the activity's onCreate: makes the swipe layout. */
    public void onActivityCreate() {
        // Unlike the library's helper, this does not make the window transparent here.
        layout = new SwipeBackLayout(activity);
    }

    /** From onPostCreate, once the content is set: moves the window's content into the swipe layout. */
    public void onPostCreate() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout.addView(content);
        decor.addView(layout);
    }

    /** The swipe layout made by onActivityCreate(). */
    public SwipeBackLayout getSwipeBackLayout() {
        return layout;
    }

    /** Finds a view by id inside the swipe layout, or null. */
    public View findViewById(int id) {
        return layout == null ? null : layout.findViewById(id);
    }
}
