// Stand-in for the MaterialViewPager view: a coloured header holding a Toolbar, a title strip and
// a ViewPager. Header designs colour the header per page; their URLs are not fetched.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.materialviewpager.header.HeaderDesign;

public class MaterialViewPager extends LinearLayout {

    private final LinearLayout header;
    private final ImageView headerImage;
    private final Toolbar toolbar;
    private final TitleStrip titleStrip;
    private final ViewPager viewPager;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        toolbar = new Toolbar(context);
        toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationContentDescription("Navigate up");
        header.addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerImage = new ImageView(context);
        header.addView(headerImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleStrip = new TitleStrip(context);
        header.addView(titleStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        // The header stays fixed above the pager and never collapses on scroll, unlike the
        // library's scrolling header.
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TitleStrip getPagerTitleStrip() {
        return titleStrip;
    }

    public void setMaterialViewPagerListener(final Listener listener) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeader(listener.getHeaderDesign(position));
            }
        });
        showHeader(listener.getHeaderDesign(viewPager.getCurrentItem()));
    }

    /**
     * Colour and image switch at once here, whereas the library fades between header designs.
     */
    private void showHeader(HeaderDesign design) {
        if (design != null) {
            header.setBackgroundColor(ContextCompat.getColor(getContext(), design.getColorRes()));
            headerImage.setImageDrawable(design.getDrawable());
        }
    }

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    /**
     * One title a page; tapping a title shows its page.
     */
    public static class TitleStrip extends LinearLayout {

        public TitleStrip(Context context) {
            super(context);
        }

        public void setViewPager(final ViewPager pager) {
            removeAllViews();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                final int page = i;
                TextView title = new TextView(getContext());
                title.setText(pager.getAdapter().getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                title.setPadding(24, 16, 24, 16);
                title.setOnClickListener(v -> pager.setCurrentItem(page));
                addView(title);
            }
        }
    }
}
