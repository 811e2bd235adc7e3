package app.config

import android.content.Context
import android.util.Log
import app.course.VocabStore
import app.course.VocabStore.UnitKind
import app.course.VocabUnit
import app.study2.StudyManager
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException

/**
 * A parser for vocabulary CSV files.
 */
class VocabCsvReader(ctx: Context) {
    private val vocab: VocabStore = VocabStore.getOrCreate(ctx)
    private val idGenerator: StudyManager = StudyManager.getInstance(ctx)

    private var reader: BufferedReader? = null

    /**
     * Imports a vocab CSV file.
     *
     * @return whether the operation was completed without errors
     */
    fun importCsv(pathAndFname: String, useId: Boolean): Boolean {
        try {
            reader = BufferedReader(FileReader(pathAndFname))
            while(true) {
                // Each line is one record. A quoted field cannot span lines, because quoting state
                // is reset for every line.
                val line = reader!!.readLine() ?: break
                // parse next line
                var escaped = false
                var field = ""
                var num = 0
                var quoted = false
                var unitName = ""
                var studyLang = ""
                var forms = ""
                var id = ""
                var pronunciation = ""
                var translation = ""
                var hint = ""

                // One extra step past the end reads a NUL, which closes the last field
                for(i in 0..line.length) {
                    // In quoted mode the NUL is added to the field rather than ending it, so a
                    // line with an unclosed quote loses its last field.
                    val c = if(i < line.length) line[i] else '\u0000'
                    if(escaped) {
                        // A backslash makes the next character literal, either inside or outside
                        // quotes, matching the escaping in VocabCsvWriter.writeField.
                        field += c
                        escaped = false
                        continue
                    }
                    if(quoted) {
                        if(c == '"') {
                            quoted = false  // end quoted expression
                            continue
                        }
                        if(c == '\\') escaped = true
                        else field += c
                        continue
                    }
                    if(c == '"') {
                        quoted = true
                        continue
                    }
                    if(c == '\\') {
                        escaped = true
                        continue
                    }
                    // Field 3 is counted but dropped, and fields past 8 are ignored. For the line
                    // "a";"b";"";"x", unitName is a, studyLang is b and forms is x.
                    if(c.code == 0 || c == ';') {
                        // Record current field and continue
                        num++
                        when(num) {
                            1 -> unitName = field
                            2 -> studyLang = field
                            4 -> forms = field
                            5 -> pronunciation = field
                            6 -> translation = field
                            7 -> hint = field
                            8 -> id = field
                        }
                        field = ""
                    }
                    // Other characters outside quotes are ignored
                }

                // Handle line
                if(forms.isNotEmpty()) {
                    // Find (and possibly create) word to update
                    var unit: VocabUnit? = vocab.findUnitByName(unitName, studyLang)
                    if(unit == null) {
                        // A unit that is not found gets a generated "u-" id and is created as
                        // CUSTOM under the default topic.
                        unit = vocab.addUnit(vocab.defaultTopic, "u-${idGenerator.getTrackerName()}", UnitKind.CUSTOM)
                    }
                    // A unit found by name and language still has its names and studyLang
                    // overwritten with the CSV values.
                    unit.names.setEn(unitName)
                    unit.studyLang = studyLang
                    unit.isModified = true

                    var word = if( useId ) unit.findWordById(id) else unit.findWordByPrimaryForm(forms)
                    if(word == null) {
                        // Without useId, or when the id field is empty, new words get a generated
                        // "w-" id, so re-importing without ids matches words only by primary form.
                        if(!useId || id.isEmpty()) id = "w-${idGenerator.getTrackerName()}"
                        word = vocab.addWord(unit, id, UnitKind.CUSTOM)
                        word.sectionId = vocab.getDefaultSection(unit).id
                    }

                    // A matching BUILTIN word is left untouched, and the rest of this line is
                    // skipped.
                    if(word.kind != UnitKind.CUSTOM) {
                        Log.d("VocabCSVReader", "Refusing to update builtin word from CSV, id=${word.id}")
                        continue
                    }
                    word.forms.content = forms
                    word.pronunciation = pronunciation
                    word.translation.setEn(translation)
                    word.hint.setEn(hint)
                }
            }

            // Reaching here means the import succeeded. On an exception false is returned; the
            // reader is closed either way.
            return true
        } catch( e: FileNotFoundException ) {
            Log.e("VocabCSVReader", "File not found: $pathAndFname")
        } catch( e: IOException ) {
            Log.e("VocabCSVReader", "Exception: $e")
        } finally {
            reader?.close()
        }
        return false
    }
}
