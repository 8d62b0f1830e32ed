package agency.tango.materialintroscreen;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for material-intro-screen's host activity (the library is not served): shows the added
 * slides one at a time on each slide's colours, with a button (id {@code android.R.id.button1})
 * that moves to the next slide and, on the last one, calls {@link #onLastSlidePassed()}.
 */
public abstract class MaterialIntroActivity extends FragmentActivity {
    private final List<SlideFragment> mSlides = new ArrayList<>();
    private int mPosition = -1;
    private FrameLayout mPages;
    private Button mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The subclass adds its slides again on every creation, so none are restored.
        super.onCreate(null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mPages = new FrameLayout(this);
        mPages.setId(View.generateViewId());
        root.addView(mPages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mNext = new Button(this);
        mNext.setId(android.R.id.button1);
        mNext.setTextColor(Color.WHITE);
        mNext.setOnClickListener(v -> next());
        root.addView(mNext, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Adds a page after the others; the first one added is shown at once. */
    public void addSlide(SlideFragment slide) {
        mSlides.add(slide);
        if (mPosition < 0) {
            showSlide(0);
        } else {
            mNext.setText(mPosition == mSlides.size() - 1 ? "Done" : "Next");
        }
    }

    /** Called when the user taps done on the last slide. */
    public abstract void onLastSlidePassed();

    private void next() {
        SlideFragment slide = mSlides.get(mPosition);
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
        } else if (mPosition == mSlides.size() - 1) {
            onLastSlidePassed();
        } else {
            showSlide(mPosition + 1);
        }
    }

    private void showSlide(int position) {
        mPosition = position;
        SlideFragment slide = mSlides.get(position);
        getSupportFragmentManager().beginTransaction().replace(mPages.getId(), slide).commitNow();
        mPages.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        mNext.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, slide.buttonsColor())));
        mNext.setText(position == mSlides.size() - 1 ? "Done" : "Next");
    }
}
