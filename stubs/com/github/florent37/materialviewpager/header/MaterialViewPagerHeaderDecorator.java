// Stand-in for MaterialViewPager's list decorator; the stand-in header sits above the pager, so
// the list needs no extra space.
package com.github.florent37.materialviewpager.header;

import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {
}
