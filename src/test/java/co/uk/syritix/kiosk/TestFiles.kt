package co.uk.syritix.kiosk

import java.io.File

/** Checks condition every 50 ms until it holds or the seconds have passed. */
internal fun waitUntil(seconds: Int, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
    }
}

/** Lays file with text, runs block, then removes the file and the folders that laying it made. */
internal fun withFile(file: File, text: String, block: () -> Unit) {
    val madeDir = generateSequence(file.parentFile) { it.parentFile }.lastOrNull { !it.exists() }
    file.parentFile.mkdirs()
    file.writeText(text)
    try {
        block()
    } finally {
        file.delete()
        madeDir?.deleteRecursively()
    }
}
