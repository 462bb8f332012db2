package io.lanrilix.video.browser.data;

/**
 * An item that ReSelectableAdapter can mark as selected. Each item keeps its own selected flag.
 */
public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Whether the item may be chosen; TableObject always returns true.
     */
    boolean isEnabled();
}
