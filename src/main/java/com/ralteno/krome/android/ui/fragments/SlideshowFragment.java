/*
 * Plays a timed run of slides through a ViewSwitcher holding two ImageViews, loading each new
 * image into whichever view is hidden. A java.util.Timer runs NextImageTask after each slide's
 * duration. The task takes the next slide on the timer thread and posts the swap to the UI thread.
 * When a slide has an out animation, the following task is scheduled from the animation listener
 * when that animation ends; otherwise it is scheduled straight away. When nextSlide returns null,
 * a WelcomeActivityRedux host is told to showNext. Hiding the fragment or destroying its view
 * cancels and drops the timer, and becoming visible again reloads the slides and restarts at once.
 */
package com.ralteno.krome.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.ui.WelcomeActivityRedux;
import com.ralteno.krome.android.utils.SlideShow;

import java.util.Timer;
import java.util.TimerTask;

public class SlideshowFragment extends BaseFragment {
	private ViewSwitcher viewSwitcher;
	private ImageView imageView1;
	private ImageView imageView2;
	private Timer timer;
	private SlideShow slideshow = new SlideShow();
	private boolean nextInSecondView = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Slides are loaded here so that onViewCreated can read the first one; setUserVisibleHint
		// reloads them on each restart.
		this.slideshow.loadSlides();
		return inflater.inflate(R.layout.fragment_viewswitcher_holder, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.imageView1 = (ImageView)view.findViewById(R.id.imageview_first);
		this.imageView2 = (ImageView)view.findViewById(R.id.imageview_last);
		this.viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewswitcher);

		// The first slide is shown without animation and must not be null, since its imageRes is
		// read directly.
		slide = slideshow.nextSlide();
		imageView1.setImageResource(slide.imageRes);

		// setUserVisibleHint starts the slides only once the view exists; until then they start here.
		if (this.timer == null) {
			this.timer = new Timer();
		}

		// purge drops cancelled tasks from the queue; the first switch then waits for the first
		// slide's duration, e.g. a slide of 3000 ms stays 3 s.
		timer.purge();
		timer.schedule(new NextImageTask(), slide.durationMillis);
	}

	@Override
	public void onDestroyView() {
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer accepts no new tasks, so it is dropped; the null checks in the
			// task and the listener rely on this to stop scheduling.
			timer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Without a view the restart is left to onViewCreated, which schedules the first task
		// itself.
		if (isVisibleToUser && getView() != null) {
			if (timer == null) {
				timer = new Timer();
			}

			this.slideshow.loadSlides();
			// A delay of 0 moves to the next slide at once.
			timer.schedule(new NextImageTask(), 0);
		}
		else if (!isVisibleToUser) {
			if (timer != null) {
				timer.cancel();
			}

			// Nulling the timer stops the task and the animation listener from scheduling the next
			// slide.
			timer = null;
		}
	}

	/**
	 * Current slide, written by NextImageTask on the timer thread and read by animationListener on
	 * the UI thread.
	 */
	SlideShow.Slide slide = null;

	private class NextImageTask extends TimerTask {
		private void imageSwitch(final SlideShow.Slide slide) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					viewSwitcher.setInAnimation(null);

					// -1 marks a slide with no out animation.
					if (slide.outAnimation != -1) {
						viewSwitcher.setOutAnimation(getActivity(), slide.outAnimation);
						// The next task is then scheduled in onAnimationEnd, so the slide's
						// duration counts from the end of the animation.
						viewSwitcher.getOutAnimation().setAnimationListener(animationListener);
					}
					else {
						viewSwitcher.setOutAnimation(null);
						// Hiding nulls the timer; showing again starts the slides anew.
						if (timer != null) {
							timer.schedule(new NextImageTask(), slide.durationMillis);
						}
					}

					// The hidden image gets the new slide and is moved to index 0, so showPrevious
					// brings it into view; nextInSecondView records which view is hidden next.
					if (nextInSecondView) {
						imageView2.setImageResource(slide.imageRes);
						viewSwitcher.removeView(imageView2);
						viewSwitcher.addView(imageView2, 0, imageView2.getLayoutParams());
					}
					else {
						imageView1.setImageResource(slide.imageRes);
						viewSwitcher.removeView(imageView1);
						viewSwitcher.addView(imageView1, 0, imageView1.getLayoutParams());
					}

					viewSwitcher.showPrevious();
					nextInSecondView = !nextInSecondView;
				}
			});
		}

		@Override
		public void run() {
			// Runs on the Timer's background thread; a null slide ends the show.
			slide = slideshow.nextSlide();
			// If the fragment is detached, getActivity is null, the instanceof check also fails,
			// nothing runs and no further task is scheduled.
			if (slide != null && getActivity() != null) {
				imageSwitch(slide);
			}
			else if (getActivity() instanceof WelcomeActivityRedux) {
				((WelcomeActivityRedux)getActivity()).showNext();
			}
		}
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (slide != null) {
				if (timer != null) {
					// Waits for this slide's duration before the next switch, unless hiding has
					// nulled the timer.
					timer.schedule(new NextImageTask(), slide.durationMillis);
				}
			}
			else if (getActivity() instanceof WelcomeActivityRedux) {
				((WelcomeActivityRedux)getActivity()).showNext();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};
}
