// Stand-in for androidx.viewbinding, which no registry here serves: the member the bindings call.
package androidx.viewbinding;

import android.view.View;

/** A layout's typed views, rooted at one view. */
public interface ViewBinding {
    View getRoot();
}
