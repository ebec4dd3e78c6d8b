/*
 * Holds the main layout's root together with its web view and three plain views, keyed by the
 * edit, exit and reload ids, as typed fields. Both inflate overloads funnel into bind, which
 * throws a NullPointerException naming the first absent view instead of returning a partial
 * binding.
 */
package co.uk.syritix.kiosk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.uk.syritix.kiosk.R;

public final class ActivityMainBinding implements ViewBinding {
    public final View editArea;
    public final View exitArea;
    public final View reloadArea;
    private final RelativeLayout rootView;
    public final WebView webView;

    private ActivityMainBinding(RelativeLayout rootView, View editArea, View exitArea, View reloadArea, WebView webView) {
        this.rootView = rootView;
        this.editArea = editArea;
        this.exitArea = exitArea;
        this.reloadArea = reloadArea;
        this.webView = webView;
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent layout parameters and stays
     * unattached.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // Views are looked up in a fixed order: edit, exit, reload, then webView; id always names
        // the view currently sought, so the exception reports exactly the one that stopped the
        // chain.
        int id = R.id.edit_area;
        View editArea = ViewBindings.findChildViewById(rootView, R.id.edit_area);
        if (editArea != null) {
            id = R.id.exit_area;
            View exitArea = ViewBindings.findChildViewById(rootView, R.id.exit_area);
            if (exitArea != null) {
                id = R.id.reload_area;
                View reloadArea = ViewBindings.findChildViewById(rootView, R.id.reload_area);
                if (reloadArea != null) {
                    id = R.id.webView;
                    WebView webView = ViewBindings.findChildViewById(rootView, R.id.webView);
                    if (webView != null) {
                        return new ActivityMainBinding((RelativeLayout) rootView, editArea, exitArea, reloadArea, webView);
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry form for a readable
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
