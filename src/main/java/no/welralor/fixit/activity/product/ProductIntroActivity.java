/*
 * Runs the product intro: it hands off to the product screen at once and passes that screen's
 * booking result back to its own caller. The intro pages are built only when showIntro is called,
 * which the site and customer response handlers do once they have a site or have given up on
 * finding one. The site field is shared with those handlers. It must be set before showIntro
 * builds the pages, because each page reads it while being inflated.
 */
package no.welralor.fixit.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Site;

public class ProductIntroActivity extends FixITCoreActivity {
    /**
     * Set by ProductIntroCustomerHandler and read while pages are inflated; null leaves the rules
     * text as the layout has it.
     */
    Site site;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base setup already sees the title bar turned off.
        showTitleBar=false;
        super.onCreate(savedInstanceState);

        // Starts ProductMainActivity straight away, so the product screen opens whether or not the
        // intro pages are ever built.
        loadNext();
    }

    /**
     * Builds a two-page ViewPager whose adapter inflates each page on demand and wires any buttons
     * that page's layout contains.
     */
    protected void showIntro() {
        viewPager = findViewById(R.id.view_pager);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflate the layout for this page
                int resId = 0;
                // getCount is 2, so the position is only ever 0 for the welcome page or 1 for the
                // info page.
                if (position == 0) {
                    resId = R.layout.product_intro_welcome_item;
                } else if (position == 1) {
                    resId = R.layout.product_intro_info_item;
                }
                // Inflated with attachToRoot false because the view is added to the container by
                // hand below, at index 0.
                View view = LayoutInflater.from(ProductIntroActivity.this).inflate(resId, container, false);

                // check for site
                if (site != null) {
                    TextView tv = view.findViewById(R.id.product_intro_text_2);
                    if  (tv != null) {
                        // Fills the rules text with the site's pick-up minutes and grace days as
                        // the string's format arguments, for example 30 and 2.
                        String productRulesText = ProductIntroActivity.this.getString(
                                R.string.product_intro_text_2,
                                site.getProductReservationPickUpMinutes(),
                                site.getProductReservationGraceDays());
                        tv.setText(productRulesText);
                    }
                }

                // add on-click handlers
                {
                    // Each lookup may return null because the two page layouts hold different
                    // controls; a handler is attached only where the control exists.
                    ImageButton btnReadMore = view.findViewById(R.id.read_more_button);
                    if (btnReadMore != null) {
                        btnReadMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Scrolls with animation to the info page.
                                viewPager.setCurrentItem(1, true);
                            }
                        });
                    }
                }

                {
                    // The start button reuses loadNext, so it opens the product screen with the
                    // same intent and request code as onCreate.
                    Button btnStart = view.findViewById(R.id.button);
                    if (btnStart != null) {
                        btnStart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickedStart();
                            }
                        });
                    }
                }

                {
                    // Made visible here, so the opt-out checkbox appears only once a page is built
                    // that contains it.
                    View checkboxContainer = view.findViewById(R.id.checkbox_container);
                    if (checkboxContainer != null) {
                        checkboxContainer.setVisibility(View.VISIBLE);
                        checkboxContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The clicked container itself must implement Checkable; its
                                // toggled state is what gets stored.
                                Checkable cb = ((Checkable)v);
                                cb.toggle();
                                // commit writes synchronously, so the SkipProductIntro flag is
                                // stored before the handler returns.
                                FixITCoreApplication.getSettings().edit().putBoolean("SkipProductIntro", cb.isChecked()).commit();
                            }
                        });
                    }
                }

                // Add the newly created View to the ViewPager
                container.addView(view, 0);

                // Return the View
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, as returned by instantiateItem.
                return view == (View) object;
            }

            @Override
            public int getCount() {
                return 2;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // The listener's callbacks do nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Lets page content draw outside the pager's bounds.
        viewPager.setClipChildren(false);
    }

    protected void clickedStart(){
        loadNext();
    }

    /**
     * Reuses the intent this activity was started with, so all its extras, including any booking,
     * travel on to the product screen.
     */
    protected void loadNext() {
        Intent productIntroActivityIntent = getIntent();
        productIntroActivityIntent.setClass(this, ProductMainActivity.class);
        // Marks the launch as coming from the main menu, which makes ProductMainActivity choose
        // its main-menu message and preference key.
        productIntroActivityIntent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_FROM_MAIN_MENU", true);
        // Request code 1 is the only one onActivityResult accepts a booking for.
        startActivityForResult(productIntroActivityIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from the product screen closes the intro as well, for any request code.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 1) {
            // If the result carries no booking, the intro stays open.
            Booking booking = data.getParcelableExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");
            if (booking != null) {
                // Returns the updated booking to the caller on this activity's own intent,
                // replacing any booking it came with.
                Intent intent = getIntent();
                intent.removeExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING");
                intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
