/*
 * Holds an ordered list of timed image slides and a cursor into that list. A load method fills the
 * list and rewinds the cursor to 0. Callers then take slides with nextSlide, which returns null
 * once the end is reached, or nextSlideContinous, which wraps back to the first slide. peekSlide
 * reads the current slide without advancing. Each slide carries a drawable, a display time in
 * milliseconds, and enter and exit animation resource IDs.
 */
package com.ralteno.krome.android.utils;

import com.ralteno.krome.android.R;

import java.util.ArrayList;

public class SlideShow {

	/**
	 * Null until setSlides or a load method runs; every reader checks for null and returns null
	 * rather than throwing.
	 */
	private ArrayList<Slide> slides;
	
	/**
	 * Index that the next nextSlide or peekSlide reads; it equals slides.size() once nextSlide has
	 * taken the last slide.
	 */
	private int currentSlide;
	
	public ArrayList<Slide> getSlides() {
		return slides;
	}

	/**
	 * Leaves currentSlide unchanged, so an index beyond the new list makes the readers return
	 * null.
	 */
	public void setSlides(ArrayList<Slide> slides) {
		this.slides = slides;
	}
	
	public int getCurrentSlide() {
		return currentSlide;
	}

	/**
	 * No range check. A value at or past the size makes the readers return null, while a negative
	 * value makes slides.get throw.
	 */
	public void setCurrentSlide(int currentSlide) {
		this.currentSlide = currentSlide;
	}
	
	/**
	 * Returns the slide at the cursor and then advances it. After the last slide the cursor stays
	 * at the size, so every later call returns null until the cursor is reset.
	 */
	public Slide nextSlide() {
		Slide ans = null;
		if (slides != null && currentSlide < slides.size()) {
			ans = slides.get(currentSlide++);
		}
		return ans;
	}
	
	/**
	 * Works like nextSlide, then wraps the cursor with modulo. With the 28 slides from loadSlides,
	 * taking index 27 moves the cursor to 28, and 28 % 28 brings it back to 0. A cursor already at
	 * 30 returns null and wraps to 2. The isEmpty check avoids a modulo by zero.
	 */
	public Slide nextSlideContinous() {
		Slide ans = null;
		if (slides != null && currentSlide < slides.size()) {
			ans = slides.get(currentSlide++);
		}
		if (slides != null && !slides.isEmpty()) {
			currentSlide %= slides.size();
		}
		return ans;
	}
	
	/**
	 * Returns the same slide that the following nextSlide call would return.
	 */
	public Slide peekSlide() {
		Slide ans = null;
		if (slides != null && currentSlide < slides.size()) {
			ans = slides.get(currentSlide);
		}
		return ans;
	}
	
	/**
	 * Replaces the list with 28 slides, the ins images 01 to 11 followed by the intro images 12 to
	 * 28, and rewinds the cursor to the start.
	 */
	public void loadSlides() {
		currentSlide = 0;
		slides = new ArrayList<SlideShow.Slide>();
		
		Slide slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_01;
		slide.inAnimation = R.anim.fadein_slow;
		slide.outAnimation = R.anim.fadeout_slow;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_02;
		slide.inAnimation = R.anim.fadein_slow;
		slide.outAnimation = R.anim.fadeout_slow;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 660;
		slide.imageRes = R.drawable.welcome_ins_03;
		slide.inAnimation = R.anim.fadein_slow;
		slide.outAnimation = R.anim.fadeout_slow;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_04;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_05;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_06;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_07;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_08;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_09;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_10;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_ins_11;
		slide.inAnimation = android.R.anim.fade_in;
		slide.outAnimation = android.R.anim.fade_out;
		slides.add(slide);
		
		// From this slide on, the fastest fades are used and display times vary between 500 and
		// 2250 ms.
		slide = new Slide();
		slide.durationMillis = 1250;
		slide.imageRes = R.drawable.welcome_intro_12;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1500;
		slide.imageRes = R.drawable.welcome_intro_13;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1500;
		slide.imageRes = R.drawable.welcome_intro_14;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_15;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 500;
		slide.imageRes = R.drawable.welcome_intro_16;
		// -1 overwrites the default animations with a value that is not a resource ID.
		slide.inAnimation = -1;
		slide.outAnimation = -1;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 500;
		slide.imageRes = R.drawable.welcome_intro_17;
		slide.inAnimation = -1;
		slide.outAnimation = -1;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1500;
		slide.imageRes = R.drawable.welcome_intro_18;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_19;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_20;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_21;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_22;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_23;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1000;
		slide.imageRes = R.drawable.welcome_intro_24;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 1500;
		slide.imageRes = R.drawable.welcome_intro_25;
		slide.inAnimation = -1;
		slide.outAnimation = -1;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 2000;
		slide.imageRes = R.drawable.welcome_intro_26;
		slide.inAnimation = -1;
		slide.outAnimation = -1;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 500;
		slide.imageRes = R.drawable.welcome_intro_27;
		slide.inAnimation = -1;
		slide.outAnimation = -1;
		slides.add(slide);
		
		slide = new Slide();
		slide.durationMillis = 2250;
		slide.imageRes = R.drawable.welcome_intro_28;
		slide.inAnimation = R.anim.fadein_fastest;
		slide.outAnimation = R.anim.fadeout_fastest;
		slides.add(slide);
	}
	
	/**
	 * Replaces the list with a single 3000 ms slide showing the last image from loadSlides,
	 * keeping the default animations. With one slide, nextSlideContinous returns it on every call
	 * because the cursor wraps from 1 back to 0.
	 */
	public void loadLoginSlides() {
		currentSlide = 0;
		slides = new ArrayList<SlideShow.Slide>();
		
		Slide slide = new Slide();
		slide.durationMillis = 3000;
		slide.imageRes = R.drawable.welcome_intro_28;
		slides.add(slide);
	}
	
	/**
	 * A non-static inner class, so each Slide can only be created through a SlideShow instance and
	 * keeps a reference to it. The initialisers give a 2000 ms slide with the default fades, which
	 * the load methods overwrite field by field.
	 */
	public class Slide {
		public int imageRes = R.drawable.welcome_ins_11;
		public long durationMillis = 2000;
		public int inAnimation = R.anim.fadein;
		public int outAnimation = R.anim.fadeout;
		
		public Slide() {
			
		}
	}
}
