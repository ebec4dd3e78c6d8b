/*
 * Wraps the edit-config layout's root and four child views in typed fields, so callers reach the
 * URL field, the printer list and both buttons without their own lookups. Either inflate overload
 * ends in bind, which checks that every required view exists before building the object. The
 * constructor is private, so bind is the only way to get an instance.
 */
package co.uk.syritix.kiosk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.uk.syritix.kiosk.R;

public final class ActivityEditConfigBinding implements ViewBinding {
    public final Button addPrinterButton;
    public final LinearLayout printerList;
    private final LinearLayout rootView;
    public final Button saveConfigButton;
    public final EditText webviewUrl;

    private ActivityEditConfigBinding(LinearLayout rootView, Button addPrinterButton, LinearLayout printerList, Button saveConfigButton, EditText webviewUrl) {
        this.rootView = rootView;
        this.addPrinterButton = addPrinterButton;
        this.printerList = printerList;
        this.saveConfigButton = saveConfigButton;
        this.webviewUrl = webviewUrl;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityEditConfigBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach set to false so the returned view is the layout root rather than the
     * parent, while the parent still supplies layout parameters; attaching is then done by hand
     * when asked.
     */
    public static ActivityEditConfigBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_edit_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityEditConfigBinding bind(View rootView) {
        // id is updated before each lookup so that, on failure, it holds the first missing view;
        // for example, if the add button is found but printer_list is not, the message names
        // printer_list and later views are never checked.
        int id = R.id.add_printer_button;
        Button addPrinterButton = ViewBindings.findChildViewById(rootView, R.id.add_printer_button);
        if (addPrinterButton != null) {
            id = R.id.printer_list;
            LinearLayout printerList = ViewBindings.findChildViewById(rootView, R.id.printer_list);
            if (printerList != null) {
                id = R.id.save_config_button;
                Button saveConfigButton = ViewBindings.findChildViewById(rootView, R.id.save_config_button);
                if (saveConfigButton != null) {
                    id = R.id.webview_url;
                    EditText webviewUrl = ViewBindings.findChildViewById(rootView, R.id.webview_url);
                    if (webviewUrl != null) {
                        // The cast requires the layout's root to be a LinearLayout.
                        return new ActivityEditConfigBinding((LinearLayout) rootView, addPrinterButton, printerList, saveConfigButton, webviewUrl);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
