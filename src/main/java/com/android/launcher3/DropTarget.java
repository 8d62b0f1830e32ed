package com.android.launcher3;

/** Something that an item being dragged can be dropped on. */
public interface DropTarget {

    /** What is being dragged. */
    class DragObject {
    }
}
