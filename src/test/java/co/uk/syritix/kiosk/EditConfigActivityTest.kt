/*
 * Checks the config editor screen against config.json in the app's external files folder. Each
 * test writes that file first, then builds the activity through setup, which loads the URL field
 * and one printer row per entry into printer_list. The first test edits through the on-screen
 * buttons and reads the saved JSON back. The second expects that a config without webview_url
 * gives no rows and leaves the activity open.
 */
package co.uk.syritix.kiosk

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import java.io.File

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditConfigActivityTest {

    private val configFile = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config.json")

    private fun rows(list: LinearLayout) = (0 until list.childCount).map { i ->
        listOf(R.id.printer_name, R.id.printer_ip, R.id.printer_short_name)
            .joinToString("|") { list.getChildAt(i).findViewById<EditText>(it).text }
    }

    @Test
    fun loadsEditsAndSavesTheConfigInOnScreenOrder() {
        configFile.writeText("""{"webview_url": "https://till.test", "printers": [
            {"name": "Kitchen", "ip": "127.0.0.1", "shortName": "kitchen"},
            {"name": "Bar", "ip": "127.0.0.2", "shortName": "bar"}]}""")
        val activity = Robolectric.buildActivity(EditConfigActivity::class.java).setup().get()
        val url = activity.findViewById<EditText>(R.id.webview_url)
        val list = activity.findViewById<LinearLayout>(R.id.printer_list)
        assertEquals("https://till.test", url.text.toString())
        assertEquals(listOf("Kitchen|127.0.0.1|kitchen", "Bar|127.0.0.2|bar"), rows(list))

        activity.findViewById<View>(R.id.add_printer_button).performClick()
        // The add button appends a row, so after the two loaded rows the new one sits at index 2.
        val added = list.getChildAt(2)
        added.findViewById<EditText>(R.id.printer_name).setText("Bill")
        added.findViewById<EditText>(R.id.printer_ip).setText("127.0.0.3")
        added.findViewById<EditText>(R.id.printer_short_name).setText("bill")
        // Deleting row 0 (Kitchen) after the add leaves Bar then Bill, the order the saved
        // printers array must keep.
        list.getChildAt(0).findViewById<View>(R.id.delete_printer_button).performClick()
        url.setText("https://till2.test")
        activity.findViewById<View>(R.id.save_config_button).performClick()

        val saved = JSONObject(configFile.readText())
        val printers = saved.getJSONArray("printers")
        assertEquals("https://till2.test", saved.getString("webview_url"))
        assertEquals(listOf("Bar|127.0.0.2|bar", "Bill|127.0.0.3|bill"), (0 until printers.length()).map {
            printers.getJSONObject(it).run { "${getString("name")}|${getString("ip")}|${getString("shortName")}" }
        })
        // Saving is also expected to finish the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun opensWithNoRowsWhenTheConfigLacksTheUrl() {
        // Only webview_url is absent; even so, the Kitchen printer must not appear as a row.
        configFile.writeText("""{"printers": [{"name": "Kitchen", "ip": "127.0.0.1", "shortName": "kitchen"}]}""")
        val activity = Robolectric.buildActivity(EditConfigActivity::class.java).setup().get()
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.printer_list).childCount)
        assertFalse(activity.isFinishing)
    }
}
