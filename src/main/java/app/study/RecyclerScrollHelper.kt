package app.study

import androidx.recyclerview.widget.RecyclerView
import item.model.HeaderAdapter

class RecyclerScrollHelper {
  fun attach(behaviour: ScrollBehaviour, recyclerView: RecyclerView) {
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // This is reported on every scroll event, including zero-distance ones, so onHeaderHeight
        // must handle repeated identical values cheaply.
        behaviour.onHeaderHeight(findHeaderHeight(recyclerView))
      }
    })
  }

  /**
   * Returns the header height reported by the recycler's adapter, or 0 if the adapter is not a
   * HeaderAdapter.
   */
  private fun findHeaderHeight(recyclerView: RecyclerView): Int {
    val adapter = recyclerView.adapter
    if (adapter is HeaderAdapter) {
      // The current recycler height is passed in, so the header height may depend on how tall the
      // visible area is.
      val recyclerHeight = recyclerView.height
      return adapter.computeHeaderHeight(recyclerHeight)
    }
    return 0
  }

  abstract class ScrollBehaviour {
    /**
     * Called with the height of the adapter's header whenever the recycler view scrolls.
     */
    abstract fun onHeaderHeight(height: Int)
  }
}
