/*
 * Checks the view binding classes for the three layouts. Each inflate must return fields whose ids
 * match the layout's views, and the row binding must attach to a parent when asked. bind must
 * throw a NullPointerException naming the resource of a required view that has been removed.
 */
package co.uk.syritix.kiosk

import android.view.LayoutInflater
import android.widget.FrameLayout

import co.uk.syritix.kiosk.databinding.ActivityEditConfigBinding
import co.uk.syritix.kiosk.databinding.ActivityMainBinding
import co.uk.syritix.kiosk.databinding.PrinterInputBinding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingTest {

    private val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun inflateBindsEachLayout() {
        val main = ActivityMainBinding.inflate(inflater)
        assertEquals(listOf(R.id.webView, R.id.exit_area, R.id.reload_area, R.id.edit_area),
            listOf(main.webView, main.exitArea, main.reloadArea, main.editArea).map { it.id })
        val edit = ActivityEditConfigBinding.inflate(inflater)
        assertEquals(listOf(R.id.webview_url, R.id.printer_list, R.id.add_printer_button, R.id.save_config_button),
            listOf(edit.webviewUrl, edit.printerList, edit.addPrinterButton, edit.saveConfigButton).map { it.id })
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Passing true attaches the row's root to parent, which the assertion below checks.
        val row = PrinterInputBinding.inflate(inflater, parent, true)
        assertEquals(listOf(R.id.printer_name, R.id.printer_ip, R.id.printer_short_name, R.id.delete_printer_button),
            listOf(row.printerName, row.printerIp, row.printerShortName, row.deletePrinterButton).map { it.id })
        assertSame(parent, row.root.parent)
    }

    @Test
    fun bindNamesTheMissingView() {
        val row = PrinterInputBinding.inflate(inflater).root
        // Removing printer_name from the inflated row makes bind fail on exactly that view.
        row.removeView(row.findViewById(R.id.printer_name))
        val error = assertThrows(NullPointerException::class.java) { PrinterInputBinding.bind(row) }
        // The message gives the full resource name package:id/name, not the numeric id.
        assertEquals("Missing required view with ID: co.uk.syritix.kiosk:id/printer_name", error.message)
    }
}
