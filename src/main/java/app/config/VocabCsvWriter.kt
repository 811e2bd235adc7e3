package app.config

import android.content.Context
import android.net.Uri
import android.util.Log
import app.course.VocabStore
import app.course.VocabStore.UnitKind
import app.course.VocabUnit
import app.course.VocabWord
import java.io.FileNotFoundException
import java.io.OutputStream
import java.io.PrintWriter
import java.io.UnsupportedEncodingException

/**
 * Writes user-created vocab lessons and words to a CSV file in a manner
 * that it can be reimported using [VocabCsvReader].
 */
class VocabCsvWriter(ctx: Context) {
    private val vocab: VocabStore = VocabStore.getOrCreate(ctx)

    /**
     * State is kept per call, so a single instance should not be used for overlapping writes.
     */
    private var withIds = true
    private var writer: PrintWriter? = null

    /**
     * Writes an arbitrary string as a CSV field to the backing output stream.
     * Escapes the field with double quotes and handles special characters. Always
     * adds a trailing semicolon.
     * @param s A string to write
     */
    private fun writeField(s: String?) {
        writer!!.print("\"")
        if(s != null) {
            // Backslashes are doubled before quotes are escaped. Reversing the order would double
            // the backslash added for each quote.
            writer!!.print(s.replace("\\", "\\\\").replace("\"", "\\\""))
        }
        // Every field ends with a semicolon, including the last, so the reader sees one extra
        // empty field before the NUL.
        writer!!.print("\";")
    }

    /**
     * Writes all custom vocabulary cards to a file, using CSV.
     *
     * @param uri An Uri for the stream to write to.
     * @return Whether the operation was successful or not.
     */
    fun writeToUri(uri: Uri, withIds: Boolean): Boolean {
        this.withIds = withIds
        // The Uri's path is used as the file name, so this works for file Uris and plain paths.
        return writeWith { PrintWriter(uri.path, "UTF-8") }
    }

    /**
     * Write all custom vocabulary cards to a given output stream.
     *
     * @param output A stream to write to.
     * @return Whether the operation was successful or not.
     */
    fun writeToStream(output: OutputStream, withIds: Boolean): Boolean {
        this.withIds = withIds
        return writeWith { PrintWriter(output) }
    }

    private fun writeWith(writerFactory: () -> PrintWriter): Boolean {
        try {
            writer = writerFactory()
            // The use block closes the stream, or the caller's OutputStream, even when writing
            // fails.
            writer!!.use {
                writeCustomWords()
            }
            writer = null
            return true
        } catch( fe: FileNotFoundException ) {
            Log.e("VocabCSVWriter", "File not found: ${fe.message}")
        } catch( e: UnsupportedEncodingException ) {
            Log.e("VocabCSVWriter", "Unsupported encoding: ${e.message}")
        }
        return false
    }

    private fun writeCustomWords() {
        for(topic in vocab.topics) {
            for(unit in topic.cardIterator()) {
                unit.forEachWord { if(it.kind == UnitKind.CUSTOM) writeWord(unit, it) }
            }
        }
    }

    private fun writeWord(unit: VocabUnit, word: VocabWord) {
        writeField(unit.names.en)
        writeField(unit.studyLang)
        // This is an empty placeholder for the third column, which the reader skips, so the later
        // fields keep their positions.
        writeField("")
        writeField(word.forms.content)
        writeField(word.pronunciation)
        writeField(word.translation.en)
        writeField(word.hint.en)

        // Without ids, the reader can only match words by primary form.
        if(withIds) {
            Log.d("VocabCSVWriter", "Saving ${word.id}")
            writeField(word.id)
        }

        writer!!.println()
    }
}
