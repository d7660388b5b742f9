/*
 * Callback through which the recommendation views report taps on a category entry or on a program
 * item.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

public interface RecommendListener {
    void onTypeClick(TypeListObject.TypeChildren child);
    void onProgramClick(TypeListObject.TypeChildren child, ProgramListObject.ProgramListItem item);
}
