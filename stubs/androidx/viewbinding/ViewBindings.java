// Stand-in for androidx.viewbinding, which no registry here serves: the member the bindings call.
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {

    private ViewBindings() {
    }

    /** The view with this id below rootView, not rootView itself; null when there is none. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        T view = rootView.findViewById(id);
        return view == rootView ? null : view;
    }
}
