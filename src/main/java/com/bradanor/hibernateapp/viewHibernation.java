/*
 * Builds a paged screen of the installed apps the user has marked, four per page, each with an
 * on/off toggle. A marked app is one with a "<package>selector" flag set in the "prefs" file, and
 * its toggle state is stored in the same file under the bare package name. getView loads the list,
 * inflates the layout, keeps widget references in static fields, wires the listeners and draws the
 * first page. Every later method reads that shared static state (apky, offset, preferences), so
 * getView must run first. Toggle clicks pass through checkMaximum; an accepted flip is written to
 * the prefs, then update redraws the page and setOpt recomputes opt.
 */
package com.bradanor.hibernateapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class viewHibernation {

	
	private static Button left;
	private static Button right;
	private static TextView currText;
	private static TextView pomText;
	/**
	 * Index into apky of the first app on the current page; it stays a multiple of four and
	 * getView resets it to 0.
	 */
	private static int offset;
	
	
	private static TextView text;
	private static boolean hibernationVisible;
	/**
	 * Rebuilt on each getView call, in the order getInstalledApplications returns the packages.
	 */
	private static List<Apps> apky;
	private static ImageView icon1,icon2,icon3,icon4;
	private static ImageButton toggleButton1;
	private static ImageButton toggleButton2;
	private static ImageButton toggleButton3;
	private static ImageButton toggleButton4;
	private static TextView label1,label2,label3,label4,title;
	
	/**
	 * Set by setOpt from how many listed apps are toggled on.
	 */
	public static int opt;
	private static LinearLayout row1Layout,row2Layout,row3Layout,row4Layout;
	private static ListViewHolder holder;
	/**
	 * One file holds both the "selector" marks and the toggle states.
	 */
	private static SharedPreferences preferences;		
	
	
	
	/**
	 * Keeps a package only if its "<package>selector" key is true; a missing key defaults to
	 * false, so unmarked apps are left out.
	 */
	private static List<String> getApps(Context c){
		SharedPreferences selectorPrefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);	
		PackageManager pm = c.getPackageManager();
		List<String> packageNames = new ArrayList<String>();
		for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)){
			if(selectorPrefs.getBoolean(packageInfo.packageName+"selector", false)){
				packageNames.add(packageInfo.packageName);
				
			}	
		}
		return packageNames;
	}
	
	public static View getView(LayoutInflater inflater,final Context c){		
		// Must be assigned before update or any listener runs, since they read this field.
		preferences =  c.getSharedPreferences("prefs", Context.MODE_PRIVATE);			
		PackageManager pm = c.getPackageManager();
		apky = new ArrayList<Apps>();
		offset = 0;					
		for(String packageName:getApps(c)){
			// A package whose info cannot be found is skipped after printing the trace, so apky
			// can be shorter than getApps's result.
			try {
				apky.add(new Apps((String)pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)),packageName,pm.getApplicationIcon(packageName)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		View v = inflater.inflate(R.layout.button_hibernation, null);
		
		
		row1Layout = v.findViewById(R.id.l1);
		row2Layout = v.findViewById(R.id.l2);
		row3Layout = v.findViewById(R.id.l3);
		row4Layout = v.findViewById(R.id.l4);
		
		
		icon1 = v.findViewById(R.id.iv1);
		icon2 = v.findViewById(R.id.iv2);
		icon3 = v.findViewById(R.id.iv3);
		icon4 = v.findViewById(R.id.iv4);
		currText = v.findViewById(R.id.currText);
		pomText = v.findViewById(R.id.pomText);
		
		
		label1 = v.findViewById(R.id.tv1);
		label2 = v.findViewById(R.id.tv2);
		label3 = v.findViewById(R.id.tv3);
		label4 = v.findViewById(R.id.tv4);
		
		
		toggleButton1 = v.findViewById(R.id.b1);
		toggleButton2 = v.findViewById(R.id.b2);
		toggleButton3 = v.findViewById(R.id.b3);
		toggleButton4 = v.findViewById(R.id.b4);
		
		title = v.findViewById(R.id.header);
		Typeface tf = Typeface.createFromAsset(c.getAssets(),"fonts/RobotoCondensed-Bold.ttf"); 	
		title.setTypeface(tf);
		title.setText("HIBERNATE APPS");
		
		// Each of the four buttons acts on index offset+k for its row k; update hides rows past
		// the end of the list, so only buttons for existing apps are shown.
		toggleButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {					
				// checkMaximum gets the current state, and only a refused switch-on stops the
				// flip.
				if(!checkMaximum(preferences.getBoolean(apky.get(offset).packageName, false), c)){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(apky.get(offset).packageName, !preferences.getBoolean(apky.get(offset).packageName, false));
					// The write finishes before update reads the preferences to redraw the toggles
					// and recount opt.
					editor.commit();				
					update(preferences);			
				}
			}		
		});
		toggleButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {				
				if(!checkMaximum(preferences.getBoolean(apky.get(offset+1).packageName, false), c)){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(apky.get(offset+1).packageName, !preferences.getBoolean(apky.get(offset+1).packageName, false));
					editor.commit();	
					update(preferences);			
				}						
			}			
		});
		
		toggleButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {				
				if(!checkMaximum(preferences.getBoolean(apky.get(offset+2).packageName, false), c)){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(apky.get(offset+2).packageName, !preferences.getBoolean(apky.get(offset+2).packageName, false));
					editor.commit();
					update(preferences);
				}
			}			
		});
		
		toggleButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				if(!checkMaximum(preferences.getBoolean(apky.get(offset+3).packageName, false), c)){
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(apky.get(offset+3).packageName, !preferences.getBoolean(apky.get(offset+3).packageName, false));
					editor.commit();	
					update(preferences);								
				}
			}			
		});
		
		
		Button settings = v.findViewById(R.id.settings);		
		settings.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {						
				Intent intent = new Intent(c, ListActivity.class);
				c.startActivity(intent);
			}			
		});
		
		left = v.findViewById(R.id.left);
		right = v.findViewById(R.id.right);
		
		// Going back from the first page wraps to the last one; with 10 apps, 0-4 is negative, so
		// offset becomes (10/4)*4 = 8.
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				offset-=4;
				if(offset<0){
	                 offset = (apky.size()/4)*4;
	                 // With an exact multiple such as 8 apps, 8/4*4 = 8 would start an empty page,
	                 // so it steps back to 4.
	                 if(apky.size()%4==0&&offset>0) offset-=4;
				}
				update(preferences);
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// A page is valid only if an app exists at offset; with 8 apps, 4+4 = 8 and 9 > 8,
				// so it wraps to 0.
				offset+=4;
				if(offset+1>apky.size()){
					offset = 0;
				}
				update(preferences);
			}
		});
		
		RelativeLayout viewWrap = v.findViewById(R.id.rl);
		text = v.findViewById(R.id.tt);
		String[] texts = c.getResources().getStringArray(R.array.array);	
		holder = new ListViewHolder(text);
		holder.setViewWrap(viewWrap);		
		// The collapsed state shows only the first 17 characters of texts[5] at normal size, with
		// a down arrow.
		SpannableString content2 = new SpannableString(texts[5].substring(0,17));//your String to be shown
		content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);			
		holder.getTextView().setText(content2);
		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
		hibernationVisible = false;
		text.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {		
				// hibernationVisible is static; getView resets it, so a newly built view starts collapsed.
				if(hibernationVisible){									
					String[] texts = c.getResources().getStringArray(R.array.array);	
					SpannableString content2 = new SpannableString(texts[5].substring(0,17));//your String to be shown
					content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);			
					text.setText(content2);
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
					hibernationVisible = false;		
				}
				else{					
					String[] texts = c.getResources().getStringArray(R.array.array);	
					SpannableString content2 = new SpannableString(texts[5]);//your String to be shown		
					// The language name is taken in English and compared without case; each listed
					// language has its own span boundaries, and any other language shows the full
					// text without size or style spans.
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("english"))
					{
						content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);	
						content2.setSpan(new RelativeSizeSpan(0.93f), 18, 93, 0);	
						content2.setSpan(new RelativeSizeSpan(0.87f), 94, content2.length()-1, 0);
						content2.setSpan(new StyleSpan(Typeface.ITALIC), 94, content2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("portuguese"))
					{
						content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);	
						content2.setSpan(new RelativeSizeSpan(0.93f), 18, 106, 0);	
						content2.setSpan(new RelativeSizeSpan(0.87f), 107, content2.length()-1, 0);
						content2.setSpan(new StyleSpan(Typeface.ITALIC), 107, content2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("italian"))
					{
						content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);	
						content2.setSpan(new RelativeSizeSpan(0.93f), 18, 90, 0);	
						content2.setSpan(new RelativeSizeSpan(0.87f), 91, content2.length()-1, 0);
						content2.setSpan(new StyleSpan(Typeface.ITALIC), 91, content2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("spanish"))
					{
						content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);	
						content2.setSpan(new RelativeSizeSpan(0.93f), 18, 113, 0);	
						content2.setSpan(new RelativeSizeSpan(0.87f), 114, content2.length()-1, 0);
						content2.setSpan(new StyleSpan(Typeface.ITALIC), 198, content2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("Russian"))
					{
						content2.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);	
						content2.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0);	
						content2.setSpan(new RelativeSizeSpan(0.87f), 161, content2.length()-1, 0);
						content2.setSpan(new StyleSpan(Typeface.ITALIC), 161, content2.length()-1, 0);
					}
					if (Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase("german"))
					{
						// In German the heading span covers 20 characters instead of 17.
						content2.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
						content2.setSpan(new RelativeSizeSpan(0.93f), 21, 114, 0);	
						content2.setSpan(new RelativeSizeSpan(0.87f), 115, content2.length()-1, 0);
						content2.setSpan(new StyleSpan(Typeface.ITALIC), 115, content2.length()-1, 0);
					}
					text.setText(content2);
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);	
					hibernationVisible = true;					
				}
			}		
		});	
		// Draws page one once every listener and reference is in place.
		update(preferences);
		return v;				
	}
	/**
	 * Counts the toggled apps and gives 8 per app up to four, so 3 toggled gives 24. Five or more
	 * gives 33, and so does every listed app being toggled, so 3 out of 3 gives 33 rather than 24.
	 * MainActivity.updatePercent is then called.
	 */
	private static void setOpt(){
		int aktivni = 0;
		for(Apps i:apky){
			if(preferences.getBoolean(i.packageName, false)){
				aktivni++;
			}
		}
		if(aktivni<5){
			opt = 8*aktivni;
		}
		else{
			opt = 33;
		}
		if(aktivni==apky.size()) opt=33;
		MainActivity.updatePercent();
	}	
	/**
	 * Returns true when the switch must be refused; switching an app off is never refused.
	 * Switching one on adds 8 to MainActivity.updatePercent() while fewer than four apps are on,
	 * and 0 from the fourth on, matching setOpt's cap. A total above MainActivity.MAX calls
	 * MainActivity.cannotToggle and refuses.
	 */
	private static boolean checkMaximum(final boolean isCurrentlyOn, Context c ){
		boolean refused = false;
		int isAktivni = 0;
		for(Apps i:apky){
			if(preferences.getBoolean(i.packageName, false)) isAktivni++;
		}
		int pridaj = 8;
		if(isAktivni>3) pridaj = 0;
		boolean completeToggle = true;
		if(!isCurrentlyOn) if(MainActivity.updatePercent()+pridaj>MainActivity.MAX) completeToggle = false;
		if(!completeToggle){
			MainActivity.cannotToggle(c);
			refused = true;
		}
		return refused;
	}
	/**
	 * The parameter hides the field of the same name; every call passes that field.
	 */
	private static void update(SharedPreferences preferences){			
		// With no apps, all rows and both arrows are hidden and only the message remains.
		if(apky.size()==0){
			row1Layout.setVisibility(View.GONE);
			row2Layout.setVisibility(View.GONE);
			row3Layout.setVisibility(View.GONE);
			row4Layout.setVisibility(View.GONE);
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			currText.setText("");
			pomText.setText("You have no battery drainging apps. installed");			
		}else{
			setOpt();
			// Page count rounded up: 10 apps gives 10/4+1 = 3, and 8 apps gives 8/4+1-1 = 2.
			int x = apky.size()/4 + 1;
			if(apky.size()%4==0){
				x--;
			}
			int curr = offset/4+1;
			currText.setText(curr+"/"+x);
			// Rows 2–4 are shown again first, because an earlier short page may have hidden them.
			row2Layout.setVisibility(View.VISIBLE);
			row3Layout.setVisibility(View.VISIBLE);
			row4Layout.setVisibility(View.VISIBLE);		
			label1.setText(apky.get(offset).text);
			icon1.setImageDrawable(apky.get(offset).img);
			if(preferences.getBoolean(apky.get(offset).packageName, false)){
				toggleButton1.setImageResource(R.drawable.toggle_on);
			}else{
				toggleButton1.setImageResource(R.drawable.toggle_off);
			}
			// The checks are nested, so once one index is past the end every later row is hidden
			// too; with 10 apps at offset 8, rows 1 and 2 show indexes 8 and 9, and rows 3 and 4
			// are hidden.
			if(offset+1>apky.size()-1){
					row2Layout.setVisibility(View.GONE);
					row3Layout.setVisibility(View.GONE);
					row4Layout.setVisibility(View.GONE);
				
			}
			else{
				
				label2.setText(apky.get(offset+1).text);
				icon2.setImageDrawable(apky.get(offset+1).img);
				if(preferences.getBoolean(apky.get(offset+1).packageName, false)){
					toggleButton2.setImageResource(R.drawable.toggle_on);
				}else{
					toggleButton2.setImageResource(R.drawable.toggle_off);
				}
				if(offset+2>apky.size()-1){
					
						row3Layout.setVisibility(View.GONE);
						row4Layout.setVisibility(View.GONE);
					
				}
				else{
					
					label3.setText(apky.get(offset+2).text);
					icon3.setImageDrawable(apky.get(offset+2).img);
					
					if(preferences.getBoolean(apky.get(offset+2).packageName, false)){
						toggleButton3.setImageResource(R.drawable.toggle_on);
					}else{
						toggleButton3.setImageResource(R.drawable.toggle_off);
					}
					if(offset+3>apky.size()-1){
						
							row4Layout.setVisibility(View.GONE);
					}
					else{
						
						label4.setText(apky.get(offset+3).text);
						icon4.setImageDrawable(apky.get(offset+3).img);
						if(preferences.getBoolean(apky.get(offset+3).packageName, false)){
							toggleButton4.setImageResource(R.drawable.toggle_on);
						}else{
							toggleButton4.setImageResource(R.drawable.toggle_off);
						}
					}				
				}
			}
		}			
	}	
}
