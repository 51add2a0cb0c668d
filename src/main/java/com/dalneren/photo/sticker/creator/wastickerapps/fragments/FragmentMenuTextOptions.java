/*
 * Builds the option menu for the text layer currently selected in EditionActivity and wires each
 * of its buttons to edit that layer's TextLayerState. onCreateView inflates the layout and, only
 * when the current layer is a TextLayer, passes one shared state object to each configure method,
 * which attaches click listeners. The slider options share one pattern: snapshot the old value,
 * register a seek listener plus apply and cancel handlers on the activity, then show a
 * FragmentMenuScrollApplyCancelOptions; edits take effect while dragging and cancel restores the
 * snapshot. The color options open ColorDialog or MultiColorDialog and update both the state and
 * the thumbnail views. The font dialog remembers its last tab in a static field, and the scroll
 * offset and custom font list are saved or reloaded on pause and resume.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneren.photo.sticker.creator.wastickerapps.EditionActivity;
import com.dalneren.photo.sticker.creator.wastickerapps.R;
import com.dalneren.photo.sticker.creator.wastickerapps.state.GenericLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TextLayer;
import com.dalneren.photo.sticker.creator.wastickerapps.state.TextLayerState;
import com.dalneren.photo.sticker.creator.wastickerapps.util.ActivityHelper;
import com.dalneren.photo.sticker.creator.wastickerapps.util.Persistence;
import com.dalneren.photo.sticker.creator.wastickerapps.view.CheckedTextView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorPallete;
import com.dalneren.photo.sticker.creator.wastickerapps.view.ColorThumbView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.FontRecyclerViewAdapter;
import com.dalneren.photo.sticker.creator.wastickerapps.view.MultiColorDialog;
import com.dalneren.photo.sticker.creator.wastickerapps.view.MultiColorListener;
import com.dalneren.photo.sticker.creator.wastickerapps.view.MultiColorThumbView;
import com.dalneren.photo.sticker.creator.wastickerapps.view.SingleColorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance keeps its own scroll offset and custom font adapter. The last font tab is shared
 * by all instances through a static field.
 */
public class FragmentMenuTextOptions extends GenericFragment {
	/**
	 * Placed first in each language tab list and in the LATIM list. getTypeFace returns null for
	 * it instead of loading an asset.
	 */
	public static  final String ROBOTO = "Roboto (Default)";
	/**
	 * Set only when the custom font tab's content is built. onResume then reloads its list from
	 * Persistence and notifies it.
	 */
	private FontRecyclerViewAdapter customFontsAdapter;
	/**
	 * Language codes compared with Locale.getLanguage() to decide which language font tabs the
	 * font dialog adds.
	 */
	private static final String RUSSIAN = "ru";
	private static final String THAI = "th";
	private static final String ARABIC = "ar";
	private static final String JAPANESE = "ja";
	/**
	 * Static, so a later dialog, even one opened from a new fragment instance, starts on the tab
	 * last chosen. Holds the tab tag, which for the custom tab is a localized string.
	 */
	private static String lastSelectedTab;
	/**
	 * Horizontal offset of the activity's scroll view, written in onPause and applied in onResume.
	 */
	private int scrollPosition = 0;


	/**
	 * Color shown when no background color is set. The same value is treated as the unset stroke
	 * color in configureFontStroke.
	 */
	private static  final int TRANSPARENTE = 0xFFFFFF00;
	/**
	 * Returns at least 150. With the 64 passed by configureFontSize, the slider maximum becomes
	 * max(150, 64) = 150.
	 */
	private int adjustFontMax(int valor_analisado) {
		return Math.max(150, valor_analisado);
	}
	
