// Stand-in for com.vlonjatg.android.apptourlibrary.AppTour (the AppTour intro library, not served here):
// a small working intro pager. Slides sit in a ViewPager whose background takes each slide's colour;
// Skip calls onSkipPressed, Next turns the page, Done (on the last slide) calls onDonePressed.
// The layout is built in code.
package com.vlonjatg.android.apptourlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an intro pager in code: a full-screen ViewPager with a bottom bar of Skip, Next and Done
 * buttons, then calls the subclass's init, where slides are added with addSlide before the adapter
 * is set. Each page change sets the pager background to that slide's colour and shows Done instead
 * of Next on the last slide.
 */
public abstract class AppTour extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        skipButton = button("SKIP");
        nextButton = button("NEXT");
        doneButton = button("DONE");
        View gap = new View(this);
        bar.addView(skipButton);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(nextButton);
        bar.addView(doneButton);
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);

        skipButton.setOnClickListener(v -> onSkipPressed());
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        doneButton.setOnClickListener(v -> onDonePressed());

        init(savedInstanceState);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        showPage(0);
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private void showPage(int position) {
        if (position < colors.size()) {
            pager.setBackgroundColor(colors.get(position));
        }
        boolean last = position >= slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public abstract void init(Bundle savedInstanceState);

    public abstract void onSkipPressed();

    public abstract void onDonePressed();

    public void addSlide(Fragment fragment, int color) {
        slides.add(fragment);
        colors.add(color);
    }

    public void hideSkip() {
        skipButton.setVisibility(View.INVISIBLE);
    }

    public void setNextButtonColorToWhite() {
        nextButton.setTextColor(Color.WHITE);
    }

    public void setDoneButtonTextColor(int color) {
        doneButton.setTextColor(color);
    }
}
