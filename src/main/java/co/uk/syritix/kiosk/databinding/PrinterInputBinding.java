/*
 * Binds one printer entry row: a delete button plus three text fields for IP, name and short name,
 * all under a LinearLayout root. The inflate overload that takes a parent can attach each new row
 * to a container. Each call inflates a fresh row, so there is one independent binding per printer.
 * bind checks the row before any field is exposed.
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

public final class PrinterInputBinding implements ViewBinding {
    public final Button deletePrinterButton;
    public final EditText printerIp;
    public final EditText printerName;
    public final EditText printerShortName;
    private final LinearLayout rootView;

    private PrinterInputBinding(LinearLayout rootView, Button deletePrinterButton, EditText printerIp, EditText printerName, EditText printerShortName) {
        this.rootView = rootView;
        this.deletePrinterButton = deletePrinterButton;
        this.printerIp = printerIp;
        this.printerName = printerName;
        this.printerShortName = printerShortName;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static PrinterInputBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater keeps the returned view as the row itself; addView then
     * attaches it, so with attachToParent true the parent must not be null.
     */
    public static PrinterInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.printer_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PrinterInputBinding bind(View rootView) {
        // Checks run in the order delete button, IP, name, short name; a row missing both
        // printer_name and printer_short_name fails naming only printer_name.
        int id = R.id.delete_printer_button;
        Button deletePrinterButton = ViewBindings.findChildViewById(rootView, R.id.delete_printer_button);
        if (deletePrinterButton != null) {
            id = R.id.printer_ip;
            EditText printerIp = ViewBindings.findChildViewById(rootView, R.id.printer_ip);
            if (printerIp != null) {
                id = R.id.printer_name;
                EditText printerName = ViewBindings.findChildViewById(rootView, R.id.printer_name);
                if (printerName != null) {
                    id = R.id.printer_short_name;
                    EditText printerShortName = ViewBindings.findChildViewById(rootView, R.id.printer_short_name);
                    if (printerShortName != null) {
                        // Requires the row's root view to be a LinearLayout, since it is cast
                        // here.
                        return new PrinterInputBinding((LinearLayout) rootView, deletePrinterButton, printerIp, printerName, printerShortName);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
