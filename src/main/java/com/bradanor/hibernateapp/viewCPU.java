/*
 * Builds the "HIBERNATE CPU" card and keeps its views and state in static fields shared by every
 * method here. getCpuView reads cpu0's lowest and highest used frequencies, inflates the layout,
 * wires all three buttons to toggle, and makes the text row switch between a short heading and the
 * full description. toggle stores "cpuState" in "prefs", and setUp then applies that state to the
 * icons, the colour, currFreq and opt before MainActivity's percentage is refreshed. A Handler
 * repeats mRunnable every second to show currFreq with a small random dip, so getCpuView must
 * assign the views before the first tick.
 */
package com.bradanor.hibernateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class viewCPU
{
	/* CPU OPTIMIZATION */

	private static ImageButton cpuIconButton;
	private static ImageButton powerButton;
	private static Button frequencyButton;
	private static TextView title;
	private static TextView text;
	/**
	 * Stays null until useUpdate first creates a Handler.
	 */
	private static Handler mHandler = null;
	/**
	 * True while the full description is shown; getCpuView resets it to false with each new view.
	 */
	private static boolean cpuVisible = false;
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	/**
	 * Frequencies are in MHz; currFreq is set by setUp to minFreq when the card is on and maxFreq
	 * when it is off.
	 */
	public static int maxFreq = 0;
	public static int currFreq = 0;
	public static int minFreq = 0;
	/**
	 * setUp sets this to 33 when the card is on and 0 when it is off.
	 */
	public static int opt = 0;
	/**
	 * When false, each line of time_in_state is asserted to hold exactly two fields.
	 */
	static boolean checksDisabled = true;
	private static ListViewHolder holder;

	/*CPU VIEW*/

	public static View getCpuView(LayoutInflater inflater,
		final Context context)
	{
		sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

		maxFreq = getMaxCPUFreqMHz();
		minFreq = getMinCPUFreqMHz();

		// Values under 100 are scaled by 100, so 50 becomes 5000 and the -1 returned for an
		// unreadable file becomes -100.
		if (maxFreq < 100)
			maxFreq = maxFreq * 100;

		View view = inflater.inflate(R.layout.button_cpu, null);
		cpuIconButton = view.findViewById(R.id.b1);
		frequencyButton = view.findViewById(R.id.b2);
		powerButton = view.findViewById(R.id.b3);

		Typeface buttonFont = Typeface.createFromAsset(
			context.getAssets(), "fonts/DS-DIGI.ttf");
		frequencyButton.setTypeface(buttonFont, Typeface.BOLD);

		title = view.findViewById(R.id.header);
		Typeface titleFont = Typeface.createFromAsset(
			context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		title.setTypeface(titleFont);
		title.setText("HIBERNATE CPU");

		// The three buttons must be looked up first, because setUp writes to all of them.
		setUp(sp.getBoolean("cpuState", false), context);

		cpuIconButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggle(context, sp);
			}
		});
		frequencyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggle(context, sp);
			}
		});
		powerButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle(context, sp);
			}

		});

		RelativeLayout wrap = view.findViewById(
			R.id.rl);
		text = view.findViewById(R.id.tt);

		// Element 2 of the array holds the card text; the collapsed form shows its first 17
		// characters, and substring throws if it is shorter.
		String[] strs = context.getResources().getStringArray(R.array.array);

		holder = new ListViewHolder(text);
		holder.setViewWrap(wrap);

		//parse the string
		String result = strs[2].substring(0, 17);

		text.setText(result);

		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
		cpuVisible = false;

		text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Collapsing sets back the 17-character heading with the down arrow.
				if (cpuVisible)
				{
					String[] strs = context.getResources().getStringArray(
						R.array.array);

					//parse the string
					String result = strs[2].substring(0, 17);
					SpannableString spanString = new SpannableString(result);
					spanString.setSpan(new RelativeSizeSpan(1.00f), 0, 17, 0);

					text.setText(spanString);
					text.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.down, 0, 0, 0);

					cpuVisible = false;
				}
				else
				{
					String[] strs = context.getResources().getStringArray(
						R.array.array);

					// Expanding shows the whole string, with spans chosen by language name: the
					// heading at full size, the body at 0.93 and the last part at 0.87 in italics.
					// The offsets are fixed for each language, and any language not listed gets no
					// spans.
					SpannableString spannableString = new SpannableString(
						strs[2]);

					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(
						"english"))
					{

						spannableString.setSpan(new RelativeSizeSpan(1.00f), 0,
							17, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.93f), 18,
							160, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.87f),
							161, spannableString.length() - 1, 0);
						spannableString.setSpan(new StyleSpan(
								Typeface.ITALIC), 161, spannableString.length() - 1,
							0);
					}

					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(
						"portuguese"))
					{

						spannableString.setSpan(new RelativeSizeSpan(1.00f), 0,
							17, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.93f), 18,
							175, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.87f),
							176, spannableString.length() - 1, 0);
						spannableString.setSpan(new StyleSpan(
								Typeface.ITALIC), 176, spannableString.length() - 1,
							0);
					}

					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(
						"italian"))
					{

						spannableString.setSpan(new RelativeSizeSpan(1.00f), 0,
							17, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.93f), 18,
							152, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.87f),
							153, spannableString.length() - 1, 0);
						spannableString.setSpan(new StyleSpan(
								Typeface.ITALIC), 153, spannableString.length() - 1,
							0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(
						"spanish"))
					{

						spannableString.setSpan(new RelativeSizeSpan(1.00f), 0,
							17, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.93f), 18,
							197, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.87f),
							198, spannableString.length() - 1, 0);
						spannableString.setSpan(new StyleSpan(
								Typeface.ITALIC), 145, spannableString.length() - 1,
							0);
					}

					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(
						"Russian"))
					{

						spannableString.setSpan(new RelativeSizeSpan(1.00f), 0,
							17, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.93f), 18,
							160, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.87f),
							161, spannableString.length() - 1, 0);
						spannableString.setSpan(new StyleSpan(
								Typeface.ITALIC), 161, spannableString.length() - 1,
							0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(
						"german"))
					{

						// For German the heading runs to character 20 instead of 17.
						spannableString.setSpan(new RelativeSizeSpan(1.00f), 0,
							20, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.93f), 21,
							147, 0);
						spannableString.setSpan(new RelativeSizeSpan(0.87f),
							148, spannableString.length() - 1, 0);
						spannableString.setSpan(new StyleSpan(
								Typeface.ITALIC), 174, spannableString.length() - 1,
							0);
					}

					text.setText(spannableString);

					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up,
						0, 0, 0);

					cpuVisible = true;
				}
			}
		});

		// Starts or restarts the one-second frequency display.
		useUpdate();

		return view;
	}

	/**
	 * Runs the slide-in-from-top animation, then sets the full description text when it ends.
	 */
	private static void hideView(View v, final Context context,
		final TextView textView)
	{
		Animation slideIn = AnimationUtils.loadAnimation(context,
			R.anim.abc_slide_in_top);

		slideIn.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{

				String[] strs = context.getResources().getStringArray(
					R.array.array);
				textView.setText(strs[2]);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});
		textView.startAnimation(slideIn);
	}

	/**
	 * Runs the slide-in-from-bottom animation, then sets the 17-character heading when it ends.
	 */
	private static void showView(final View v, final Context context,
		final TextView textView)
	{
		Animation slideIn = AnimationUtils.loadAnimation(context,
			R.anim.abc_slide_in_bottom);

		slideIn.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				String[] strs = context.getResources().getStringArray(
					R.array.array);

				//parse the string
				String result = strs[2].substring(0, 17);

				textView.setText(result);
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationStart(Animation animation)
			{
			}
		});
		textView.startAnimation(slideIn);
	}

	/*GET CPU INFO*/

	public static int getMaxCPUFreqMHz()
	{
		// Starting at -1 means a missing or empty file returns -1. Each line is "frequency time"
		// with the frequency in kHz, so "1800000 523" gives 1800 MHz; states with zero time count
		// as 0 and cannot raise the maximum.
		int maxFreq = -1;
		try
		{
			RandomAccessFile reader = new RandomAccessFile(
				"/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			boolean done = false;
			while (!done)
			{
				String line = reader.readLine();
				if (null == line)
				{
					done = true;
					break;
				}

				String[] splits = line.split("\\s+");
				if (!checksDisabled)
					assert (splits.length == 2);

				int timeInState = Integer.parseInt(splits[1]);
				// States that have not been used count as 0 MHz
				int freqMHz = 0;
				if (timeInState > 0)
				{
					freqMHz = Integer.parseInt(splits[0]) / 1000;
				}
				if (freqMHz > maxFreq)
				{
					maxFreq = freqMHz;
				}
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return maxFreq;
	}

	public static int getMinCPUFreqMHz()
	{
		// Starts at Integer.MAX_VALUE so that the first used state always becomes the minimum.
		int minFreq = Integer.MAX_VALUE;
		try
		{
			RandomAccessFile reader = new RandomAccessFile(
				"/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			boolean done = false;
			while (!done)
			{
				String line = reader.readLine();
				if (null == line)
				{
					done = true;
					break;
				}

				String[] splits = line.split("\\s+");
				if (!checksDisabled)
					assert (splits.length == 2);
				int timeInState = Integer.parseInt(splits[1]);
				int freqMHz = 0;
				// Unused states are left out of the minimum. A file with no used state returns
				// Integer.MAX_VALUE.
				if (timeInState > 0)
				{
					freqMHz = Integer.parseInt(splits[0]) / 1000;
				}
				if (timeInState > 0 && freqMHz < minFreq)
				{
					minFreq = freqMHz;
				}
			}
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return minFreq;
	}

	/*UPDATES*/

	private static Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The runnable schedules itself again before updating, so the tick keeps going. For
			// currFreq 1800 and a random value of 3.7, the cast truncates to 3 and the button
			// shows "1797 Mhz", so the dip is always between 0 and 4.
			mHandler.postDelayed(mRunnable, 1000);
			double randomNumber = 5 * Math.random();
			frequencyButton.setText(currFreq - (int) randomNumber + " Mhz");
		}
	};

	/*UTIL*/

	private static void setUp(Boolean state, Context context)
	{
		// setUp itself calls MainActivity.updatePercent, so the total is refreshed for either
		// state.
		if (state)
		{
			cpuIconButton.setImageResource(R.drawable.cpu_on1);
			frequencyButton.setTextColor(context.getResources().getColor(
					R.color.green_light));
			powerButton.setImageResource(R.drawable.on_btn);
			currFreq = minFreq;
			opt = 33;
			MainActivity.updatePercent();
		}
		else
		{
			cpuIconButton.setImageResource(R.drawable.cpu_off1);
			frequencyButton.setTextColor(Color.parseColor("#d65122"));
			powerButton.setImageResource(R.drawable.off_btn);
			currFreq = maxFreq;
			opt = 0;
			MainActivity.updatePercent();
		}
	}

	private static void toggle(Context context, SharedPreferences sp)
	{
		boolean newState = false;
		Boolean state = sp.getBoolean("cpuState", false);

		// Only switching on is limited: it is refused when updatePercent() plus 33 exceeds
		// MainActivity.MAX, and newState then stays false. With a MAX of 100, a current 68 is
		// refused (101) and 67 is allowed (100). Switching off always goes through.
		if (!state && (MainActivity.updatePercent() + 33) > MainActivity.MAX)
			MainActivity.cannotToggle(context);
		else if (!state)
			newState = true;

		setUp(newState, context);

		// The new state is committed before WorkCPU.work runs, so that call sees the stored value.
		editor = sp.edit();
		editor.putBoolean("cpuState", newState);
		editor.commit();

		WorkCPU.work(context);
	}
	
	public static void useUpdate()
	{
		// Removing the pending tick from the previous handler stops a rebuilt view from running
		// two loops. new Handler() binds to the calling thread's Looper, so this must be called on
		// a thread that has one.
		if (mRunnable != null && mHandler != null)
			mHandler.removeCallbacks(mRunnable);

		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 1000);
	}

}
