package item.model

/**
 * The kinds of rows a HeaderAdapter shows; each has its own view holder and layout.
 */
enum class ItemType {
    /**
     * Each constant selects one view holder and layout, so a new kind needs both as well.
     */
    HEADER,
    SUBHEADER,
    RAISED_BUTTON,
    SINGLE,
    SINGLE_WITH_DRAWABLE,
    DOUBLE,
    DOUBLE_WITH_DRAWABLE,
    DOUBLE_WITH_DRAWABLE_AND_BADGE,
    LARGE,
}