	/**
	 * Shows the current background color, or TRANSPARENTE when none is set, in the thumbnail.
	 * Opens a single color picker on click.
	 */
	private  void configureBackgroundColor(final View v, final EditionActivity ac, final TextLayerState state) {

		View button = v.findViewById(R.id.buttonBackground);
		final ColorThumbView textColor = (ColorThumbView) button.findViewById(R.id.buttonBackgroundThumb);
		Integer backGroundColor = state.getBackGroundColor();

		if(backGroundColor==null) backGroundColor=TRANSPARENTE;
		
		textColor.setColor(backGroundColor);
		textColor.invalidate();

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("FragmentMenuTextOptions.configureBackgroundColor()");
				
                if(ac != null) {
                	
        			// Re-read at click time rather than taken from the outer variable, so the
        			// picker starts from the color of any earlier pick.
        			Integer backGroundColor = state.getBackGroundColor();
        			if(backGroundColor==null) backGroundColor=TRANSPARENTE;

                	ColorDialog.create(ac, new SingleColorListener() {
						@Override
						public void colorChanged(int newColor) {
							// A background alpha of 0 is raised to 150 before the color is stored,
							// so a newly picked color isn't left at zero alpha. A nonzero alpha is
							// kept.
							if (state.getBackgroundAlpha() == 0) {
								state.setBackgroundAlpha(150);
							}
							// State and thumbnail are both updated so the button matches the layer
							// without rebuilding the menu.
							state.setBackGroundColor(newColor);
							textColor.setColor(newColor);
							textColor.invalidate();
							ac.textInvalidate();

						}
					}, backGroundColor).show();
                }
			}
		});
	}

	/**
	 * Each button flips its flag in the state, then sets its checked look from the state's new
	 * value, so the button follows the state rather than its own toggle.
	 */
	private void configureBoldItalic(final View v, final EditionActivity ac, final TextLayerState layer) {

		CheckedTextView buttonBold = (CheckedTextView) v.findViewById(R.id.buttonBold);
		buttonBold.setChecked(layer.isBold());
		v.findViewById(R.id.buttonBold).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.onClick buttonBold");
				layer.setBold(!layer.isBold());				
				CheckedTextView buttonBold = (CheckedTextView) vw;
				buttonBold.setChecked(layer.isBold());
				buttonBold.invalidate();
				ac.textInvalidate();
				
			}
		});

		CheckedTextView buttonItalic = (CheckedTextView) v.findViewById(R.id.buttonItalic);
		buttonItalic.setChecked(layer.isItalic());
		v.findViewById(R.id.buttonItalic).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.onClick buttonItalic");
				layer.setItalic(!layer.isItalic());				
				CheckedTextView buttonItalic = (CheckedTextView) vw;
				buttonItalic.setChecked(layer.isItalic());
				buttonItalic.invalidate();
				ac.textInvalidate();
			}
		});
	}

	/**
	 * Removes the current layer through the activity. The state argument is not used.
	 */
	private void configureDelete(final View v, final EditionActivity ac, final TextLayerState state) {
		v.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.onClick delete");
				ac.deleteCurrentLayer();
			}
		});
	}


	/**
	 * Opens a slider for rotation from -180 to 180, starting at the current value. Slider progress
	 * is stored as the rotation without any offset.
	 */
	private void configureFontRotate(final View v, final EditionActivity ac, final TextLayerState textState) {
		
		v.findViewById(R.id.buttonFontRotate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.configureFontRotate.onClick buttonFontRotate");
				// Snapshot taken at click time so cancel can undo every live change made while
				// dragging.
				final int oldValue = textState.getFontRotate();
				int DEFAULT = oldValue;
				int MINIMO_REAL = -180;
				int MAXIMO_REAL = 180;
				FragmentMenuScrollApplyCancelOptions menuo = FragmentMenuScrollApplyCancelOptions.newInstance(DEFAULT, MINIMO_REAL, MAXIMO_REAL);

				SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Applied on every progress change, so the canvas follows the drag
							// before apply or cancel is pressed.
							textState.setFontRotate(progress);
							ac.textInvalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				};
				// The listener and both handlers are handed to the activity before updateFragments
				// shows the slider menu.
				ac.setSeekListener(listener);

				View.OnClickListener cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CANCEL " + textState.getFontRotate());
						// Cancel restores the snapshot, redraws, then leaves the slider menu.
						textState.setFontRotate(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				
				View.OnClickListener apply = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CONFIRM " + textState.getFontRotate());
						// Changes were already stored while dragging, so confirm only leaves the
						// slider menu.
						ac.onBackPressed();
					}
				};
				
				ac.setCancelEvent(cancel);
				ac.setApplyEvent(apply);
				ac.updateFragments(menuo, true);
				
			}
		});
	}
	
	/**
	 * Opens a slider for text size. Progress p maps to MIN_TEXT_SIZE + p, so the starting progress
	 * is the current size minus the minimum.
	 */
	private void configureFontSize(final View v, final EditionActivity ac, final TextLayerState textState) {
		
		v.findViewById(R.id.buttonFontSize).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.configureFontSize().onClick buttonFontSize");
				// The size is kept as is, so a cancel after dragging restores a size of 24.6 as
				// 24.6.
				final float oldValue = textState.getTextSize();
				int MINIMO_REAL = (int) TextLayerState.MIN_TEXT_SIZE;
				// Truncated to int for the slider. For instance, a size of 24.6 with a minimum of
				// 10 starts the slider at 14.
				int DEFAULT =(int) textState.getTextSize();
				int MAXIMO_REAL = FragmentMenuTextOptions.this.adjustFontMax(64);
				FragmentMenuScrollApplyCancelOptions menuo = FragmentMenuScrollApplyCancelOptions.newInstance(DEFAULT-MINIMO_REAL, MAXIMO_REAL);

				SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// With a minimum of 10, a progress of 20 sets the size to 30.
							textState.setTextSize(MINIMO_REAL + progress);
							ac.textInvalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				};
				ac.setSeekListener(listener);

				View.OnClickListener cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CANCEL " + textState.getTextSize());
						// Restores the untruncated float snapshot rather than the slider's
						// starting int.
						textState.setTextSize(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				
				View.OnClickListener apply = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CONFIRM " + textState.getTextSize());
						ac.onBackPressed();
					}
				};
				
				ac.setCancelEvent(cancel);
				ac.setApplyEvent(apply);
				ac.updateFragments(menuo, true);
				
			}
		});
	}
	
	/**
	 * The spacing button is visible only for multi-line text. With a null state its visibility is
	 * left as the layout defines it.
	 */
	private void configureFontSpacing(final View v, final EditionActivity ac, final TextLayerState textState) {
		if(textState!=null) {
			if(textState.isMultipleLines()) {
				v.findViewById(R.id.buttonFontSpacing).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.buttonFontSpacing).setVisibility(View.GONE);
			}			
		}
		
		v.findViewById(R.id.buttonFontSpacing).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.configureFontSpacing().onClick buttonBold");
				// The double multiplier is narrowed to float for the snapshot that cancel
				// restores.
				final float oldValue = (float) textState.getFontSpacingMultiplier();
				// The slider works in hundredths: a multiplier of 1.0 starts at 100. The range
				// passed, 30 to 120, stands for 0.30 to 1.20.
				int DEFAULT = (int) (100 * textState.getFontSpacingMultiplier());
				int MINIMO_REAL = 30;
				int MAXIMO_REAL = 120;
				FragmentMenuScrollApplyCancelOptions menuo = FragmentMenuScrollApplyCancelOptions.newInstance(DEFAULT, MINIMO_REAL, MAXIMO_REAL);

				SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// For example, progress 85 becomes a multiplier of 0.85.
							textState.setFontSpacingMultiplier(progress / 100.0f);
							ac.textInvalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				};
				ac.setSeekListener(listener);

				View.OnClickListener cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CANCEL " + textState.getTextSize());
						textState.setFontSpacingMultiplier(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				
				View.OnClickListener apply = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CONFIRM " + textState.getTextSize());
						ac.onBackPressed();
					}
				};
				
				ac.setCancelEvent(cancel);
				ac.setApplyEvent(apply);
				ac.updateFragments(menuo, true);
				
			}
		});
	}	
	
	/**
	 * Opens a slider for stroke width from 0 up to a maximum that grows with the text size.
	 */
	private void configureFontStroke(final View v, final EditionActivity ac, final TextLayerState textState) {
		
		v.findViewById(R.id.buttonFontStroke).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.onClick buttonFontStroke");
				final float oldValue = textState.getStrokeWidth();
				// The slider starts at the current width truncated to int, e.g. 2.7 starts at 2.
				int DEFAULT = (int) oldValue;
				int MINIMO_REAL = 0;
				int MAXIMO_REAL = 20;				
				if(textState!=null) {
					// The maximum is 10 percent of the text size but never below 20: size 120
					// gives 20, size 300 gives 30.
					MAXIMO_REAL =(int)Math.max(20, 0.1*textState.getTextSize());					
				}
				

				System.out.println("FragmentMenuTextOptions.onClick MAXIMO : " +MAXIMO_REAL);
				FragmentMenuScrollApplyCancelOptions menuo = FragmentMenuScrollApplyCancelOptions.newInstance(DEFAULT - MINIMO_REAL, MAXIMO_REAL);

				SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// a stroke still in the transparent default gets a visible color
							if (textState.getStrokeColor() == TRANSPARENTE) {
								System.out.println("FragmentMenuTextOptions.onProgressChanged COR INVERTIDA OP 1");
								textState.setStrokeColor(0xFFFF872A);
							}
							// The width equals the progress, since the minimum is 0.
							textState.setStrokeWidth(MINIMO_REAL + progress);

							ac.textInvalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				};
				ac.setSeekListener(listener);

				View.OnClickListener cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick buttonFontStroke CANCEL " + textState.getStrokeWidth());
						// Cancel restores only the width. A stroke color assigned during dragging
						// stays in the state.
						textState.setStrokeWidth(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				
				View.OnClickListener apply = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick buttonFontStroke CONFIRM " + textState.getStrokeWidth());
						ac.onBackPressed();
					}
				};
				
				ac.setCancelEvent(cancel);
				ac.setApplyEvent(apply);
				ac.updateFragments(menuo, true);
				
				
			}
		});
	}
	
	/**
	 * Sorts the asset fonts into the list shown in the LATIM tab and wires the font button to a
	 * tabbed dialog. If listing or test-loading the fonts fails, the button is hidden instead.
	 */
	private void configureFontStyle(final View v, final EditionActivity ac, final TextLayerState textState) {
		
		try {

			String[] listFonts;

			// File names directly under the assets fonts folder, as returned by AssetManager.list.
			listFonts = ac.getAssets().list("fonts");

			List<String> lista = new ArrayList<String>();
			List<String> index1 = new ArrayList<>();
			List<String> index2 = new ArrayList<>();
			List<String> index3 = new ArrayList<>();

			// asset fonts are sorted into three groups, listed after the default font
			for (String string : listFonts) {
				// Group matching is a case-insensitive substring test on the file name. The first
				// matching group wins.
				String substring = string.toUpperCase();
				if (substring.contains("BARRIKAUSHAN") || substring.contains("FRIJOLE") || substring.contains("BARRIO") || substring.contains("HANALEIFILL")
						|| substring.contains("PERMANENT") || substring.contains("SIGMAR") || substring.contains("UNLOCK") || substring.contains("CHONBURI") || substring.contains("LALEZAR")) {
					index3.add(string);
				}
				else if (substring.contains("CABIN") || substring.contains("INDIE") || substring.contains("FREDERICK") || substring.contains("AMATIS")
						|| substring.contains("PT_SERIF") || substring.contains("NIKUKYU")) {
					index1.add(string);
				}
				else {
					index2.add(string);
				}
			}
			// Final order is the default entry, then index1, index2, index3. Within a group the
			// asset listing order is kept.
			lista.add(ROBOTO);
			lista.addAll(index1);
			lista.addAll(index2);
			lista.addAll(index3);


			// fails (and hides the button) when the fonts cannot be loaded
			Typeface.createFromAsset(ac.getAssets(),"fonts/"+lista.get(1));


			// Everything in this handler runs again on each click, so each dialog reflects the
			// current system locales and custom fonts.
			v.findViewById(R.id.buttonFontStyle).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("FragmentText.configureFontStyle().onClick clicou NO ITEM");


					// Keyed by language code, so several system locales of one language produce a
					// single tab.
					Map<String, Locale> locales = new HashMap<>();

					if(ac!=null) {
						try {
							// API 24 and up expose the full locale preference list. Older releases
							// give only the single configuration locale.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
								for (int i = 0; i < localeList.size(); i++) {
									Locale locale = localeList.get(i);
									String idioma = locale.getLanguage();

									// Only the four supported languages are collected. Any other
									// language just gets logged.
									if (idioma.equals(RUSSIAN) || idioma.equals(THAI)
											|| idioma.equals(ARABIC) || idioma.equals(JAPANESE)) {
										locales.put(idioma, locale);
									}
									System.out.println("FragmentMenuTextOptions.onClick NEW ANDROID : |" + idioma + "|");

								}
							} else {
								Locale locale = Resources.getSystem().getConfiguration().locale;
								String idioma = locale.getLanguage();
								if (idioma.equals(RUSSIAN) || idioma.equals(THAI)
										|| idioma.equals(ARABIC) || idioma.equals(JAPANESE)) {
									locales.put(idioma, locale);
								}
								System.out.println("FragmentMenuTextOptions.onClick OLD ANDROID : |" + idioma + "|");
							}
						} catch (RuntimeException rte) {
							rte.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// The tab host is inflated as the dialog's content and set up with the
					// activity's fragment manager before any tab is added.
					AlertDialog.Builder b = new AlertDialog.Builder(ac, R.style.AppPopup);

					final FragmentTabHost host = (FragmentTabHost) ac.getLayoutInflater().inflate(R.layout.color_dialog, null);
					host.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					host.setup(ac, ac.getSupportFragmentManager(), android.R.id.tabcontent);
					b.setView(host);
					// The dialog is created before the tabs so each tab's list can receive it.
					final AlertDialog dialog = b.create();




					// Adds one tab per detected language, each listing the default entry and a
					// fixed set of font files. Tab order follows HashMap iteration, not the system
					// locale order.
					for (String string : locales.keySet()) {
						Locale locale = locales.get(string);

						final List<String> fontesIdioma = new ArrayList<String>();

						// Left empty only for a language outside the four checked, and the filter
						// above admits no other.
						String nome= "";
						if(locale.getLanguage().equals(ARABIC)) {
							fontesIdioma.add(ROBOTO);
							fontesIdioma.add("Amiri.ttf");
							fontesIdioma.add("Lalezar.ttf");
							fontesIdioma.add("Mirza.ttf");
							nome = "العربية";
						} else if(locale.getLanguage().equals(THAI)) {
							fontesIdioma.add(ROBOTO);
							fontesIdioma.add("Itim.ttf");
							fontesIdioma.add("Trirong.ttf");
							fontesIdioma.add("Chonburi.ttf");
							fontesIdioma.add("Kanit.ttf");
							nome = "ไทย";
						} else if(locale.getLanguage().equals(RUSSIAN)) {
							fontesIdioma.add(ROBOTO);
							fontesIdioma.add("OpenSans.ttf");
							fontesIdioma.add("PT_Serif.ttf");
							nome = "РУССКИЙ";
						} else if(locale.getLanguage().equals(JAPANESE)){
							fontesIdioma.add(ROBOTO);
							fontesIdioma.add("Hannari.ttf");
							fontesIdioma.add("Kokoro.ttf");
							fontesIdioma.add("Nikukyu.ttf");
							nome = "日本語";
						}
						// The tag and indicator are both the language name. The content is built
						// by the factory from that language's list.
						host.addTab(host.newTabSpec(nome).setIndicator(nome).setContent(
						new TabHost.TabContentFactory() {

							@Override
							public View createTabContent(String tag) {
								return createRecyclerFromList(ac, fontesIdioma, textState, dialog);
							}

						}));
					}
					// The sorted asset list always gets a tab, added after any language tabs.
					host.addTab(host.newTabSpec("LATIM").setIndicator("LATIM").setContent(

					 new TabHost.TabContentFactory() {

						 @Override
						 public View createTabContent(String tag) {
							 return createRecyclerFromList(ac, lista, textState, dialog);
						 }

					 }));
					// The custom font tab shows install help and the fonts recorded by
					// Persistence.
					host.addTab(host.newTabSpec(getString(R.string.custom_font)).setIndicator(getString(R.string.custom_font)).setContent(
					 new TabHost.TabContentFactory() {

						 @Override
						 public View createTabContent(String tag) {
							 View view = ac.getLayoutInflater().inflate(R.layout.fragment_custom_font, null);
							 view.findViewById(R.id.btnHowToInstall).setOnClickListener(new OnClickListener() {
								 @Override
								 public void onClick(View v) {
									 System.out.println("FragmentMenuTextOptions.onClick HOW TO INSTALL");
									 showHowToInstall(ac);
								 }
							 });
							 LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.rootContent);
							 // Read from Persistence each time this tab's content is built.
							 final List<String> customFonts = Persistence.getCustomFonts();
							 RecyclerView recycler = createRecyclerFromList(ac, customFonts, textState, dialog);
							 // Kept so onResume can reload the list.
							 customFontsAdapter = (FontRecyclerViewAdapter) recycler.getAdapter();
							 linearlayout.addView(recycler);
							 return view;
						 }
					 }));
					host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

						@Override
						public void onTabChanged(String tabId) {
							// Saved in the static field so the next dialog opens on this tab.
							FragmentMenuTextOptions.lastSelectedTab = tabId;

						}
					});

			        // Applied only after all tabs exist, because the tag has to match a tab
			        // already added.
			        if(lastSelectedTab!=null) {
			        	System.out.println("FragmentMenuTextOptions.onClick SET TAB"+lastSelectedTab);
			        	host.setCurrentTabByTag(lastSelectedTab);
			        }

					dialog.show();
				}
			});

		} catch(RuntimeException rte){
			// Reached when no asset font exists beyond the default entry, because lista.get(1)
			// throws, or when the first listed font fails to load.
			v.findViewById(R.id.buttonFontStyle).setVisibility(View.GONE);
			rte.printStackTrace();
		} catch (Exception e) {
			// An IOException from listing the assets lands here.
			v.findViewById(R.id.buttonFontStyle).setVisibility(View.GONE);
			e.printStackTrace();

		} 
	}

	/**
	 * Changes the layer order through the activity only when both the activity and the state are
	 * present.
	 */
	private void configureSequence(final View v, final EditionActivity ac, final TextLayerState state) {
		v.findViewById(R.id.btnSequence).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				
				if(ac!=null && state!=null) {
					ac.changeOrder();
				}
			}
		});
	}
	
	/**
	 * The thumbnail shows the stroke color only when a stroke exists, meaning width above 0.
	 * Otherwise the view keeps its default color.
	 */
	private void configureTextBorderColor(final View v, final EditionActivity ac, final TextLayerState state) {
		View button = v.findViewById(R.id.buttonBorderColor);
		final ColorThumbView shadowColor = (ColorThumbView) button.findViewById(R.id.buttonBorderColorThumb);
		
		if (state.getStrokeWidth() > 0) {
			shadowColor.setColor(state.getStrokeColor());
		}
		
		shadowColor.invalidate();

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("FragmentMenuTextOptions.configureTextBorderColor()");
                if(ac != null) {
					ColorDialog.create(ac, new SingleColorListener() {
						@Override
						public void colorChanged(int newColor) {
							System.out.println("FragmentMenuTextOptions.configureTextBorderColor(...).new shadow : " + newColor);
							// Picking a color for a stroke of width 0 also gives it a width: 2
							// when the text size is above 15, else 1. For example, size 15 gets 1.
							if (state.getStrokeWidth() == 0) {
								if (state.getTextSize() > 15) {
									state.setStrokeWidth(2f);
								}
								else {
									state.setStrokeWidth(1f);
								}
							}
							state.setStrokeColor(newColor);
							shadowColor.setColor(newColor);
							shadowColor.invalidate();
							ac.textInvalidate();

						}
					}, state.getStrokeColor()).show();
                }
			}
		});
	
	}
	
	/**
	 * Single color and palette exclude each other on screen: while a palette is set, the single
	 * color thumbnail shows 0.
	 */
	private void configureTextColor(final View v, final EditionActivity ac, final TextLayerState state) {

		View colorButton = v.findViewById(R.id.buttonTextColor);
		final ColorThumbView singleTextColor = (ColorThumbView) colorButton.findViewById(R.id.buttonTextColorThumb);

		View multiColorLayout = v.findViewById(R.id.buttonTextPalette);
		final MultiColorThumbView multiTextColor = (MultiColorThumbView) multiColorLayout.findViewById(R.id.buttonTextPaletteThumb);
		
		if(state.getColorPallete() == null) {
			singleTextColor.setColor(state.getTextColor());
		} else {
			singleTextColor.setColor(0);
		}
		
		singleTextColor.invalidate();

		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("FragmentMenuTextOptions.configureTextColor()");
                if(ac != null) {
                	
                	ColorDialog.create(ac, new SingleColorListener() {
						@Override
						public void colorChanged(int newColor) {
							System.out.println("FragmentMenuTextOptions.colorChanged APLICAR PALETE");
							// Choosing a single color discards any palette. The palette thumbnail
							// is cleared to null to match.
							state.setColorPallete(null);
							state.setTextColor(newColor);
							ac.textInvalidate();

							singleTextColor.setColor(newColor);
							singleTextColor.invalidate();

							multiTextColor.setColor(null);
							multiTextColor.invalidate();

						}
					}, state.getTextColor()).show();
                }
			}
		});
	}
	
	/**
	 * The palette thumbnail mirrors the state's palette, which may be null.
	 */
	private void configureTextPalette(final View v, final EditionActivity ac, final TextLayerState state) {

		View multiColorButton = v.findViewById(R.id.buttonTextPalette);
		final MultiColorThumbView multiTextColor = (MultiColorThumbView) multiColorButton.findViewById(R.id.buttonTextPaletteThumb);

		final ColorThumbView singleTextColor = (ColorThumbView) v.findViewById(R.id.buttonTextColor).findViewById(R.id.buttonTextColorThumb);

		
		multiTextColor.setColor(state.getColorPallete());
		multiTextColor.invalidate();

		multiColorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("FragmentMenuTextOptions.configureTextColor()");
                if(ac != null) {
                	
                	MultiColorDialog.create(ac, new MultiColorListener() {
						@Override
						public void colorChanged(ColorPallete newPallete) {
							System.out.println("FragmentMenuTextOptions.colorChanged APLICAR PALETE");

							// Setting a palette resets the single color thumbnail to 0. The stored
							// text color is not changed.
							state.setColorPallete(newPallete);
							ac.textInvalidate();

							multiTextColor.setColor(state.getColorPallete());
							multiTextColor.invalidate();

							singleTextColor.setColor(0);
							singleTextColor.invalidate();
						}
					}, state.getColorPallete()).show();
                }
			}
		});
	}
	
	/**
	 * Opens a text input dialog prefilled with the layer's text, but only while the activity is
	 * not finishing.
	 */
	public void configureTextContent(final View v, final EditionActivity ac, final TextLayerState state) {
		v.findViewById(R.id.txtEditar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(ac!= null && !ac.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ac, R.style.AppPopup);

					builder.setMessage(R.string.cartoon_type_text);

					// Set up the input
					final EditText input = new EditText(ac);
					// Selecting all on focus lets typing replace the old text at once.
					input.setSelectAllOnFocus(true);
					input.setText(state.getText());
	                builder.setView(input);
					
					// Set up the buttons
					builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int whichButton) {
					        String value = input.getText().toString();
							System.out.println("FragmentMenuTextOptions.configureTextContent().setPositiveButton() valor digitado "+value);
					        // Empty or whitespace-only input keeps the old text. The redraw still
					        // happens.
					        if(!value.trim().equals("")) {
								state.setText(value);
					        }
					        ac.textInvalidate();
					    }
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
							// Hides the keyboard that was opened for the input when the dialog is
							// cancelled.
							InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					    }
					});
		
					Dialog alertDialog = builder.create();
					
					// Set on the created dialog's window before show, so the keyboard appears
					// together with the dialog.
					alertDialog.getWindow().setSoftInputMode(
					        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					
					alertDialog.show();

				}

			}
		});
	}
	
	/**
	 * Opens a slider from 0 to 255 for the background alpha, with the same snapshot, apply and
	 * cancel steps as the other sliders.
	 */
	private void configureTransparency(final View v, final EditionActivity ac, final TextLayerState layer) {
		v.findViewById(R.id.btnBackgroundAlpha).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vw) {
				System.out.println("FragmentMenuTextOptions.onClick buttonBold");
				final int oldValue = layer.getBackgroundAlpha();
				int DEFAULT = layer.getBackgroundAlpha();
				int MAXIMO_REAL = 255;
				FragmentMenuScrollApplyCancelOptions menuo = FragmentMenuScrollApplyCancelOptions.newInstance(DEFAULT, MAXIMO_REAL);

				SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							layer.setBackgroundAlpha(progress);
							ac.textInvalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				};
				ac.setSeekListener(listener);

				View.OnClickListener cancel = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CANCEL");
						layer.setBackgroundAlpha(oldValue);
						ac.textInvalidate();
						ac.onBackPressed();
					}
				};
				
				View.OnClickListener apply = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("FragmentMenuTextOptions.onClick CONFIRM");
						ac.onBackPressed();
					}
				};
				
				ac.setCancelEvent(cancel);
				ac.setApplyEvent(apply);
				ac.updateFragments(menuo, true);
				
				
			}
		});
	}

	/**
	 * Builds a single column list, a grid with span 1, with custom dividers. The adapter receives
	 * the dialog and the state along with the names.
	 */
	private RecyclerView createRecyclerFromList(final EditionActivity ac,  List<String> lista, final TextLayerState textState, final AlertDialog dialog) {
		RecyclerView listView = new RecyclerView(ac);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		DividerItemDecoration divider = new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(ac, R.drawable.custom_divider));

		listView.addItemDecoration(divider);
		listView.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(ac, 1);
		listView.setLayoutManager(layoutManager);

		final RecyclerView.Adapter modeAdapter = new FontRecyclerViewAdapter(ac, lista, dialog, textState);
		listView.setAdapter(modeAdapter);

		return listView;
	}

	/**
	 * Finds the scroll view through the activity, not this fragment's view. Returns null when the
	 * fragment is not attached.
	 */
	private HorizontalScrollView getScroll() {

		Activity activity = getActivity();
		HorizontalScrollView scroll = null;
        if(activity!=null) {
        	scroll=((HorizontalScrollView) activity.findViewById(R.id.horizontalScrollView));
        	
        }
		return scroll;
	}
	
	/**
	 * Restores the offset saved in onPause. Runtime errors from the scroll view are logged and
	 * ignored.
	 */
	private void restoreScrollPosition() {
		HorizontalScrollView scroll = getScroll();
		if(scroll!=null) {
			try {
			scroll.setScrollX(scrollPosition);
			} catch (RuntimeException rte) {
				rte.printStackTrace();
			}
		}
	}
	
	/**
	 * Leaves the saved offset unchanged when the scroll view cannot be found.
	 */
	private void saveScrollPosition() {
		HorizontalScrollView scroll = getScroll();
		if(scroll!=null) {
			scrollPosition = scroll.getScrollX();			
		}
		
	}
	
	/**
	 * A font name counts as custom when a file of that name exists in the custom fonts folder.
	 */
	private static boolean isCustomFont(String fontName) {
		String path = Persistence.getCustomFontsFolder() + fontName;
		File file = new File(path);

		return file.exists();
	}
	
	/**
	 * The custom folder takes precedence over assets for the same name. The default entry and any
	 * load failure both yield null.
	 */
	private static  Typeface getTypeFace(Activity ac, String name) {
		try {
			if (isCustomFont(name)) {
				String path = Persistence.getCustomFontsFolder() + name;
				return Typeface.createFromFile(path);
			} else if (!name.equals(ROBOTO)) {
				return Typeface.createFromAsset(ac.getAssets(), "fonts/" + name);
			}
		}catch(RuntimeException rte){
			rte.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the inflated layout in every case. Listeners are attached only when the activity
	 * exists and its current layer is a TextLayer.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_text_options, container, false);
		EditionActivity act = (EditionActivity) getActivity();
		if (act != null) {
			GenericLayer currentLayer = act.getCurrentLayer();
			// With no text layer selected, the layout is returned without any listeners.
			if (currentLayer != null && currentLayer instanceof TextLayer) {
				TextLayer layer = (TextLayer)currentLayer;
				configureTextContent(view, act, layer.state);

				configureFontStyle(view, act, layer.state);
				configureFontRotate(view, act, layer.state);
				configureFontSize(view, act, layer.state);
				configureFontSpacing(view, act, layer.state);
				
				configureTextColor(view, act, layer.state);
				configureTextPalette(view, act, layer.state);
				
				configureFontStroke(view, act, layer.state);
				configureBoldItalic(view, act, layer.state);
				configureBackgroundColor(view, act, layer.state);

				configureTransparency(view, act, layer.state);
				configureDelete(view, act, layer.state);
				
				configureTextBorderColor(view, act, layer.state);
				configureSequence(view, act, layer.state);
		        
			}  else{
				System.out.println("FragmentMenuTextOptions.onCreateView EVITANDO CRASH");
			}
		}

		return view;
	}

	/**
	 * Builds an HTML help message from string resources, with numbered steps and inline images,
	 * and shows it in a dialog whose links can be tapped.
	 */
	private void showHowToInstall(Activity ac) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ac, R.style.FontPopup);

		String message = "<b> "+getString(R.string.how_install_font) + " </b><br/><br/>";
		message += "<b>1.</b> " +getString(R.string.step1_access_sites)+ " <br/><br/>";
		message += "<b>2.</b> " +getString(R.string.step2_click_ttf)+ " <br/><br/>";

		message += "<b>3.</b> " +getString(R.string.step3_share)+" <img src='2131230963'/></b><br/><br/>";
		message += "<b>4.</b> " +getString(R.string.step4_select_option)+": <img src='2131623936'/>&nbsp;"+getString(R.string.install_font)+"</b><br/><br/>";

		message += "<b>"+getString(R.string.ttf_where_find)+"</b><br/>";
		message += "<a href='http://www.1001fonts.com'>http://www.1001fonts.com</a><br/>";
		message += "<a href='http://www.dafont.com'>http://www.dafont.com</a><br/>";

		TextView textView = new TextView(ac);
		textView.setLinkTextColor(ResourcesCompat.getColor(ac.getResources(), R.color.colorPrimaryDark, null));

		// 10 dp converted to pixels for the padding on the left, top and right. The bottom padding
		// is 0.
		int pixel10 = ActivityHelper.getDpInt(ac.getResources(), 10f);

		textView.setPadding(pixel10, pixel10, pixel10, 0);

		// image sources in the message are drawable resource ids
		Spanned html = Html.fromHtml(message, new Html.ImageGetter(){

			@Override
			public Drawable getDrawable(String source) {
				System.out.println("FragmentMenuTextOptions.showHowToInstall().getDrawable source");
				// Would throw NumberFormatException for a non-numeric source. Each source in the
				// message above is numeric.
				int imageId = Integer.parseInt(source);

		        Drawable d = getResources().getDrawable(imageId);
				int pixel20 = ActivityHelper.getDpInt(getResources(), 20f);
		        // Each image is drawn 20 dp square, inline with the text.
		        d.setBounds(0, 0, pixel20, pixel20);
				return d;
			}
		}, null);

		textView.setText(html);
		// Needed for the anchor tags to respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		builder.setView(textView);
		builder.setPositiveButton(getString(android.R.string.ok), null);

		builder.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveScrollPosition();
	}

	@Override
	public void onResume() {
		restoreScrollPosition();
		if(customFontsAdapter!=null) {
			List<String> customFonts = Persistence.getCustomFonts();
			customFontsAdapter.setLista(customFonts);
			customFontsAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
