/*
 * Keeps one shared tree of decks, units, sections and words. getOrCreate builds it once: the
 * constructor adds a default deck, then builtin vocab is read from the asset index and user vocab
 * from a CSV in the files directory, and later calls return the same store. The add methods attach
 * a new object to its parent, the find methods search decks in list order, and builtin unit words
 * load lazily through loadUnitIfNecessary.
 */
package app.course

import android.content.Context
import android.net.Uri
import app.config.StyleConfigReader
import app.config.VocabCsvReader
import app.config.VocabCsvWriter
import app.config.VocabRecordParser
import furigana.Translations
import java.io.IOException

class VocabStore {
  enum class UnitKind { BUILTIN, CUSTOM }

  /**
   * The default deck has an empty id and is added first, so findTopic("") returns it and every
   * search starts with it.
   */
  val defaultTopic = Deck("")
  val topics = mutableListOf<Deck>()

  init {
    defaultTopic.names.setJa("【自：じ】【分：ぶん】の")
    defaultTopic.names.setDe("Meine eigenen")
    defaultTopic.names.setEn("Your own")
    defaultTopic.names.setFr("Ma propre")
    defaultTopic.names.setIt("La mia")
    defaultTopic.started = true
    topics.add(defaultTopic)
  }

  companion object {
    fun isLoaded() = instance != null

    var instance: VocabStore? = null
      private set

    fun getOrCreate(ctx: Context): VocabStore {
      var vs = instance
      if (vs == null) {
        vs = VocabStore()
        instance = vs
        vs.loadBuiltinVocab(ctx)
        vs.loadUserVocab(ctx)
      }
      return vs
    }
  }

  private fun loadBuiltinVocab(ctx: Context) {
    loadVocabDir("voc_ja_en", ctx)
  }

  private fun loadVocabDir(dirName: String, ctx: Context) {
    try {
      ctx.assets.open("$dirName/index.voc").use { s ->
        StyleConfigReader(s, dirName, this).read()
      }
    } catch (e: IOException) {
      // A missing or unreadable builtin index is fatal: the IOException is rethrown unchecked out
      // of getOrCreate.
      e.printStackTrace()
      throw RuntimeException("Failed: loadBuiltinVocabFromDir: " + dirName)
    }
  }

  private fun loadUserVocab(ctx: Context) {
    try {
      val filename = ctx.filesDir.toString() + "/user-vocab.csv"
      VocabCsvReader(ctx).importCsv(filename, true)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun addSection(u: VocabUnit, id: String): Section {
    val s = Section(id)
    u.addSection(s)
    return s
  }

  fun addTopic(id: String): Deck {
    val t = Deck(id)
    topics.add(t)
    return t
  }

  fun addUnit(topic: Deck, id: String, kind: UnitKind): VocabUnit {
    val u = VocabUnit(id, kind)
    topic.addCard(u)
    return u
  }

  fun addWord(u: VocabUnit, id: String, kind: UnitKind): VocabWord {
    val w = VocabWord(id, kind)
    u.addWord(w)
    return w
  }

  /**
   * A unit may sit in more than one deck, and it is removed from each deck that holds it.
   */
  fun removeUnitEverywhere(unyt: VocabUnit) {
    for (topic in topics) {
      if (topic.containsCard(unyt)) {
          topic.removeCard(unyt)
      }
    }
  }

  /**
   * Removes the word from every unit of every deck, not only from the first unit that holds it.
   */
  fun removeWordEverywhere(w: VocabWord) {
    for (topic in topics) {
      for (unyt in topic.cardIterator()) {
        if (unyt.containsWord(w)) {
          unyt.removeWord(w)
        }
      }
    }
  }

  fun findTopic(id: String): Deck? {
    for (t in topics) {
      if (t.id == id) {
        return t
      }
    }
    return null
  }

  /**
   * Returns the first match in deck order, so a unit id found in two decks resolves to the earlier
   * deck. A null id gives null.
   */
  fun findUnit(s: String?): VocabUnit? {
    if (s == null) return null
    for (t in topics) {
      val found = t.findCard(s)
      if (found != null) return found
    }
    return null
  }

  fun findUnitByName(name: String, studyLang: String): VocabUnit? {
    for (t in topics) {
      val found = t.findCardByNameAndLang(name, studyLang)
      if (found != null) return found
    }
    return null
  }

  fun findWord(id: String?): VocabWord? {
    if (id == null) return null
    for (t in topics) {
      val found = t.findDefinition(id)
      if (found != null) return found
    }
    return null
  }

  fun getDefaultSection(u: VocabUnit): Section {
    // Reuses the first section whose English name is empty, else creates one with id unitId
    // plus "-dft", so repeated calls return the same section once it exists.
    return u.findSection { s -> s.names.en.isEmpty() } ?: addSection(u, u.unitId + "-dft")
  }

  fun getTopics(): MutableIterator<Deck> = topics.iterator()

  // Given a unyt that as yet has not loaded vocab from file, load it if appropriate.
  fun loadUnitIfNecessary(unyt: VocabUnit, ctx: Context) {
    // Only builtin units with a level above 0 and no words are loaded, so a level of 0 never
    // loads. A file that yields no words is read again on each call. Example: a level-2 builtin
    // unit has 0 words after refresh, so it is reloaded here.
    if (unyt.kind == UnitKind.BUILTIN && unyt.level > 0 && unyt.countWords() == 0) { // builtin and not loaded yet
      try {
        ctx.assets.open(unyt.assetPath).use { s ->
          VocabRecordParser(s, unyt, this).read()
        }
      } catch (e: IOException) {
        e.printStackTrace()
        throw RuntimeException("Failed: loadUnytIfNecessary: " + unyt.assetPath)
      }
    }
  }

  fun saveUserVocab(ctx: Context): Boolean {
    val w = VocabCsvWriter(ctx)
    // This is the same path that loadUserVocab reads, so a new store picks up the saved file on
    // its next getOrCreate.
    val filename = ctx.filesDir.toString() + "/user-vocab.csv"
    val uri = Uri.parse(filename)
    return w.writeToUri(uri, true)
  }

  class Section(val id: String) {
    val names = Translations()
  }
}
