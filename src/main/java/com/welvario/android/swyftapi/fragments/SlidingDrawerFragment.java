/*
 * Builds a side drawer menu whose items open app screens, rate and share the app, or pass a
 * message to the host activity. Fonts are loaded in onCreate and applied in onCreateView and
 * enableTrailerMenu, so they must be set before the view is built. Optional items are shown only
 * when string-resource flags or a GlobalUtil check say so. Most taps start an AnalyticsThread on a
 * new thread and launch an activity, often with a slide-up animation bundle on newer SDKs. The
 * Home item sends "Hello" to the host through StartCommunication, which onAttach requires the host
 * to implement.
 */
package com.welvario.android.swyftapi.fragments;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.welvario.android.swyftapi.BaseActivity;
import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.activities.Feedback;
import com.welvario.android.swyftapi.activities.NFLLegal;
import com.welvario.android.swyftapi.activities.NewSettings;
import com.welvario.android.swyftapi.activities.TutorialScreen;
import com.welvario.android.swyftapi.activities.WebViewCommon;
import com.welvario.android.swyftapi.activities.YouTubeActivity;
import com.welvario.android.swyftapi.analytics.AnalyticsConst;
import com.welvario.android.swyftapi.analytics.AnalyticsThread;
import com.welvario.android.swyftapi.util.AppRater;
import com.welvario.android.swyftapi.util.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

public class SlidingDrawerFragment extends Fragment {
	/**
	 * Written only by the Home click listener just before sendMessage reads it, so it stays null
	 * until Home is first tapped.
	 */
	private String msg;
	private LinearLayout rl;
	/**
	 * Both typefaces are null until onCreate runs; onCreateView and enableTrailerMenu apply them
	 * to the menu's TextViews.
	 */
	Typeface gizmo_font;
	Typeface avenir_font;

	@Override
	public void onPause() {
		// Pauses the lifecycle collection started in onCreate and onResume before the fragment
		// itself pauses.
		Config.pauseCollectingLifecycleData();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Config.collectLifecycleData();
	}

