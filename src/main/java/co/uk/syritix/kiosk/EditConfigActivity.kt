/*
 * Provides a form for editing the JSON config kept in the app's external files directory: a web
 * URL plus any number of printer rows, each with a name, an IP and a short name. On creation it
 * reads the existing file and inflates one row per stored printer. The add button appends an empty
 * row, and each row's delete button removes that row. Saving rebuilds the whole JSON from the URL
 * field and the rows currently in the layout, writes it over the file, and then closes every
 * activity in the task.
 */
package co.uk.syritix.kiosk

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.json.JSONArray
import org.json.JSONObject

class EditConfigActivity : Activity() {

    /**
     * Holds one child view per printer row. saveConfigToFile walks these children in order, so the
     * order of rows on screen becomes the order of the array in the file.
     */
    private lateinit var printerListLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_config)

        val webviewUrlInput: EditText = findViewById(R.id.webview_url)
        printerListLayout = findViewById(R.id.printer_list)
        val saveConfigButton: Button = findViewById(R.id.save_config_button)
        val addPrinterButton: Button = findViewById(R.id.add_printer_button)

        // Load existing config if available
        loadExistingConfig(webviewUrlInput)

        addPrinterButton.setOnClickListener {
            addPrinterInput()
        }

        saveConfigButton.setOnClickListener {
            saveConfigToFile(webviewUrlInput.text.toString())
        }
    }

    // Add a new printer input to the layout
    private fun addPrinterInput(name: String? = null, ip: String? = null, shortName: String? = null) {
        val inflater = LayoutInflater.from(this)
        val printerView = inflater.inflate(R.layout.printer_input, null)

        val printerNameInput: EditText = printerView.findViewById(R.id.printer_name)
        val printerIpInput: EditText = printerView.findViewById(R.id.printer_ip)
        val printerShortNameInput: EditText = printerView.findViewById(R.id.printer_short_name)
        val deletePrinterButton: Button = printerView.findViewById(R.id.delete_printer_button)

        // Pre-fill the fields if data is provided (when editing an existing config)
        printerNameInput.setText(name ?: "")
        printerIpInput.setText(ip ?: "")
        printerShortNameInput.setText(shortName ?: "")

        // Set the delete button click listener to remove this specific printer input
        deletePrinterButton.setOnClickListener {
            // The listener captures this row's own view, so a tap removes just this row from the
            // layout and from the next save.
            printerListLayout.removeView(printerView)
        }

        printerListLayout.addView(printerView)
    }

    // Load existing config from the config.json file if it exists
    private fun loadExistingConfig(webviewUrlInput: EditText) {
        val configFile = File(getExternalFilesDir(null), "config.json")

        // When no file exists, the form starts with a blank URL and no printer rows.
        if (configFile.exists()) {
            try {
                val configData = configFile.readText()
                val configJson = JSONObject(configData)

                // getString throws if "webview_url" is missing. The catch below then leaves the
                // URL blank and adds no rows.
                webviewUrlInput.setText(configJson.getString("webview_url"))

                val printersArray = configJson.getJSONArray("printers")
                // If any printer entry is missing a key, the exception stops the loop. Rows added
                // before that entry stay, and the remaining entries are skipped.
                for (i in 0 until printersArray.length()) {
                    val printerJson = printersArray.getJSONObject(i)
                    addPrinterInput(
                        printerJson.getString("name"),
                        printerJson.getString("ip"),
                        printerJson.getString("shortName")
                    )
                }
            } catch (e: Exception) {
                Log.e("EditConfigActivity", "Error reading config: ${e.message}")
            }
        }
    }

    // Save the updated configuration to the config.json file
    private fun saveConfigToFile(webViewUrl: String) {
        val configFile = File(getExternalFilesDir(null), "config.json")

        try {
            val jsonObject = JSONObject()
            jsonObject.put("webview_url", webViewUrl)

            val printersArray = JSONArray()
            // Reads the three fields back by id from each row. Empty fields are saved as empty
            // strings, and with no rows an empty array is written.
            for (i in 0 until printerListLayout.childCount) {
                val printerView = printerListLayout.getChildAt(i)
                val printerName = printerView.findViewById<EditText>(R.id.printer_name).text.toString()
                val printerIp = printerView.findViewById<EditText>(R.id.printer_ip).text.toString()
                val printerShortName = printerView.findViewById<EditText>(R.id.printer_short_name).text.toString()

                val printerJson = JSONObject().apply {
                    put("name", printerName)
                    put("ip", printerIp)
                    put("shortName", printerShortName)
                }

                printersArray.put(printerJson)
            }

            jsonObject.put("printers", printersArray)

            // FileOutputStream truncates the file, so the new JSON fully replaces the old config.
            // toString(4) indents it by four spaces. finishAffinity runs only if the write did not
            // throw.
            FileOutputStream(configFile).use { fos ->
                fos.write(jsonObject.toString(4).toByteArray())
                Log.d("EditConfigActivity", "Config saved successfully")
                finishAffinity()  // Close the app after saving the configuration
            }
        } catch (e: IOException) {
            Log.e("EditConfigActivity", "Error saving config file: ${e.message}")
        }
    }
}
