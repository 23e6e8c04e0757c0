/*
 * Base for intro screens that page through image, heading and text slides in a ViewPager with a
 * circle indicator and a single start button. A subclass fills pages with IntroPagerItem entries,
 * sets a layout containing viewPager, pager_indicator and button, and then calls setup. setup
 * wires the adapter, the indicator and the button, and the button forwards to clickedStart. The
 * two nested adapters inflate one view per slide, one from IntroPagerItem and one from
 * MainActivity.TutorPagerItem, and each uses the view itself as the page key.
 */
package no.welralor.fixit.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import no.welralor.fixit.R;

public abstract class AbstractIntroActivity extends FixITCoreActivity {

	protected ViewPager viewPager;
	protected CirclePageIndicator pageIndicator;
	protected IntroPagerAdapter pagerAdapter;
	protected ArrayList<IntroPagerItem> pages = new ArrayList<IntroPagerItem>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already false while the base class's onCreate
		// runs.
		showTitleBar = false;
		super.onCreate(savedInstanceState);
	}	
	
	/**
	 * Must run after the subclass's setContentView, since every view is looked up by id here. A
	 * layout lacking one of the three ids makes findViewById return null, and the following call
	 * throws.
	 */
	protected void setup() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter keeps a reference to pages, not a copy, so later additions reach it, though
        // the ViewPager picks them up only after notifyDataSetChanged.
        pagerAdapter = new IntroPagerAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);        
        // With clipping off, page content may draw outside its own bounds instead of being cut at
        // the page edge.
        viewPager.setClipChildren(false);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        pageIndicator.setViewPager(viewPager);
        Button button = (Button)findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		clickedStart();
        	}
        });
	}

	/**
	 * Called on every click of the start button; the subclass defines what starting does.
	 */
	protected abstract void clickedStart();
	
	protected abstract void loadNext();
	
	
    /**
     * Same page mechanics as IntroPagerAdapter, but it inflates tutorial_intro_item and fills it
     * from MainActivity.TutorPagerItem entries.
     */
    public static class TutorPagerAdapter extends PagerAdapter {
       
        LayoutInflater inflater;
        ArrayList<MainActivity.TutorPagerItem> pages;
       
        public TutorPagerAdapter(Context context, ArrayList<MainActivity.TutorPagerItem> pages) {
        	this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	this.pages = pages;
        }
       
     
		/**
		 * Removes the view that instantiateItem added, since the key object is that same view.
		 */
		@Override
        public void destroyItem(View collection, int arg1, Object view) {
                ((ViewPager) collection).removeView((View) view);
        }
     
        @Override
        public int getCount() {
                return pages.size();
        }
     
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
                // attachToRoot false only gives the view the container's layout params; the view
                // is added explicitly below.
                View view = inflater.inflate(R.layout.tutorial_intro_item, container, false);

                MainActivity.TutorPagerItem pageItem = pages.get(position);
                
                ImageView image = (ImageView) view.findViewById(R.id.image1);
                // set the header and image on our item's view
                TextView header = (TextView) view.findViewById(R.id.header1);
                TextView text = (TextView) view.findViewById(R.id.text1);
                image.setImageResource(pageItem.image);
                header.setText(pageItem.title);
                text.setText(pageItem.text);
                
                // The view is inserted at child index 0; ViewPager places pages by their position,
                // not by child order.
                container.addView(view, 0);
                return view;
        }
     
        @Override
        public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the key, so an identity check matches
                // a view to its page.
                return view == ((View) object);
        }
       
    }	
	
	  public static class IntroPagerAdapter extends PagerAdapter {
	       
	        LayoutInflater inflater;
	        ArrayList<IntroPagerItem> pages;
	       
	        /**
	         * Holds the caller's list by reference; getCount and instantiateItem read it live.
	         */
	        public IntroPagerAdapter(Context context, ArrayList<IntroPagerItem> pages) {
	                this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                this.pages = pages;
	        }
	       
	     
			@Override
	        public void destroyItem(View collection, int arg1, Object view) {
	                ((ViewPager) collection).removeView((View) view);
	        }
	     
	        @Override
	        public int getCount() {
	                return pages.size();
	        }
	     
	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	                // Each page inflates verification_intro_item and reads the item's three int
	                // fields as resource IDs for image, heading and body.
	                View view = inflater.inflate(R.layout.verification_intro_item, container, false);

	                IntroPagerItem pageItem = pages.get(position);
	                ImageView image = (ImageView) view.findViewById(R.id.image);
	                TextView header = (TextView) view.findViewById(R.id.header);
	                TextView text = (TextView) view.findViewById(R.id.text);
	                image.setImageResource(pageItem.image);
	                header.setText(pageItem.title);
	                text.setText(pageItem.text);
	                container.addView(view, 0);
	                return view;
	        }
	     
	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	                return view == ((View) object);
	        }
	       
	   }

		public static class IntroPagerItem {
       
        /**
         * Resource IDs for heading, body text and drawable. The no-arg constructor leaves all
         * three at 0, so they must be assigned before the page is shown.
         */
        public int title, text, image;
       
        public IntroPagerItem() {}
       
	        public IntroPagerItem(int title, int text, int image) {
	                this.title = title;
	                this.text = text;
	                this.image = image;
	        }
		}	
	
	
	
}