	/**
	 * Uses getActivity() for the asset manager, which works because onAttach has already run by
	 * the time onCreate is called.
	 */
	public void onCreate(Bundle savedInstanceState) {
		gizmo_font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/zz_gizmo.ttf");

		avenir_font = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/AvenirLTStd-Book.otf");

		// Starts Adobe lifecycle collection. onPause stops it and onResume starts it again.
		Config.collectLifecycleData();
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		final View v = inflater.inflate(R.layout.fragment_sliding_drawer,
				container, false);
		TextView textViewHome = (TextView) v.findViewById(R.id.textViewHome);
		textViewHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is passed through the field, not as an argument, because sendMessage
				// takes no parameters and reads msg.
				msg = "Hello";
				sendMessage();

			}
		});
		TextView textViewShare = (TextView) v.findViewById(R.id.textViewShare);
		TextView textViewRateUs = (TextView) v
				.findViewById(R.id.textViewRateUs);
		TextView textViewFeedBack = (TextView) v
				.findViewById(R.id.textViewFeedback);
		TextView textViewLegal = (TextView) v.findViewById(R.id.textViewLegal);
		TextView textTutorial = (TextView) v.findViewById(R.id.textTutorial);
		TextView textViewVideo = (TextView) v.findViewById(R.id.textViewVideo);
		TextView textViewPoweredLogo = (TextView) v
				.findViewById(R.id.textViewPoweredLogo);
		TextView textViewSettings = (TextView) v
				.findViewById(R.id.textViewSettings);
		TextView textViewContactUs = (TextView) v
				.findViewById(R.id.textViewContactUs);

		textViewPoweredLogo.setTypeface(gizmo_font);
		textViewHome.setTypeface(avenir_font);
		textViewShare.setTypeface(avenir_font);
		textViewRateUs.setTypeface(avenir_font);
		textViewFeedBack.setTypeface(avenir_font);
		textViewLegal.setTypeface(avenir_font);
		textTutorial.setTypeface(avenir_font);
		textViewSettings.setTypeface(avenir_font);
		textViewContactUs.setTypeface(avenir_font);

		// Container for the powered-by text and logo, hidden or shown as one block.
		View poweredBy = v.findViewById(R.id.rl1);

		// If contact us feature is turned on
		if (getString(R.string.need_contact_us).endsWith("true")) {
			textViewContactUs.setVisibility(View.VISIBLE);
		}
		// Same suffix test as the contact flag: a value ending in "true" shows the block, and
		// anything else leaves the layout's own visibility.
		if (getString(R.string.need_powered_by).endsWith("true")) {
			poweredBy.setVisibility(View.VISIBLE);
		}

		// When the video feature is off, the video item keeps its layout visibility and gets no
		// font or click listener.
		if (GlobalUtil.getInstance().isVideo_feature(getContext()))
		{
			enableTrailerMenu(v);
		}

		rl = (LinearLayout) v.findViewById(R.id.rlMain);

		textViewShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> eData = new HashMap<String, String>();

				eData.put("source", "APP");

				// Each analytics event runs on its own new Thread so sending it does not hold up
				// the UI thread.
				Runnable r = new AnalyticsThread(getActivity(),
						"interaction", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
						null, null, "shareClicked");
				final Thread eventThread = new Thread(r);
				eventThread.start();

				AppRater.shareApp(getActivity(), null);

			}
		});

		textViewRateUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final String APP_PNAME = getActivity().getPackageName();

				// Opens the store page for this app's own package name, where a store is installed.
				try {
					// If no app can handle the market URI, the exception is printed and the method
					// goes on, so the rating event is still sent.
					getActivity().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

				Runnable r = new AnalyticsThread(getActivity(),
						"interaction", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, null, null,
						null, "ratingDone");
				final Thread eventThread = new Thread(r);
				eventThread.start();

				// Called after startActivity so it sets the transition for that launch: no enter
				// animation and slide_in_down as the exit.
				getActivity().overridePendingTransition(0,
						R.anim.slide_in_down);

			}
		});

		textViewFeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), Feedback.class);


				// Enter uses slide_in_up while the current screen uses stay, and the options
				// bundle is passed without an SDK check.
				getActivity().startActivity(intent,
						ActivityOptions.makeCustomAnimation(getActivity(),
								R.anim.slide_in_up, R.anim.stay).toBundle());

			}
		});

		textViewLegal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), NFLLegal.class);

				// Only API 17 and above get the animation bundle from callAnimation; older
				// versions start the activity with no options.
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					Bundle bndlanimation = callAnimation();

					getActivity().startActivity(intent, bndlanimation);
				} else {
					getActivity().startActivity(intent);
				}

				Map<String, String> eData = new HashMap<String, String>();
				eData.put("source", "APP");
				Runnable r = new AnalyticsThread(getActivity(),
						"interaction", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, null, null,
						null, "legalOpen");
				final Thread eventThread = new Thread(r);
				eventThread.start();

			}
		});

		textTutorial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Runnable r = new AnalyticsThread(getActivity(),
						"interaction", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
						null, null, "viewInstructions");
				final Thread eventThread = new Thread(r);
				eventThread.start();

				Intent intent = new Intent(getActivity(), TutorialScreen.class);
				// Tells the tutorial screen which label to use, here "Done".
				intent.putExtra("openText", "Done");

				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					Bundle bndlanimation = callAnimation();

					getActivity().startActivity(intent, bndlanimation);
				} else {
					getActivity().startActivity(intent);
				}

			}
		});


		textViewSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), NewSettings.class);
				// Marks the settings launch as coming from the app menu through the "from" extra.
				intent.putExtra("from", "app");

				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					Bundle bndlanimation = callAnimation();

					getActivity().startActivity(intent, bndlanimation);
				} else {
					getActivity().startActivity(intent);
				}

				Runnable r = new AnalyticsThread(getActivity(),
						"interaction", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
						null, null, "settingsOpen");
				final Thread eventThread = new Thread(r);
				eventThread.start();

			}
		});

		textViewContactUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mainIntent = new Intent(getActivity(),
						WebViewCommon.class);

				// The target screen gets the page address and title through the "URL" and "TITLE"
				// extras.
				mainIntent.putExtra("URL",
						"http://keyboard-vendor.example/branded-keyboard/");
				mainIntent.putExtra("TITLE", "Contact");

				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					// Same animation pair as callAnimation, but built with the activity as context
					// instead of the application context.
					Bundle bndlanimation = ActivityOptions
							.makeCustomAnimation(getActivity(),
									R.anim.slide_in_up, R.anim.stay).toBundle();

					getActivity().startActivity(mainIntent, bndlanimation);
				} else {
					getActivity().startActivity(mainIntent);
				}
			}
		});

		TextView textViewpowerd = (TextView) v
				.findViewById(R.id.textViewPoweredby);
		textViewpowerd.setTypeface(gizmo_font);

		// The powered-by text and the powered-by logo both lead to goPoweredBy.
		textViewpowerd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				goPoweredBy();
			}
		});
		
		textViewPoweredLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 goPoweredBy();
			}
		});

		return v;
	}

	/**
	 * Starts through Fragment.startActivity with no animation bundle and no SDK check, unlike most
	 * drawer items.
	 */
	protected void goPoweredBy() {
		String url = "https://keyboard-vendor.example/keyboard-form-submit.php";

		Intent i = new Intent(getActivity(), WebViewCommon.class);
		i.putExtra("URL", url);
		i.putExtra("TITLE", "Contact Us");

		startActivity(i);
	}

	/**
	 * Returns an options bundle that slides the new activity up while the current one stays put.
	 */
	protected Bundle callAnimation() {
		Bundle bndlanimation = ActivityOptions
				.makeCustomAnimation(getActivity().getApplicationContext(),
						R.anim.slide_in_up, R.anim.stay).toBundle();
		return bndlanimation;
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
	 * After 100 ms it casts the host to BaseActivity and calls toggle(), which throws if the host
	 * is another type.
	 */
	protected void callToggle() {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				((BaseActivity) getActivity()).toggle();
			}
		}, 100);

	}

	/**
	 * Fails attachment with a message-less ClassCastException unless the host implements
	 * StartCommunication, so sendMessage can rely on the listener.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof StartCommunication)) {
			throw new ClassCastException();
		}
		mStartCommunicationListner = (StartCommunication) activity;

	}

	/**
	 * Null until onAttach stores the host activity, so calling sendMessage before attachment
	 * throws a NullPointerException.
	 */
	StartCommunication mStartCommunicationListner;

	/**
	 * Contract the host activity must implement to receive strings from this drawer.
	 */
	public interface StartCommunication {
		public void setComm(String msg);
	}

	/**
	 * Forwards the current msg, which is null if Home has never been tapped.
	 */
	public void sendMessage() {
		mStartCommunicationListner.setComm(msg);
	}

	/**
	 * Looks the video item up again from the given root, then makes it visible, applies the Avenir
	 * font and wires its click.
	 */
	private void enableTrailerMenu(View v) {
		final TextView textViewVideo = (TextView) v.findViewById(R.id.textViewVideo);
		textViewVideo.setVisibility(View.VISIBLE);
		textViewVideo.setTypeface(avenir_font);

		textViewVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends a "playVideo" event type with a null final argument, where the other items
				// send "interaction" with a named action.
				Runnable r = new AnalyticsThread(getActivity(),
						"playVideo", null,
						AnalyticsConst.SEND_BATCH_ANALYTICS, null, "APP",
						null, null, null);
				final Thread eventThread = new Thread(r);
				eventThread.start();

				Intent intent = new Intent(getActivity(),
						YouTubeActivity.class);
				startActivity(intent);

			}
		});

	}
}
