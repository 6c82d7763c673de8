// Stand-in for SwipeBackLayout's activity helper (me.imid.swipebacklayout.lib.app
// SwipeBackActivityHelper, shortened to lib.a.a_2; not served by any registry): it wraps the
// activity's content in a SwipeBackLayout.
package me.imid.swipebacklayout.lib.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class a_2 {

    private final Activity activity;
    private SwipeBackLayout layout;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** From the activity's onCreate: makes the swipe layout. */
    public void a() {
        layout = new SwipeBackLayout(activity);
    }

    /** From onPostCreate, once the content is set: moves the window's content into the swipe layout. */
    public void b() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout.addView(content);
        decor.addView(layout);
    }

    /** The swipe layout made by a(). */
    public SwipeBackLayout c() {
        return layout;
    }

    /** Finds a view by id inside the swipe layout, or null. */
    public View a(int id) {
        return layout == null ? null : layout.findViewById(id);
    }
}
